/*
 * Opens screens from MainActivity's navigation drawer after a stored sign-in and checks what each
 * one shows. Pages a WebView would display are fetched from the stub service with load. The
 * log-out test follows the app back to Welcome and on to a fresh LoginActivity.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payslip and other allowances, about us and feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends Host {

    /**
     * Fires the drawer item as a tap would, then builds whatever activity the app asked for,
     * failing if it is not of the expected class.
     */
    private static <T extends android.app.Activity> T open(MainActivity main, int item, Class<T> screen) throws ClassNotFoundException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return launch(nextStarted(screen));
    }

    @Test
    public void payslipAndOtherAllowancesShowTheLoginsPages() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        PaySlip_Detail payslip = open(main, R.id.nav_payslip, PaySlip_Detail.class);
        assertEquals("Payslip", payslip.getTitle().toString());
        // The payslip WebView's address leads to a page holding the signed-in login's figures.
        assertTrue(load(payslip.findViewById(R.id.web_payslip)).contains("<td>Net pay</td><td>8,360,000</td>"));

        OtherAllowance oas = open(main, R.id.nav_oas, OtherAllowance.class);
        assertEquals("Other allowances", oas.getTitle().toString());
        assertTrue(load(oas.findViewById(R.id.web_otherallowance)).contains("<td>Attendance</td><td>300,000</td>"));
    }

    @Test
    public void aboutUsShowsTheAppAndTheFactoryAndFeedbackIsKept() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        about_us about = open(main, R.id.nav_about_us, about_us.class);
        assertEquals("About us", about.getTitle().toString());
        assertEquals("North Plant", ((TextView) about.findViewById(R.id.tv_AboutUs_Fac)).getText().toString());
        assertEquals("1.69", ((TextView) about.findViewById(R.id.tv_AboutUs_Version)).getText().toString());
        ImageView logo = about.findViewById(R.id.img_AboutUs_Logo);
        // The logo is fetched from FAC_Logo in the background, so the looper runs until it is
        // drawn.
        idleUntil(() -> logo.getDrawable() != null);

        feedback feedback = open(main, R.id.nav_feedback, feedback.class);
        assertEquals("Feedback", feedback.getTitle().toString());
        WebView page = feedback.findViewById(R.id.web_Feedback);
        assertTrue(load(page).contains("<textarea name=\"Feedback\">"));
        // The form is posted to the same address the WebView loaded, because Robolectric's WebView
        // neither runs the page nor submits it.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("Feedback=More+shade+near+gate+2".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // The service keeps the feedback under the login found in that address, with the form text
        // decoded.
        JSONObject kept = service.data.getJSONArray("Feedback").getJSONObject(0);
        assertEquals("E1001", kept.getString("LoginID"));
        assertEquals("More shade near gate 2", kept.getString("Text"));
    }

    @Test
    public void logOutClearsTheLoginAndWelcomeThenWaitsForASignIn() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A posted notification that log out must remove.
        notifications.notify(1, new Notification.Builder(main, App.CHANNEL_1_ID).setSmallIcon(R.drawable.crystal50).build());

        Welcome welcome = open(main, R.id.nav_logout, Welcome.class);
        assertTrue(main.isFinishing());
        assertEquals("", pref("LoginID_VS"));
        assertEquals("", pref("Password_VS"));
        // Log out cancels the notification job, clears the notifications and reports to the
        // service once.
        assertNull(jobs.getPendingJob(123));
        assertEquals(0, shadowOf(notifications).size());
        idleUntil(() -> service.data.optJSONArray("Logouts").length() == 1);

        Spinner factories = welcome.findViewById(R.id.spi_wlc_Fac);
        // Welcome reloads its factory list; three entries are expected.
        idleUntil(() -> factories.getCount() == 3);
        idleFor(500);
        // Reaching Welcome after log out must not start a sign-in by itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        factories.setSelection(1, false); // as the spinner's list picks, without Robolectric's extra callback
        // Picking a factory starts LoginActivity.
        LoginActivity login = launch(nextStarted(LoginActivity.class));
        idleFor(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // With the login cleared, LoginActivity neither signs in by itself nor prefills the login
        // ID.
        assertEquals("", ((TextView) login.findViewById(R.id.txt_LoginID)).getText().toString());
    }
}
