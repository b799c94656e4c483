package com.crystal.care;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part of a process start. Android starts the manifest's providers before
 * Application.onCreate, Robolectric does not; and each test is a new process, while Robolectric
 * keeps statics in one sandbox: they get their first values again.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TT_badgeNumber = 0;
        Rows_Clicked.clear();
        FAC_Domain = "https://portal.example/webservice/";
        mfeature = "0";
        FactoryID = "";
        LG = "EN";
        Notifi_c = "2";
        Public_User = "";
        my_Action = "";
        Action_txt = "";
        Active_Menu = "";
        FirebaseApp.clearInstancesForTest();
        ShadowContentResolver.getProvider(Uri.parse("content://com.crystal.care.firebaseinitprovider"));
        ShadowContentResolver.getProvider(Uri.parse("content://com.crystal.care.com.squareup.picasso"));
        super.onCreate();
    }
}
