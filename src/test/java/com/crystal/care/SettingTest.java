/*
 * Robolectric tests of the Setting screen, reached from a signed-in MainActivity through the
 * drawer's nav_setting item. The password and phone dialogs are DialogFragments found by tag once
 * shown and filled through their EditTexts. Each is judged by field errors, toasts and the login
 * row in `service`, which the change requests alter. The language spinner, the guest refusals and
 * the login history page are judged by what the screen starts or shows.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting, its password and phone dialogs, languages and login history. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends Host {

    /**
     * performIdentifierAction runs the menu item's action, the same path a tap takes; the screen
     * it starts is then launched from its intent.
     */
    private static Setting setting(MainActivity main) throws ClassNotFoundException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        return launch(nextStarted(Setting.class));
    }

    private static Dialog dialog(Setting setting, int button, String tag) {
        setting.findViewById(button).performClick();
        idleUntil(() -> setting.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) setting.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /**
     * getError gives null on a field with no error set; the text is turned into a String so it
     * compares with getString results.
     */
    private static String error(Dialog dialog, int field) {
        CharSequence error = ((EditText) dialog.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aChangedPasswordIsWantedAtTheNextSignIn() throws Exception {
        Setting setting = setting(signedIn("E1001", "secret1", "0912345678"));
        Dialog dialog = dialog(setting, R.id.bt_changepassword, "Change Password dialog");
        // With every field empty, one click flags both the old password and the repeated new
        // password as required.
        dialog.findViewById(R.id.btn_OK).performClick();
        assertEquals(setting.getString(R.string.error_field_required), error(dialog, R.id.txt_Old_Password));
        assertEquals(setting.getString(R.string.error_field_required), error(dialog, R.id.txt_New_Password2));

        type(dialog, R.id.txt_Old_Password, "secret1");
        type(dialog, R.id.txt_New_Password, "abc");
        type(dialog, R.id.txt_New_Password2, "abc");
        dialog.findViewById(R.id.btn_OK).performClick();
        // A three-letter new password is refused on its own field even though both copies agree.
        assertEquals(setting.getString(R.string.error_invalid_password), error(dialog, R.id.txt_New_Password));

        type(dialog, R.id.txt_New_Password, "newpass1");
        type(dialog, R.id.txt_New_Password2, "newpass2");
        dialog.findViewById(R.id.btn_OK).performClick();
        // Copies that differ give a toast, not a field error.
        assertEquals(setting.getString(R.string.Change_Password_Note1), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.txt_New_Password2, "newpass1");
        dialog.findViewById(R.id.btn_OK).performClick();
        LoginActivity login = launch(nextStarted(LoginActivity.class));
        // ChangePassword stores the new-password field as it was sent, so this shows the app sends
        // Func_All's MD5 of the text, not the text.
        assertEquals(Func_All.getMd5Hash("newpass1"), service.login("E1001").getString("Password"));
        // The stored password is cleared while the LoginID is kept, so the sign-in form must be
        // completed by hand.
        assertEquals("", pref("Password_VS"));
        assertEquals("E1001", ((TextView) login.findViewById(R.id.txt_LoginID)).getText().toString());
        ((EditText) login.findViewById(R.id.txt_Password)).setText("newpass1");
        // Login compares the stored hash with the one sent, so reaching MainActivity shows the new
        // password is accepted.
        login.findViewById(R.id.btn_SignIn).performClick();
        nextStarted(MainActivity.class);
    }

    @Test
    public void thePhoneChangesOnlyWithTheRightPasswordAndTenDigits() throws Exception {
        Setting setting = setting(signedIn("E1001", "secret1", "0912345678"));
        Dialog dialog = dialog(setting, R.id.bt_ChangePhone, "Change Phone dialog");
        // ChangePhone also checks the old phone against the stored one, so it must be the current
        // 0912345678.
        type(dialog, R.id.txt_Old_Phone, "0912345678");
        type(dialog, R.id.txt_New_Phone, "12345");
        type(dialog, R.id.txt_Password, "secret1");
        dialog.findViewById(R.id.btn_OK).performClick();
        // Five digits fail on the field itself, and no toast follows within 300 ms, unlike the
        // service's answers below.
        assertEquals(setting.getString(R.string.Change_Phone_Note1), error(dialog, R.id.txt_New_Phone));
        idleFor(300);
        assertEquals(0, ShadowToast.shownToastCount());

        type(dialog, R.id.txt_New_Phone, "0911111111");
        type(dialog, R.id.txt_Password, "wrong");
        dialog.findViewById(R.id.btn_OK).performClick();
        // A wrong password makes the service answer Phone_Num "NG", which the app toasts as
        // Chang_Phone_Error; the stored phone stays.
        idleUntil(() -> setting.getString(R.string.Chang_Phone_Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0912345678", service.login("E1001").getString("Phone_Num"));

        type(dialog, R.id.txt_Password, "secret1");
        dialog.findViewById(R.id.btn_OK).performClick();
        // On success Setting is started again, the new phone is stored and Change_Phone_OK is
        // toasted.
        nextStarted(Setting.class);
        assertEquals("0911111111", service.login("E1001").getString("Phone_Num"));
        assertEquals(setting.getString(R.string.Change_Phone_OK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLanguagePickedByTouchIsStoredAndRestartsTheAppInIt() throws Exception {
        Setting setting = setting(signedIn("E1001", "secret1", "0912345678"));
        Spinner languages = setting.findViewById(R.id.sp_Setting_LG);
        assertEquals(2, languages.getCount());
        assertEquals("LC", languages.getItemAtPosition(1));

        // A pick made only by setSelection, with no touch first, starts nothing.
        languages.setSelection(1);
        idleFor(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A Spinner reports a pick only when the position changes, so it goes back to 0 first.
        // After the ACTION_UP through its touch listener, the pick of 1 counts as touched and
        // restarts the app at Welcome.
        languages.setSelection(0);
        idleFor(300);
        shadowOf(languages).getOnTouchListener().onTouch(languages, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        languages.setSelection(1);
        Welcome welcome = launch(nextStarted(Welcome.class));
        assertEquals("LC", App.LG);
        // Both the static App.LG and the stored translation of LG now hold "LC".
        assertEquals("LC", App.getTranslate("LG", welcome));
        TextView label = welcome.findViewById(R.id.txt_SelectCompany);
        idleUntil(() -> label.getText().toString().equals("Chọn nhà máy của bạn"));
    }

    @Test
    public void aGuestIsDeniedTheThreeButtons() throws Exception {
        // Null ID, password and phone give the guest session.
        Setting setting = setting(signedIn(null, null, null));
        for (int button : new int[]{R.id.bt_changepassword, R.id.bt_ChangePhone, R.id.bt_LoginHistory}) {
            setting.findViewById(button).performClick();
            assertEquals("Sign in first", ShadowToast.getTextOfLatestToast());
        }
        idleFor(200);
        // No fragment was added and no activity started, so each refusal stops before its dialog
        // or screen.
        assertEquals(0, setting.getSupportFragmentManager().getFragments().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void loginHistoryShowsTheSignIns() throws Exception {
        Setting setting = setting(signedIn("E1001", "secret1", "0912345678"));
        setting.findViewById(R.id.bt_LoginHistory).performClick();
        Login_History history = launch(nextStarted(Login_History.class));
        assertEquals("Login history", history.getTitle().toString());
        // Each accepted Login adds a History row with the factory it names, and the history page
        // lists the user's rows as table cells, here with NP1.
        assertTrue(load(history.findViewById(R.id.web_LoginHistory)).contains("<td>NP1</td>"));
    }
}
