package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.crystal.care.stub.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part in the tests: the web service in stubs/ (fresh for each test), the main
 * looper run until the service's answers arrive, and the activities the app asks for started as the
 * activity manager would.
 */
public abstract class Host {
    static WebService service;

    @Before
    public void startService() throws Exception {
        service = WebService.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper (and its clock) until done holds; fails after about 20 s. */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(long millis) {
        idleUntil(new BooleanSupplier() {
            final long end = System.currentTimeMillis() + millis;

            public boolean getAsBoolean() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The next activity the app started, once it has asked for one. */
    static Intent nextStarted() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextStarted(Class<?> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Forgets the activities started so far. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The login as LoginActivity stores it, and the factory as Welcome's pick sets it. */
    static void storeLogin(String loginID, String password, String phone) {
        App.FAC_Domain = WebService.BASE;
        App.FAC_FullName = "North Plant";
        App.FAC_Logo = WebService.BASE + "img/logo_np1.png";
        App.FactoryID = "NP1";
        RuntimeEnvironment.getApplication().getSharedPreferences("myShare", Context.MODE_PRIVATE).edit()
                .putString("FactoryID_VS", "NP1").putString("FAC_Domain_VS", WebService.BASE)
                .putString("LoginID_VS", loginID).putString("Password_VS", Func_All.getMd5Hash(password))
                .putString("FullName_VS", loginID).putString("Phone_Num_VS", phone).commit();
    }

    /**
     * The app started with a stored login (none: the guest's): Welcome fills its tables and signs
     * in by itself through LoginActivity, which opens MainActivity.
     */
    static MainActivity signedIn(String loginID, String password, String phone) throws ClassNotFoundException {
        if (loginID != null) {
            storeLogin(loginID, password, phone);
        }
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        android.widget.Spinner factories = welcome.findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> factories.getCount() > 0);
        idleFor(300);
        clearStarted();
        launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        MainActivity main = launch(nextStarted(MainActivity.class));
        idleUntil(() -> main.NewsList != null && main.NewsList.getCount() > 0);
        return main;
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myShare", Context.MODE_PRIVATE).getString(key, null);
    }

    /** What a WebView would fetch: Robolectric's WebView only records the address. */
    static String load(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(WebService.BASE));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
