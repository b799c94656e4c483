package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 to 16: the notification list and pages, push messages, background notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends Host {

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static void push(String id, String title) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(FCMMessagingService.ACTION_CRYSTALCARE).putExtra("ms_id", id).putExtra("ms_title", title).putExtra("ms_zone", "3"));
    }

    /** The push dialog on screen: its yes opens the other of the two notification screens. */
    private static Intent answerYes(FragmentActivity screen) {
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Change Password dialog");
        dialog.getDialog().findViewById(R.id.btn_yes).performClick();
        return nextStarted();
    }

    @Test
    public void theBadgeOpensTheListWhoseRowsOpenTheirPagesAndPushesShowADialog() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        idleFor(400);
        shadowOf(main).getOptionsMenu().findItem(R.id.menuitem_Notification).getActionView().performClick();
        Notification_List list = launch(nextStarted(Notification_List.class));
        ListView rows = list.findViewById(R.id.lvNotificationList);
        idleUntil(() -> rows.getCount() == 3);

        rows.performItemClick(null, 1, 1);
        Survey_Detail survey = launch(nextStarted(Survey_Detail.class));
        assertTrue(load(survey.findViewById(R.id.web_SurveyDetail)).contains("Canteen food survey"));
        rows.performItemClick(null, 0, 0);
        NotificationActivity page = launch(nextStarted(NotificationActivity.class));
        assertTrue(load(page.findViewById(R.id.wv_contents)).contains("Holiday schedule"));
        assertTrue(service.notification("N3").getBoolean("Read"));

        push("N1", "New canteen");
        NotificationActivity2 page2 = launch(answerYes(page));
        WebView web2 = page2.findViewById(R.id.wv_contents2);
        assertTrue(shadowOf(web2).getLastLoadedUrl().contains("webview_Notification_EN.php"));
        assertTrue(load(web2).contains("New canteen opens on Monday"));
        push("N2", "Survey");
        assertEquals(NotificationActivity.class.getName(), answerYes(page2).getComponent().getClassName());
    }

    @Test
    public void aPushRaisesTheBadgeReachesTheOpenScreenAndIsPostedOnChannel1() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        News_Detail open = Robolectric.buildActivity(News_Detail.class).setup().get();
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Holiday schedule");
        data.putString("gcm.n.body", "The plant closes from 29 April.");
        data.putString("ms_id", "N3");

        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(1, App.TT_badgeNumber);
        idleUntil(() -> open.getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(App.CHANNEL_1_ID, posted.getChannelId());
        assertEquals("Holiday schedule", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theBackgroundJobPostsUndeliveredNotificationsUntilItIsStopped() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        JobService_Noti job = Robolectric.buildService(JobService_Noti.class).create().get();
        job.onStartJob(null);
        idleUntil(() -> service.notification("N2").optBoolean("Delivered"));
        assertTrue(service.notification("N1").getBoolean("Delivered"));
        idleUntil(() -> shadowOf(notifications()).size() == 1);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("10", opens.getStringExtra("Noti_id"));
        assertEquals("4", opens.getStringExtra("feature"));

        job.onStopJob(null);
        service.notification("N1").put("Delivered", false);
        idleFor(11000);
        assertEquals(false, service.notification("N1").getBoolean("Delivered"));
    }

    @Test
    public void mainActivityOpenedFromANotificationOpensTheItemsPage() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        Intent news = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Noti_id", "1").putExtra("feature", "1");
        launch(news);
        News_Detail detail = launch(nextStarted(News_Detail.class));
        assertTrue(load(detail.findViewById(R.id.tv_contents)).contains("New canteen opens on Monday"));

        launch(news.putExtra("Noti_id", "10").putExtra("feature", "4"));
        Survey_Detail survey = launch(nextStarted(Survey_Detail.class));
        WebView page = survey.findViewById(R.id.web_SurveyDetail);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("webview_Survey_EN.php"));
        assertTrue(load(page).contains("Canteen food survey"));
    }
}
