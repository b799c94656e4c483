/*
 * Shows the signed-in user's login history in a WebView. The page name depends on App.LG, and its
 * Code_G query is built from the stored login ID, phone, factory ID and device values. While the
 * activity is in the foreground, a local broadcast receiver turns each
 * FCMMessagingService.ACTION_CRYSTALCARE broadcast into a non-cancelable NotificationCustomDialog.
 */
package com.crystal.care;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.Random;

public class Login_History extends AppCompatActivity {

    SharedPreferences sp;
    WebView webView;
    Random rand = new Random();
    /**
     * Picked once, when the activity instance is created, so every URL built by this instance
     * hashes the same 0 to 99 value.
     */
    int randomNumber = rand.nextInt(100);
    String newrandomNumber = String.valueOf(randomNumber);
    /**
     * Copies the five ms_ extras into the dialog arguments, and a missing extra is passed on as
     * null.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationCustomDialog dialog = new NotificationCustomDialog();
            Bundle args = new Bundle();
            args.putString("ms_title", intent.getStringExtra("ms_title"));
            args.putString("ms_body", intent.getStringExtra("ms_body"));
            args.putString("ms_id", intent.getStringExtra("ms_id"));
            args.putString("ms_zone", intent.getStringExtra("ms_zone"));
            args.putString("ms_moredata", intent.getStringExtra("ms_moredata"));
            dialog.setArguments(args);
            dialog.show(Login_History.this.getSupportFragmentManager(), "Change Password dialog");
            dialog.setCancelable(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(App.getTranslate("Menu_LoginHistory_" + App.LG, getApplicationContext()));

        setContentView(R.layout.activity_loginhistory);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receiver Message
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so messages are only shown while this screen is
        // visible and the receiver is never left registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    public void init() {
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        String mLoginID = sp.getString("LoginID_VS", "");
        String mPhone_Num = sp.getString("Phone_Num_VS", "");
        String mFactoryID = sp.getString("FactoryID_VS", "");

        // With no stored login ID the WebView stays empty and nothing is requested.
        if(!"".equals(mLoginID)) {
            webView = this.findViewById(R.id.web_LoginHistory);
            webView.setWebViewClient(new WebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webView.setWebViewClient(new WebViewClient());
            // The LG parameter is the display name of the device's default language, such as
            // "English", which is separate from App.LG in the page name. After the hashes, the
            // fields follow this order: phone, device name, factory ID, MAC.
            webView.loadUrl(App.FAC_Domain + "webview_LoginHistory_" + App.LG + ".php?LG=" + Locale.getDefault().getDisplayLanguage() + "&Code_G=" + Func_All.getMd5Hash(this.getResources().getString(R.string.FacCode)) + mLoginID + Func_All.getMd5Hash(mLoginID) + Func_All.getMd5Hash(newrandomNumber) + "_" + mPhone_Num + "_" + App.myDeviceName + "_" + mFactoryID + "_" + App.myMAC);
        }
    }
}
