/*
 * Loads the payslip web page for the stored login into a WebView, building its URL the same way as
 * the other-allowance screen. While the screen is in the foreground, each local notification
 * broadcast becomes a dialog. The receiver is registered in onResume and removed in onPause, so
 * broadcasts that arrive while the screen is paused raise no dialog here.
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

public class PaySlip_Detail extends AppCompatActivity {
    SharedPreferences sp;
    WebView webView ;

     Random random = new Random();
     /**
      * Drawn once per instance from 0 to 99; its hash goes into Code_G.
      */
     String randomNumber = String.valueOf(random.nextInt(100));
        @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(App.getTranslate("Menu_Payslip_"+App.LG,getApplicationContext()));
        setContentView(R.layout.activity_pay_slip__detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //receiver_notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        //receiver_notification
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    //Receive Notification
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's ms_title, ms_body, ms_id, ms_zone and ms_moredata extras are copied
            // unchanged into the dialog's arguments; a missing extra becomes null there.
            NotificationCustomDialog propic_touch_setting =  new NotificationCustomDialog();
            Bundle bundle = new Bundle();
            bundle.putString("ms_title",intent.getStringExtra("ms_title"));
            bundle.putString("ms_body",intent.getStringExtra("ms_body"));
            bundle.putString("ms_id",intent.getStringExtra("ms_id"));
            bundle.putString("ms_zone",intent.getStringExtra("ms_zone"));
            bundle.putString("ms_moredata",intent.getStringExtra("ms_moredata"));
            propic_touch_setting.setArguments(bundle);
            propic_touch_setting.show(getSupportFragmentManager(),"Change Password dialog");
            // Set after show, so back presses and outside taps can't close the dialog.
            propic_touch_setting.setCancelable(false);
        }
    };
    public void init(){
                // ---- get Data from sharedPreferences -- //
                sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
                String Login_Name = sp.getString("LoginID_VS", "");
                String Phone_NUM = sp.getString("Phone_Num_VS", "");
                String Fac_ID_SH = sp.getString("FactoryID_VS", "");
                // With no stored login no page is loaded and the WebView stays blank.
                if (!"".equals(Login_Name)){

                    webView = findViewById(R.id.web_payslip);
                    webView.setWebViewClient(new WebViewClient());

                    WebSettings websetting = webView.getSettings();
                    websetting.setJavaScriptEnabled(true);
                    websetting.setAllowFileAccess(true);
                    websetting.setLoadWithOverviewMode(true);
                    websetting.setUseWideViewPort(true);
                    websetting.setBuiltInZoomControls(true);
                    websetting.setSupportZoom(true);
                    webView.setWebViewClient(new WebViewClient());
                    // The page name carries App.LG and the query carries the device display
                    // language, then the hashed and plain login, phone, device name, factory ID
                    // and App.myMAC, joined by underscores.
                    webView.loadUrl(App.FAC_Domain+"webview_PaySlip_1step_"+App.LG+".php?LG="+Locale.getDefault().getDisplayLanguage()+"&Code_G="+Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+Login_Name + Func_All.getMd5Hash(Login_Name)+Func_All.getMd5Hash(randomNumber)+ "_" +Phone_NUM + "_" + App.myDeviceName + "_" + Fac_ID_SH + "_" + App.myMAC);


                }
    }
}
