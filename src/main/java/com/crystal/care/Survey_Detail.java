/*
 * Shows one survey as a web page inside the app. Load_Info reads the login and factory IDs from
 * the "myShare" preferences and the survey id from the intent extras. init then builds a URL on
 * App.FAC_Domain that carries those values, hashes, device details and the push token, and loads
 * it into a JavaScript-enabled WebView. While the screen is in the foreground, push notifications
 * are shown as a dialog.
 */
package com.crystal.care;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Random;

public class Survey_Detail extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    public String mID,mLoginID,mFactoryID;
    Random r = new Random();
    /**
     * Picked once, when the activity object is created, as a number from 0 to 99. Only its MD5
     * hash goes into the URL.
     */
    String randomNumber = String.valueOf(r.nextInt(100));
    WebView webView;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey__detail);

        // Must run before init, which reads sp and mID.
        Load_Info();
        init();

    }


    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    //******************************** notification receiver **********************************************
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationCustomDialog dialog = new NotificationCustomDialog ();
            Bundle bundle = new Bundle();
            bundle.putString("ms_title", intent.getStringExtra("ms_title"));
            bundle.putString("ms_body", intent.getStringExtra("ms_body"));
            bundle.putString("ms_id", intent.getStringExtra("ms_id"));
            bundle.putString("ms_zone", intent.getStringExtra("ms_zone"));
            bundle.putString("ms_moredata", intent.getStringExtra("ms_moredata"));
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "Change Password dialog");
            dialog.setCancelable(false);
        }
    };

    //******************************** get_Value via Bundle **********************************************
    public void Load_Info() {
        sp = getSharedPreferences("myShare",MODE_PRIVATE);
        mLoginID=sp.getString("LoginID_VS","");
        mFactoryID=sp.getString("FactoryID_VS","");
        Bundle bun = getIntent().getExtras();
        //************************** check data ok? ***********************
        if (bun != null){
            // If the intent has no extras, mID stays null.
            mID=bun.getString("id");
        }
    }

    //******************************** web View **********************************************
    public void init() {
        // With no extras the WebView is never configured or loaded, so the screen stays blank.
        if (getIntent().getExtras() != null) {
            // find webView in the layout via id
            webView = findViewById(R.id.web_SurveyDetail);
            // Enable Javascript, true or false
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // The no-cache mode is only set on API levels above JELLY_BEAN_MR2, so every load on
            // those devices fetches the page again.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            String sPhone_Num = sp.getString("Phone_Num_VS","");
            // Set webView client
            // so that links open inside this view, not in another app
            webView.setWebViewClient(new WebViewClient());

            // chrome client for the page
            webView.setWebChromeClient(new WebChromeClient());

            //load website from internet via link
            String URL = App.FAC_Domain+"webview_Survey_" + App.LG+".php?Code_G="+Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+mID + Func_All.getMd5Hash(mID)+ Func_All.getMd5Hash(randomNumber)+"_"+mLoginID+"_"+mFactoryID+"_"+mFactoryID+"_"+App.myDeviceName+"_"+sPhone_Num+"_"+App.myMAC+"_Android_"+App.Public_User+"&token="+ FirebaseInstanceId.getInstance().getToken();
            // The page name carries the language, e.g. webview_Survey_EN.php. Code_G joins the MD5
            // of the FacCode string, the raw survey id, the MD5 of the id and the MD5 of the
            // random number. After them come underscore-separated login, factory (twice), device
            // name, phone, MAC, "Android" and the user type. The push token goes in as a separate
            // token parameter.
            webView.loadUrl(URL);
        }
    }
}
