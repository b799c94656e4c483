/*
 * Robolectric tests of Welcome, the launcher screen. On the first start it fills the local SQLite
 * tables from `service`, stores DB_ver, and starts LoginActivity with the stored login or as
 * Guest. Picking a factory in its spinner stores that factory and sets App's FAC_ values.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.care.stub.WebService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First start, and picking a factory. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends Host {

    /**
     * Counts every row of the named local table; the cursor is closed before returning so repeated
     * calls leave none open.
     */
    private static int rows(String table) {
        Cursor cursor = App.myDatabase.GetData("SELECT * FROM " + table);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void firstStartFillsTheTablesAndSignsInAsGuest() throws Exception {
        assertEquals("CARE.sqlite", App.myDatabase.getDatabaseName());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(App.CHANNEL_1_ID));
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

        // With no stored login the first start goes straight to LoginActivity as Guest for factory
        // NP1, and also stores Guest.
        Intent login = nextStarted(LoginActivity.class);
        assertEquals("Guest", login.getStringExtra("LoginID_VS"));
        assertEquals("NP1", login.getStringExtra("FactoryID_VS"));
        assertEquals("Guest", pref("LoginID_VS"));

        Spinner factories = welcome.findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> factories.getCount() == 3);
        assertEquals("1.69", ((TextView) welcome.findViewById(R.id.txt_welcome_version)).getText().toString());
        assertEquals("Select your factory", ((TextView) welcome.findViewById(R.id.txt_SelectCompany)).getText().toString());
        assertEquals("3", pref("DB_ver"));
        assertEquals(3, rows("FactoryList"));
        assertEquals(2, rows("SYS_Language"));
        assertEquals("Sign in", App.getTranslate("SignIN_EN", welcome));

        // Same DB version on the next start: the spinner comes from the local tables, unrefreshed.
        App.myDatabase.QueryData("DELETE FROM FactoryList WHERE FactoryID='SP2'");
        Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
        Spinner local = again.findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> local.getCount() == 2);
        idleFor(300);
        // Still two after the wait: the row deleted locally was not fetched again.
        assertEquals(2, rows("FactoryList"));
    }

    @Test
    public void aStoredLoginSignsInOnceToItsOwnFactory() throws Exception {
        service.data.getJSONArray("FactoryList").remove(0); // a list that begins with a factory
        storeLogin("E1001", "secret1", "0912345678");
        RuntimeEnvironment.getApplication().getSharedPreferences("myShare", 0).edit().putString("FactoryID_VS", "SP2").commit();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

        // The stored factory SP2, not the first one in the list, goes to LoginActivity.
        assertEquals("SP2", nextStarted(LoginActivity.class).getStringExtra("FactoryID_VS"));
        Spinner factories = welcome.findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> factories.getCount() == 2);
        idleFor(300);
        // Loading the spinner picks nothing by itself: no second LoginActivity is started and
        // FactoryID_VS keeps SP2.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("SP2", pref("FactoryID_VS"));
    }

    @Test
    public void theDBVersionIsStoredOnlyWithTheTablesItNames() throws Exception {
        JSONArray languages = (JSONArray) service.data.remove("SYS_Language");
        // Without SYS_Language, basicInfor's getJSONArray throws a JSONException and the service
        // answers 500 with an empty body, so DB_ver is not stored.
        Robolectric.buildActivity(Welcome.class).setup();
        nextStarted(LoginActivity.class);
        idleFor(500);
        assertNull(pref("DB_ver"));

        // A system infor without a version name: the tables are still refreshed.
        service.data.put("SYS_Language", languages).getJSONObject("SYS_Infor").put("Ver_Name", "");
        // JSONObject.put returns the object, so the chain above puts SYS_Language back and empties
        // SYS_Infor's Ver_Name.
        Spinner factories = Robolectric.buildActivity(Welcome.class).setup().get().findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> factories.getCount() == 3);
        assertEquals(2, rows("SYS_Language"));
        assertEquals("", pref("DB_ver"));
    }

    @Test
    public void aPickedFactoryIsStoredAndItsValuesSet() throws Exception {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Spinner factories = welcome.findViewById(R.id.spi_wlc_Fac);
        idleUntil(() -> factories.getCount() == 3);
        idleFor(200);
        // Drops the LoginActivity intent of the first start, so the next one checked comes from
        // the pick.
        clearStarted();

        // Position 2 is the third factory, SP2.
        factories.setSelection(2);
        Intent login = nextStarted(LoginActivity.class);
        assertEquals("SP2", login.getStringExtra("FactoryID_VS"));
        assertEquals("SP2", pref("FactoryID_VS"));
        assertEquals("South Plant", App.FAC_FullName);
        assertEquals(WebService.BASE + "img/logo_sp2.png", App.FAC_Logo);
        // basicInfor gives every factory the service's BASE as Domain and logo paths under it, so
        // FAC_Domain's start value is replaced by BASE.
        assertEquals(WebService.BASE, App.FAC_Domain);
        assertEquals(WebService.BASE, pref("FAC_Domain_VS"));
    }
}
