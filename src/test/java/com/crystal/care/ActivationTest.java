/*
 * Walks a login that is not yet activated through activation against the stub service.
 * LoginActivity signs in by itself from extras, gets "Inactive" and starts Login_ActiveUse. The
 * test then asks for a code with a wrong phone and then the right one, enters a wrong code and
 * then the real one, and checks the preferences and the change-password dialog.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.crystal.care.stub.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Activating a login with the code that the service makes for its stored phone. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends Host {

    @Test
    public void theRightPhoneGetsTheCodeThatActivatesTheLogin() throws Exception {
        App.FAC_Domain = WebService.BASE;
        // Login and hash in the extras make LoginActivity sign in during setup, with no tap.
        Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("FactoryID_VS", "NP1").putExtra("LoginID_VS", "E1002").putExtra("Password_VS", Func_All.getMd5Hash("start123"))).setup().get();
        Login_ActiveUse active = launch(nextStarted(Login_ActiveUse.class));
        EditText phone = active.findViewById(R.id.txt_Phone_Num);
        EditText code = active.findViewById(R.id.txt_Code);

        phone.setText("0900000000");
        active.findViewById(R.id.btn_getcode).performClick();
        // A phone that does not match is refused in the app with a toast, and after a short wait
        // the service still holds no code.
        assertEquals(active.getString(R.string.ActiveUse_Note3), ShadowToast.getTextOfLatestToast());
        idleFor(200);
        assertFalse(service.login("E1002").has("Active_Code"));

        phone.setText("0987654321");
        active.findViewById(R.id.btn_getcode).performClick();
        // With the matching phone the service records an Active_Code, which the test reads as if
        // it had been sent to that phone.
        idleUntil(() -> service.login("E1002").has("Active_Code"));
        String sent = service.login("E1002").optString("Active_Code");

        code.setText("ZZZZZZ");
        active.findViewById(R.id.btn_Active).performClick();
        // A wrong code only brings the ActiveUse_Note6 toast.
        idleUntil(() -> active.getString(R.string.ActiveUse_Note6).equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sent);
        active.findViewById(R.id.btn_Active).performClick();
        idleUntil(() -> active.getSupportFragmentManager().findFragmentByTag("Change Password dialog") != null);
        assertEquals("E1002", pref("LoginID_VS"));
        // Activation stores the login as a sign-in would, keeping the hash of the original
        // password.
        assertEquals(Func_All.getMd5Hash("start123"), pref("Password_VS"));
        assertEquals("Tran Thi Binh", pref("FullName_VS"));
        DialogFragment dialog = (DialogFragment) active.getSupportFragmentManager().findFragmentByTag("Change Password dialog");
        // The change-password dialog opens with the activation code already in its old-password
        // box.
        assertEquals(sent, ((EditText) dialog.getDialog().findViewById(R.id.txt_Old_Password)).getText().toString());
    }
}
