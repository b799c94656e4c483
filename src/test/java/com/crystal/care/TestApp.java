package com.crystal.care;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: Android starts the manifest's providers before Application.onCreate, Robolectric
 * does not. Statics live on in one sandbox, so Firebase is cleared first.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        ShadowContentResolver.getProvider(Uri.parse("content://com.crystal.care.firebaseinitprovider"));
        ShadowContentResolver.getProvider(Uri.parse("content://com.crystal.care.com.squareup.picasso"));
        super.onCreate();
    }
}
