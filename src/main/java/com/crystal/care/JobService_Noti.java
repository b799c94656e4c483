/*
 * A scheduled job that polls a server for pending notifications every ten seconds on a background
 * thread until the system stops it. Each poll sends a GET with a code built from the factory code,
 * the saved login id and the factory id. Each returned object with a non-empty Title becomes a
 * system notification that opens MainActivity with the item id and feature. A second request then
 * reports that item as delivered. The loop index doubles as the notification id, and onStopJob
 * ends the loop through a volatile flag.
 */
package com.crystal.care;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobService_Noti extends JobService {

    private static final String TAG = "JobService_Noti";

    /**
     * Volatile so a write from onStopJob is seen by the polling thread.
     */
    private volatile boolean jobCanceled = false;

    NotificationCounter notificationCounter;

    private NotificationManagerCompat notificationManager;
    SharedPreferences sp;
    private String FactoryID_VS;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d(TAG, "-----------------------------Job Started");

        doBackgroundWork(jobParameters);

        // Returning true tells the system the work goes on after this method returns, on the
        // thread started in doBackgroundWork.
        return true;
    }

    public void doBackgroundWork(final JobParameters params) {

        // Must be set before sendOnChannel1 runs, because that method posts through this field.
        notificationManager = NotificationManagerCompat.from( getApplicationContext() );

        // Chosen once per job start, and each poll in this run reuses its hash.
        String RanNum = String.valueOf(new Random().nextInt(100));

        sp = getApplicationContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);
        // Login and factory ids are read once here, so later changes to the preferences take
        // effect only when the job starts again.
        String LoginID_VS = sp.getString("LoginID_VS", "");
        FactoryID_VS = sp.getString("FactoryID_VS", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // i runs 0 to 96, then resets to 1, so it cycles 1 to 96 after the first pass. At
                // i = 96 the check below sets i = 1; at 95 it just increments. i never reaches
                // 100, so the loop is left only through the cancel check.
                for (int i = 0; i < 100; ) {
                    if (jobCanceled) {
                        return;
                    }
                    // The request is only queued, not awaited; its response arrives on the main
                    // thread while this thread sleeps.
                    getJSONARRAY(App.FAC_Domain + "feature_Get_Notification.php?Code_G="
                            + Func_All.getMd5Hash(getApplicationContext().getResources().getString(R.string.FacCode))
                            + LoginID_VS + Func_All.getMd5Hash(LoginID_VS) + Func_All.getMd5Hash(RanNum)
                            + "_" + App.myDeviceName + "_" + FactoryID_VS, i);
                    try {
                        Log.d(TAG, "-------------------------run: " + i);
                        // The cancel flag is checked only at the top of each pass, so a stop can
                        // take up to ten seconds to end the thread.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 95) {
                        i = 1;
                        continue;
                    }
                    i++;
                }

                jobFinished(params, false);
            }
        }).start();

    }

    /**
     * notificationId is the poll index, used for every item in this response.
     */
    public void getJSONARRAY(String url, int notificationId) {

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response.length()>0) {

                            for (int i = 0; i < response.length(); i++) {

                                JSONObject json_obj = null;
                                try {
                                    json_obj = response.getJSONObject(i);

                                    // An empty Title posts nothing. A missing key throws
                                    // JSONException, which is caught per element so the rest of
                                    // the array is still processed.
                                    if (json_obj.getString("Title").length() > 0) {
                                        // All elements of one response share notificationId, so
                                        // each later one replaces the earlier notification on
                                        // screen.
                                        sendOnChannel1(getApplicationContext(),
                                                json_obj.getString("Title"),
                                                json_obj.getString("ID"),
                                                json_obj.getString("feature"),
                                                notificationId);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        App.myRequestQueue.add(request);
    }

    /**
     * Builds the tap intent, sends the delivered report, then posts the notification, in that
     * order.
     */
    public void sendOnChannel1(Context context, String title, String id, String feature, int notificationId) {

        String RanNum = String.valueOf(new Random().nextInt(100));

        sp = getApplicationContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);
        String LoginID_VS = sp.getString("LoginID_VS", "");

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("Noti_id",  id);
        notificationIntent.putExtra("feature", feature);

        // The request code equals the notification id, and FLAG_UPDATE_CURRENT replaces the extras
        // of an existing pending intent that has that code, so a tap opens the newest item for
        // that id.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        //--- แจ้ง ว่าเรด ข้อมุล แล้ว
        String FI_Send_Finish_Str = App.FAC_Domain + "feature_Get_Notification_Finished.php?Code_G=";

        // The code string holds the factory-code hash, the raw login id, its hash and the
        // random-number hash. Then come underscore-separated fields: item id, feature, device name
        // and factory id.
        FI_Send_Finish_Str = FI_Send_Finish_Str
                + Func_All.getMd5Hash(getApplicationContext().getResources().getString(R.string.FacCode))
                + LoginID_VS
                + Func_All.getMd5Hash(LoginID_VS)
                + Func_All.getMd5Hash(RanNum)
                + "_"
                + id
                + "_"
                + feature
                + "_"
                + App.myDeviceName
                + "_"
                + FactoryID_VS;

        // The item is reported as delivered before the notification is shown, whether or not the
        // user opens it.
        getJSONARRAY_FinishNotification(FI_Send_Finish_Str, context);

        Notification notification = new NotificationCompat.Builder(context, App.CHANNEL_1_ID)
                .setSmallIcon(R.drawable.crystal50)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.BLUE)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build();

        notificationManager.notify(notificationId, notification);
    }

    public void getJSONARRAY_FinishNotification(String url, Context context) {

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures are surfaced, as a toast with the error text; the success listener
                // ignores the response.
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        App.myRequestQueue.add(request);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Setting the flag ends the polling thread at its next check. Returning true asks the
        // system to reschedule the job.
        jobCanceled = true;
        return true;
    }

}
