/*
 * Handles incoming Firebase Cloud Messaging messages. It copies the notification title and body,
 * plus four data fields, into an intent aimed at NotificationActivity. It then broadcasts that
 * intent locally, bumps the app-wide badge count, and posts a system notification that opens the
 * same intent when tapped. A static counter gives each posted notification and its pending intent
 * its own id.
 */
package com.crystal.care;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";
    /**
     * Shared by all instances within the process and starting at 0 again when the process
     * restarts, so ids can repeat across restarts.
     */
    private static int count=0;

    private NotificationManagerCompat notificationManager;

    public static final String ACTION_CRYSTALCARE = "com.crystal.care_TARGET_NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // requireNonNull throws for a message with no notification part, so a data-only message
        // never reaches the code below.
        String title = Objects.requireNonNull(remoteMessage.getNotification()).getTitle();
        String message = remoteMessage.getNotification().getBody();
        // A key absent from the data map yields null, which is put into the intent as a null
        // extra.
        String ms_id = remoteMessage.getData().get("ms_id");
        String ms_zone = remoteMessage.getData().get("ms_zone");
        String ms_fac = remoteMessage.getData().get("ms_fac");
        String ms_moredata = remoteMessage.getData().get("ms_moredata");
        remoteMessage.getNotification().getClickAction();

        Intent resultIntent = new Intent(this, NotificationActivity.class);

        resultIntent.putExtra("ms_title", title);
        resultIntent.putExtra("ms_body", message);
        resultIntent.putExtra("ms_id", ms_id);
        resultIntent.putExtra("ms_zone", ms_zone);
        resultIntent.putExtra("ms_fac", ms_fac);
        resultIntent.putExtra("ms_moredata", ms_moredata);

        // Raised once per received message; nothing here lowers it.
        App.TT_badgeNumber++;

        // Local receivers must filter on this action to get the broadcast below.
        resultIntent.setAction(ACTION_CRYSTALCARE);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

        // Using count as the request code keeps each pending intent separate. FLAG_CANCEL_CURRENT
        // replaces any earlier one that has the same code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_1_ID);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setCategory("msg");
        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.reg_ring);
        mBuilder.setColor(Color.BLUE);
        mBuilder.setContentIntent(resultPendingIntent);

        // Each message gets its own notification id.
        mNotifyMgr.notify(count, mBuilder.build());
        // Incremented after notify, so the first message uses id 0.
        count++;
    }
}
