/*
 * Drives LoginActivity against the stub service in four cases: a good form sign-in, the form's
 * checks, automatic sign-in from extras or stored preferences, and a login the service reports as
 * not activated. Each case builds the activity with its intent and then follows which activity it
 * asks to start.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.EditText;

import com.crystal.care.stub.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in, by the form, by a stored or the guest login, and a login not yet activated. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {

    @Before
    public void factoryChosen() {
        // LoginActivity builds its address on App.FAC_Domain, so it is pointed at the stub service
        // before each test.
        App.FAC_Domain = WebService.BASE;
    }

    private static LoginActivity open(Intent intent) {
        // setClass fills in the component, so the extras-only intents the tests build reach
        // LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    private static void signIn(LoginActivity login, String loginID, String password) {
        ((EditText) login.findViewById(R.id.txt_LoginID)).setText(loginID);
        ((EditText) login.findViewById(R.id.txt_Password)).setText(password);
        // Goes through the button's listener, so the form's checks and hashing run as they would
        // for a real tap.
        login.findViewById(R.id.btn_SignIn).performClick();
    }

    @Test
    public void aGoodLoginIsSavedAndOpensMainActivity() throws Exception {
        signIn(open(new Intent().putExtra("FactoryID_VS", "NP1")), "E1001", "secret1");

        nextStarted(MainActivity.class);
        assertEquals("E1001", pref("LoginID_VS"));
        assertEquals(Func_All.getMd5Hash("secret1"), pref("Password_VS"));
        assertEquals("Nguyen Van An", pref("FullName_VS"));
        assertEquals("0912345678", pref("Phone_Num_VS"));
        // The service answers this login with an empty Public_User, which the activity copies to
        // App unchanged.
        assertEquals("", App.Public_User);
        assertEquals("NP1", App.FactoryID);
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Success leaves job 123 pending for JobService_Noti.
        assertEquals(JobService_Noti.class.getName(), jobs.getPendingJob(123).getService().getClassName());
        // The service logs one History entry for each accepted sign-in.
        assertEquals(1, service.data.getJSONArray("History").length());
    }

    @Test
    public void theFormWantsBothFieldsAndARightPassword() throws Exception {
        LoginActivity login = open(new Intent().putExtra("FactoryID_VS", "NP1"));
        // An empty password stops the sign-in inside the app, before any request.
        signIn(login, "E1001", "");
        assertEquals(login.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.txt_Password)).getError().toString());

        signIn(login, "E1001", "wrong");
        // A wrong password is rejected by the service, and the toast appears only once the answer
        // is back, so the looper runs until it shows.
        idleUntil(() -> login.getString(R.string.error_incorrect_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, service.data.getJSONArray("History").length());
        // No History entry was written and nothing was started.
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void storedAndGuestLoginsSignInByThemselves() throws Exception {
        open(new Intent().putExtra("FactoryID_VS", "NP1").putExtra("LoginID_VS", "Guest")
                .putExtra("Password_VS", "f701398ea380adb213fcceb31f827813"));
        nextStarted(MainActivity.class);
        // The service marks the guest with Public_User "G".
        assertEquals("G", App.Public_User);

        storeLogin("E1001", "secret1", "0912345678");
        // An empty intent falls back to the preferences written by storeLogin.
        open(new Intent());
        nextStarted(MainActivity.class);
        assertEquals("", App.Public_User);
    }

    @Test
    public void aLoginNotYetActivatedOpensLoginActiveUse() throws Exception {
        signIn(open(new Intent().putExtra("FactoryID_VS", "NP1")), "E1002", "start123");

        // The intent carries the service's row fields on to the activation screen.
        Intent activation = nextStarted(Login_ActiveUse.class);
        assertEquals("E1002", activation.getStringExtra("LoginID"));
        assertEquals("0987654321", activation.getStringExtra("Phone_Num"));
        assertEquals("Tran Thi Binh", activation.getStringExtra("FullName"));
        assertNotNull(activation.getStringExtra("Status"));
    }
}
