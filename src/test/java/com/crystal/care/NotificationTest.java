/*
 * Robolectric tests of the notification features, run against the web service that `service`
 * holds. Its JSON data decides which rows exist, and the tests both change it (marking rows read
 * or undelivered, adding rows) and read it back to see what the app requested. A notification
 * reaches the app by three routes tested here. One is a LocalBroadcastManager broadcast with the
 * ms_ extras, which shows a dialog on the open screen. The others are an FCM RemoteMessage handed
 * to FCMMessagingService, and JobService_Noti, which fetches undelivered rows and posts them.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.crystal.care.stub.WebService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The notification list and pages, push messages, background notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends Host {

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers the app registered in this process for
     * ACTION_CRYSTALCARE get it; ms_zone is always "3" here.
     */
    private static void push(String id, String title) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(FCMMessagingService.ACTION_CRYSTALCARE).putExtra("ms_id", id).putExtra("ms_title", title).putExtra("ms_zone", "3"));
    }

    /** The push dialog on screen: its yes opens the other of the two notification screens. */
    private static Intent answerYes(FragmentActivity screen) {
        // findFragmentByTag gives null until the dialog has been added, and the cast and click
        // below would then throw, so the test first waits for it in idleUntil.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Change Password dialog");
        dialog.getDialog().findViewById(R.id.btn_yes).performClick();
        return nextStarted();
    }

    /** Nine more notifications for E1001, so that the list has a second page. */
    private static void moreNotifications() throws JSONException {
        // Each copy is parsed anew from the first row's text, so it keeps every field of that row,
        // LoginID included, yet is a separate object; putting "ID" on one shared object would
        // rename all of them. The loop adds N4 to N12, nine rows.
        JSONArray all = service.data.getJSONArray("Notifications");
        for (int i = 4; i <= 12; i++) {
            all.put(new JSONObject(all.getJSONObject(0).toString()).put("ID", "N" + i));
        }
    }

    @Test
    public void theBadgeOpensTheListWhoseRowsOpenTheirPagesAndPushesShowADialog() throws Exception {
        // The service lists a user's notifications in reverse data order, so with E1001's three
        // rows, row 0 is N3 and row 2 is N1, the one made read here.
        service.notification("N1").put("Read", true);
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        idleFor(400);
        shadowOf(main).getOptionsMenu().findItem(R.id.menuitem_Notification).getActionView().performClick();
        Notification_List list = launch(nextStarted(Notification_List.class));
        ListView rows = list.findViewById(R.id.lvNotificationList);
        idleUntil(() -> rows.getCount() == 3);
        // Row 0's view is handed back as the convertView of row 2, the read N1, so a NORMAL style
        // shows the adapter sets the title style for each row rather than keeping what the reused
        // view had.
        View unreadRow = rows.getAdapter().getView(0, null, rows);
        TextView reused = rows.getAdapter().getView(2, unreadRow, rows).findViewById(R.id.News_Title);
        assertEquals(Typeface.NORMAL, reused.getTypeface().getStyle());

        rows.performItemClick(null, 1, 1);
        Survey_Detail survey = launch(nextStarted(Survey_Detail.class));
        assertTrue(load(survey.findViewById(R.id.web_SurveyDetail)).contains("Canteen food survey"));
        rows.performItemClick(null, 0, 0);
        NotificationActivity page = launch(nextStarted(NotificationActivity.class));
        assertTrue(load(page.findViewById(R.id.wv_contents)).contains("Holiday schedule"));
        // The service's webview_Notification page sets Read on the notification it shows, so
        // loading N3's page is what marks it read.
        assertTrue(service.notification("N3").getBoolean("Read"));

        push("N1", "New canteen");
        NotificationActivity2 page2 = launch(answerYes(page));
        WebView web2 = page2.findViewById(R.id.wv_contents2);
        // The service takes the language from the page name after its last underscore, and TestApp
        // sets App.LG to "EN" at each start, so the URL ends in _EN.php.
        assertTrue(shadowOf(web2).getLastLoadedUrl().contains("webview_Notification_EN.php"));
        assertTrue(load(web2).contains("New canteen opens on Monday"));
        push("N2", "Survey");
        assertEquals(NotificationActivity.class.getName(), answerYes(page2).getComponent().getClassName());
    }

    @Test
    public void theListPagesOnAfterAFailedPageAndSaysWhenItCannotLoad() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        moreNotifications();
        ListView rows = Robolectric.buildActivity(Notification_List.class).setup().get().findViewById(R.id.lvNotificationList);
        // The service gives eight rows a page: page "1" takes rows 0 to 7 of twelve, the three of
        // the data file plus the nine added.
        idleUntil(() -> rows.getCount() == 8);
        // With the server stopped, scrolling to the last row asks for page 2, which can only fail;
        // the nine rows waited for below are the eight plus the loading footer.
        service.stop();
        rows.setSelection(7);
        idleUntil(() -> rows.getCount() == 9);
        assertFalse(rows.getAdapter().isEnabled(8)); // the loading footer takes no taps
        idleFor(2500);

        // A new WebService reads webservice.json again, so the rows added earlier are gone and
        // must be added once more.
        service = WebService.start();
        moreNotifications();
        // Selecting the last row again retries page 2: from = min(12, 8) = 8 and to = min(12, 16)
        // = 12, four rows, so the adapter reaches 8 + 4 = 12.
        rows.setSelection(7);
        idleUntil(() -> rows.getAdapter().getCount() == 12);

        service.stop();
        // A fresh list whose first page cannot load at all shows the "Send Error!" toast instead
        // of rows.
        Robolectric.buildActivity(Notification_List.class).setup();
        idleUntil(() -> "Send Error!".equals(ShadowToast.getTextOfLatestToast()));
        service = WebService.start();
    }

    @Test
    public void screensOpenedWithoutExtrasShowPushesAgainAfterAPause() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        App.Update_DB(RuntimeEnvironment.getApplication());
        for (Class<? extends FragmentActivity> type : Arrays.asList(MainActivity.class, News_Detail.class, Survey_Detail.class,
                NotificationActivity.class, NotificationActivity2.class, PaySlip_Detail.class, Setting.class, Login_History.class)) {
            // Paused and resumed before the push, so the dialog shows the screen still takes
            // broadcasts after a resume, not only after its first start.
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).setup().pause().resume();
            push("N1", "New canteen");
            idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
            // Paused before the next screen is built, so the next push finds only the new screen
            // resumed.
            screen.pause();
        }
    }

    @Test
    public void aPushRaisesTheBadgeReachesTheOpenScreenAndIsPostedOnChannel1() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        News_Detail open = Robolectric.buildActivity(News_Detail.class).setup().get();
        Bundle data = new Bundle();
        // The gcm.n. keys carry a notification payload inside the RemoteMessage data, which is
        // where getNotification() takes its title and body from.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Holiday schedule");
        data.putString("gcm.n.body", "The plant closes from 29 April.");
        data.putString("ms_id", "N3");

        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // TestApp sets TT_badgeNumber to 0 at each start, so this one message gives exactly 1.
        assertEquals(1, App.TT_badgeNumber);
        idleUntil(() -> open.getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(App.CHANNEL_1_ID, posted.getChannelId());
        assertEquals("Holiday schedule", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theBackgroundJobPostsUndeliveredNotificationsUntilItIsStopped() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        // onStartJob and onStopJob are called directly with null JobParameters, not through
        // JobScheduler.
        JobService_Noti job = Robolectric.buildService(JobService_Noti.class).create().get();
        job.onStartJob(null);
        // feature_Get_Notification gives the job only rows not yet Delivered.
        // feature_Get_Notification_Finished sets Delivered on rows whose Item_ID and feature the
        // job sends back. So N2 delivered, then N1 delivered, shows the job acknowledged both.
        idleUntil(() -> service.notification("N2").optBoolean("Delivered"));
        assertTrue(service.notification("N1").getBoolean("Delivered"));
        idleUntil(() -> shadowOf(notifications()).size() == 1);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Noti_id comes from the row's "ID", which the service fills with Item_ID, so it names an
        // item; feature "4" is Survey in the service's categories.
        assertEquals("10", opens.getStringExtra("Noti_id"));
        assertEquals("4", opens.getStringExtra("feature"));

        job.onStopJob(null);
        // With the job stopped, N1 is made undelivered again; had the job still polled within the
        // 11 s below, Finished would set Delivered back to true.
        service.notification("N1").put("Delivered", false);
        idleFor(11000);
        assertEquals(false, service.notification("N1").getBoolean("Delivered"));
    }

    @Test
    public void mainActivityOpenedFromANotificationOpensTheItemsPage() throws Exception {
        storeLogin("E1001", "secret1", "0912345678");
        // With Noti_id and feature, MainActivity opens the item's page at once; feature "1" is
        // News in the service's categories and leads to News_Detail.
        Intent news = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Noti_id", "1").putExtra("feature", "1");
        launch(news);
        News_Detail detail = launch(nextStarted(News_Detail.class));
        assertTrue(load(detail.findViewById(R.id.tv_contents)).contains("New canteen opens on Monday"));

        // putExtra replaces both values on the same intent, so this launch asks for item 10 under
        // feature 4, Survey, and gets Survey_Detail.
        launch(news.putExtra("Noti_id", "10").putExtra("feature", "4"));
        Survey_Detail survey = launch(nextStarted(Survey_Detail.class));
        WebView page = survey.findViewById(R.id.web_SurveyDetail);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("webview_Survey_EN.php"));
        assertTrue(load(page).contains("Canteen food survey"));
    }
}
