/*
 * Shows an other-allowance web page for the stored login in a WebView with JavaScript, file access
 * and zoom turned on; with no stored login nothing is loaded.
 */
package com.crystal.care;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.Random;

public class OtherAllowance extends AppCompatActivity {

    private WebView webView;
    SharedPreferences sp;
    Random random = new Random();
    /**
     * Picked once per instance, from 0 to 99, and used only in the hashed part of the URL.
     */
    String randomNumber = String.valueOf(random.nextInt(100));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_allowance);
        setTitle(App.getTranslate("Menu_oas_"+App.LG,getApplicationContext()));
        init();
    }

    public void init(){
        // ---- get Data from sharedPreferences -- //
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        String Login_Name = sp.getString("LoginID_VS", "");
        String Phone_NUM = sp.getString("Phone_Num_VS", "");
        String Fac_ID_SH = sp.getString("FactoryID_VS", "");
        // An empty LoginID_VS skips loading entirely and leaves the view blank.
        if (!"".equals(Login_Name)){

            webView = findViewById(R.id.web_otherallowance);

            WebSettings  websetting = webView.getSettings();
            websetting.setJavaScriptEnabled(true);
            websetting.setAllowFileAccess(true);
            websetting.setLoadWithOverviewMode(true);
            websetting.setUseWideViewPort(true);
            websetting.setBuiltInZoomControls(true);
            websetting.setSupportZoom(true);
            webView.setWebViewClient(new WebViewClient());
            // App.LG picks the page name and the device's display language goes in LG; login,
            // phone, device name, factory ID and App.myMAC follow the hashed parts of Code_G,
            // joined by underscores.
            webView.loadUrl(App.FAC_Domain+"webview_OtherAllowance_1step_"+App.LG+".php?LG="+Locale.getDefault().getDisplayLanguage()+"&Code_G="+Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+ Login_Name + Func_All.getMd5Hash(Login_Name)+Func_All.getMd5Hash(randomNumber)+ "_" +Phone_NUM + "_" + App.myDeviceName + "_" + Fac_ID_SH + "_" + App.myMAC);
        }

    }



}
