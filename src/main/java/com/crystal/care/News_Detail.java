/*
 * Opens one news item in a WebView. The item id and feature come from the intent extras, and
 * together with login, factory, phone and device values from "myShare" they form the Code_G query
 * of a page chosen by App.LG. The current Firebase token is appended as a separate token
 * parameter. MyChrome lets the page show content full screen by laying a view over the window's
 * decor view, then restoring orientation and system UI flags when it is hidden. A receiver
 * registered in onResume and removed in onPause turns push broadcasts into a non-cancelable
 * NotificationCustomDialog.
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
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Random;

public class News_Detail extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Filled in by init from preferences, with empty strings when the keys are absent.
     */
    public String mLoginID, mFactoryID;
    SharedPreferences sp;
    WebView webView;
    Random rand = new Random();
    /**
     * Chosen once per activity instance at field initialization, so reloads by the same instance
     * reuse it.
     */
    int randomNumber = rand.nextInt(100);
    String newrandomNumber = String.valueOf(randomNumber);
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
            dialog.show(News_Detail.this.getSupportFragmentManager(), "Change Password dialog");
            dialog.setCancelable(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news__detail);
        Log.e("NewsDetail", "----------------------Active_Menu = " + App.Active_Menu);
        // Uses the same App.Active_Menu value that the preceding log line prints.
        this.setTitle(App.Active_Menu);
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

    public void init() {
        Bundle bundle = this.getIntent().getExtras();
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        mLoginID = sp.getString("LoginID_VS", "");
        mFactoryID = sp.getString("FactoryID_VS", "");
        String mPhone_Num = sp.getString("Phone_Num_VS", "");
        // Without extras the WebView is left empty and no page is requested.
        if ((bundle != null)) {
            webView = this.findViewById(R.id.tv_contents);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            // On API 19 and above the cache is bypassed, so each load fetches the page from the
            // network.
            if (Build.VERSION.SDK_INT > 18) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            webView.setWebViewClient(new WebViewClient());
            // Logs the same URL as the load below, minus the token parameter. Note that mFactoryID
            // appears twice in a row in both URLs.
            Log.e("ZOOM----", App.FAC_Domain + "webview_NewsDetail_" + App.LG + ".php?Code_G=" + Func_All.getMd5Hash(this.getResources().getString(R.string.FacCode)) + bundle.getString("id") + Func_All.getMd5Hash(bundle.getString("id")) + Func_All.getMd5Hash(newrandomNumber) + "_" + bundle.getString("feature") + "_" + mLoginID + "_" + mFactoryID + "_" + mFactoryID + "_" + App.myDeviceName + "_" + mPhone_Num + "_" + App.myMAC + "_Android_" + App.Public_User);
            webView.loadUrl(App.FAC_Domain + "webview_NewsDetail_" + App.LG + ".php?Code_G=" + Func_All.getMd5Hash(this.getResources().getString(R.string.FacCode)) + bundle.getString("id") + Func_All.getMd5Hash(bundle.getString("id")) + Func_All.getMd5Hash(newrandomNumber) + "_" + bundle.getString("feature") + "_" + mLoginID + "_" + mFactoryID + "_" + mFactoryID + "_" + App.myDeviceName + "_" + mPhone_Num + "_" + App.myMAC + "_Android_" + App.Public_User + "&token=" + FirebaseInstanceId.getInstance().getToken());
            // Set after loadUrl, this client handles full-screen custom views requested by the
            // page.
            webView.setWebChromeClient(new MyChrome());
        }
    }

    /**
     * mCustomView is non-null only while a full-screen view is showing. The two mOriginal fields
     * hold the state that onHideCustomView restores.
     */
    class MyChrome extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        /**
         * Returns null unless a custom view is showing; otherwise it decodes the forphotosicon
         * drawable again on each call.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(News_Detail.this.getApplicationContext().getResources(), R.drawable.forphotosicon);
        }

        /**
         * Removes the overlay from the decor view and restores the UI flags and orientation saved
         * in onShowCustomView. It then notifies the WebView through the stored callback and clears
         * that callback.
         */
        public void onHideCustomView() {
            ((FrameLayout) News_Detail.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            News_Detail.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            News_Detail.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request while a view is already displayed hides the current one instead, and
            // the new view and callback are not kept.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Flags and orientation are saved before anything changes, so the later restore
            // returns exactly to the prior state.
            this.mOriginalSystemUiVisibility = News_Detail.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = News_Detail.this.getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) News_Detail.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Applies the fixed flag value 3946 while the overlay covers the window; the previous
            // flags were saved above.
            News_Detail.this.getWindow().getDecorView().setSystemUiVisibility(3946);
        }
    }
}
