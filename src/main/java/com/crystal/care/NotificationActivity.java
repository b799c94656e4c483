/*
 * Shows a server page for one notification in a WebView and, while in front, turns incoming local
 * broadcasts into a confirmation dialog. onCreate marks this screen as the first of a pair in
 * App.Notifi_c, reads login details from shared preferences and notification fields from the
 * launch extras, and loads a URL built from them. MyChrome lets page video go fullscreen by laying
 * a view over the window and later restoring the saved UI flags and orientation. The receiver
 * registered in onResume builds a NotificationCustomDialog from each broadcast; that dialog's OK
 * button reads Notifi_c and opens NotificationActivity2, so successive notifications alternate
 * between the two screens.
 */
package com.crystal.care;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.common.Feature;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Random;

public class NotificationActivity extends AppCompatActivity {
    Random r;
    WebView webView;
    SharedPreferences sp;
    /**
     * Chosen once per instance, when the activity object is built, as a decimal string from 0 to
     * 99 (for example 42 gives "42"); its getMd5Hash result becomes part of Code_G.
     */
    String randomNumber = String.valueOf((r = new Random()).nextInt(100));
    private Feature feature;
    private static final String TAG = "activity_notification ";
    public String mLoginID;
    public String mFactoryID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records that this screen is the one in front; NotificationCustomDialog opens
        // NotificationActivity2 when it reads "1", so the next notification starts the other
        // screen on top of this one.
        App.Notifi_c = "1" ;

        setContentView(R.layout.activity_notification);
        Bundle b = getIntent().getExtras();
        // Missing keys read as empty strings, so an unset login ID leaves an empty field in
        // Code_G, e.g. zone "3", no login and factory "F" give "_3__F_".
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        mLoginID = sp.getString("LoginID_VS", "");
        mFactoryID = sp.getString("FactoryID_VS", "");

        // Without extras nothing is loaded and webView stays null; with extras, an absent key
        // yields null, which string concatenation writes into the URL as the text "null".
        if (b != null) {
            String mm_id = b.getString("ms_id");
            String mm_zone = b.getString("ms_zone");
            String mm_fac = b.getString("ms_fac");
            String mm_title = b.getString("ms_title");
            String mm_moredata = b.getString("ms_moredata");
            final String mm_Phone_Num = sp.getString("Phone_Num_VS", "");

            webView = findViewById(R.id.wv_contents);

            // JavaScript and file access are turned on, and the page is fitted to the screen width
            // with pinch zoom allowed.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);

            // On API 19 and above the cache is bypassed, so each load fetches the page from the
            // server again.
            if (Build.VERSION.SDK_INT > 18) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webView.setWebViewClient(new WebViewClient());
            // Code_G joins, with no separator, the hash of the FacCode resource, the raw
            // notification ID, the hash of that ID and the hash of randomNumber, then appends
            // zone, login ID, factory ID, notification factory, device name, phone number and MAC,
            // each after an underscore, ending in "_Android". The query then carries two token
            // parameters: the notification's ms_moredata value and the Firebase instance token.
            // The page name follows App.LG.
            webView.loadUrl(
                    App.FAC_Domain +"webview_Notification_"+App.LG+".php" +
                            "?Code_G=" +Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+mm_id+Func_All.getMd5Hash(mm_id)+Func_All.getMd5Hash(randomNumber)+"_"+mm_zone+"_"+mLoginID+"_"+mFactoryID+"_"+mm_fac+"_"+ App.myDeviceName+"_"+mm_Phone_Num+"_"+ App.myMAC+"_Android"+
                            "&token="+mm_moredata+
                            "&token="+ FirebaseInstanceId.getInstance().getToken()
            );


            // MyChrome supplies fullscreen video handling and a video poster for the page loaded
            // above.
            webView.setWebChromeClient(new MyChrome());
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the screen is in front and removed in onPause.
        LocalBroadcastManager.getInstance(NotificationActivity.this)
                .registerReceiver(mReceiver, new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(NotificationActivity.this).unregisterReceiver(mReceiver);
    }

    /**
     * Covers the activity's decor view with the view the page asks to show fullscreen; the
     * orientation and UI flags saved on show are put back on hide.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome(){}

        /**
         * Returns null unless a fullscreen view is up; then the forphotosicon drawable is decoded
         * and returned.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.forphotosicon);
        }

        /**
         * Undoes onShowCustomView in reverse: removes the overlay, restores the saved UI flags and
         * orientation, then tells WebView through the stored callback. onShowCustomView must have
         * run first, because mCustomViewCallback is dereferenced here.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one view is up closes the current one and does not show
            // the new view.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved before the overlay changes them so onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Replaces the window's system UI flags with a fixed value; the previous flags were
            // saved above for onHideCustomView.
            getWindow().getDecorView().setSystemUiVisibility(3946);
        }
    }


    /**
     * Turns each ACTION_CRYSTALCARE broadcast into a dialog carrying six notification fields; a
     * field absent from the intent is stored as null, and the dialog's getString default then
     * shows it as "".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final NotificationCustomDialog exampleDialog = new NotificationCustomDialog();
            Bundle b = new Bundle();
            b.putString("ms_title", intent.getStringExtra("ms_title"));
            b.putString("ms_body", intent.getStringExtra("ms_body"));
            b.putString("ms_id", intent.getStringExtra("ms_id"));
            b.putString("ms_zone", intent.getStringExtra("ms_zone"));
            b.putString("ms_fac", intent.getStringExtra("ms_fac"));
            b.putString("ms_moredata", intent.getStringExtra("ms_moredata"));
            exampleDialog.setArguments(b);
            // Each broadcast shows a new dialog under the same tag, so several can stack if
            // notifications arrive before one is closed.
            exampleDialog.show(getSupportFragmentManager(), "Change Password dialog");

            // Back presses and outside touches do not close the dialog; its Cancel button calls
            // dismiss().
            exampleDialog.setCancelable(false);

        }
    };

}
