package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndWelcomeOpens() {
        assertNotNull(App.myDatabase);
        assertEquals("CARE.sqlite", App.myDatabase.getDatabaseName());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(App.CHANNEL_1_ID));
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertNotNull((Spinner) welcome.findViewById(R.id.spi_wlc_Fac));
    }
}
