/*
 * Shows the settings screen. It has a language picker and buttons for changing the password,
 * changing the phone number and viewing the login history. Each button first checks
 * App.Public_User and only shows a toast when it is "G". Otherwise it passes the factory and login
 * IDs from the "myShare" preferences to a dialog or to Login_History. A language is only applied
 * after the user has touched the spinner, and applying it restarts the app at Welcome. Push
 * notifications open a dialog only while this screen is in the foreground.
 */
package com.crystal.care;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {
    private TextView lb_LG;
    private Spinner mLG;
    //**********shared Reference****************************
    SharedPreferences sp;
    /**
     * Stays "NO" until a touch is released on the language spinner. Until then onItemSelected
     * ignores every selection, including the one the spinner reports after onCreate sets the
     * current language.
     */
    private String startClick = "NO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translation keys are the base key plus the current language code, e.g. "Setting_" with
        // LG "EN" gives "Setting_EN". Every label on this screen follows that pattern.
        String sTitle = App.getTranslate("Setting_"+App.LG,getApplicationContext());
        setTitle(sTitle);
        setContentView(R.layout.activity_setting);
        //*****************************************  define ***************************************************************
        lb_LG = findViewById(R.id.tv_Setting_LG);
        mLG = findViewById(R.id.sp_Setting_LG);
        mLG.setOnItemSelectedListener(Setting.this);
        mLG.setOnTouchListener(spinnerOnTouch);
        sp = getSharedPreferences("myShare",MODE_PRIVATE);

        // Both IDs are read once here. The button handlers keep these final copies, so they don't
        // see preference changes made while this screen stays open.
        final String FactoryID_VS = sp.getString("FactoryID_VS","");
        final String LoginID_VS = sp.getString("LoginID_VS","");

        Button bt_changepassword = findViewById(R.id.bt_changepassword);
        bt_changepassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A "G" user only gets the access-denied toast; no dialog is built.
                if(App.Public_User.equals("G")){
                    Toast.makeText(Setting.this, App.getTranslate("Access_Denied_"+App.LG,getApplicationContext()), Toast.LENGTH_SHORT).show();

                }else {
                    ChangePasss_Dialog dialog = new ChangePasss_Dialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("FactoryID", FactoryID_VS);
                    bundle.putString("LoginID", LoginID_VS);
                    // Both dialogs get an empty Code along with the factory and login IDs.
                    bundle.putString("Code", "");
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "Change Password dialog");
                    // Once this is set, the back key or a touch outside can't dismiss the dialog;
                    // it has to close itself.
                    dialog.setCancelable(false);
                }

            }
        });

        Button bt_ChangePhone = findViewById(R.id.bt_ChangePhone);
        bt_ChangePhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(App.Public_User.equals("G")){
                    Toast.makeText(Setting.this, App.getTranslate("Access_Denied_"+App.LG,getApplicationContext()), Toast.LENGTH_SHORT).show();

                }else {
                    ChangePhone_Dialog dialog = new ChangePhone_Dialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("FactoryID", FactoryID_VS);
                    bundle.putString("LoginID", LoginID_VS);
                    bundle.putString("Code", "");
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "Change Phone dialog");
                    dialog.setCancelable(false);
                }

            }
        });

        Button bt_LoginHistory = findViewById(R.id.bt_LoginHistory);
        bt_LoginHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(App.Public_User.equals("G")){
                    Toast.makeText(Setting.this, App.getTranslate("Access_Denied_"+App.LG,getApplicationContext()), Toast.LENGTH_SHORT).show();
                }else {
                    // App.Active_Menu is set before Login_History starts, so it is already in
                    // place when that screen opens.
                    App.Active_Menu = getString(R.string.app_fullname);
                    Intent intent = new Intent(getApplicationContext(), Login_History.class);
                    intent.putExtra("LoginID", LoginID_VS);
                    startActivity(intent);
                }
            }
        });
        //******************* Load translate &  Spinner LG *****************
        get_Translate();
        // The adapter is built from the SYS_Language table, which Welcome refreshes from the
        // server. The current code is then selected, and onItemSelected ignores that selection
        // while startClick is still "NO".
        SpinnerAdapter mAdapterLG = App.Convert_Table_2_Adapter_adv("SYS_Language","AppCode","AppCode", "%", "ID", getApplicationContext());
        mLG.setAdapter(mAdapterLG);
        App.Set_Selected_for_Spinner(mLG,App.LG);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced. Notifications
        // sent while another screen is in front don't reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
    }
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    //******************************** notification receiver **********************************************
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the five message extras unchanged into the dialog's arguments; an extra the
            // intent lacks goes in as null.
            NotificationCustomDialog dialog = new NotificationCustomDialog ();
            Bundle bundle = new Bundle();
            bundle.putString("ms_title", intent.getStringExtra("ms_title"));
            bundle.putString("ms_body", intent.getStringExtra("ms_body"));
            bundle.putString("ms_id", intent.getStringExtra("ms_id"));
            bundle.putString("ms_zone", intent.getStringExtra("ms_zone"));
            bundle.putString("ms_moredata", intent.getStringExtra("ms_moredata"));
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "Change Password dialog");
            dialog.setCancelable(false);
        }
    };
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Acts only for the language spinner and only after a user touch. Without the startClick
        // test, opening this screen would switch the language and restart the app straight away.
        if(parent.getId() == R.id.sp_Setting_LG && startClick == "YES") {
            // The chosen entry's text becomes the language code and is saved under "LG". Setting
            // my_Action to "ChangeLanguage" and opening Welcome lets the app rebuild its screens
            // in the new language.
            App.LG = mLG.getSelectedItem().toString();
            App.Update_CurrentValues("LG",String.valueOf(App.LG));
            App.my_Action = "ChangeLanguage";
            // The toast key already uses the newly chosen code, so the confirmation appears in
            // that language.
            Toast.makeText(Setting.this, App.getTranslate("LanguageChanged_"+App.LG,getApplicationContext()), Toast.LENGTH_LONG).show();
            startActivity(new Intent(getApplicationContext(), Welcome.class));
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    //====================== onTouch spinnerOnTouch========================================
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Only the release of a touch arms startClick. Returning false leaves the event to the
            // spinner, so its drop-down still opens.
            if(event.getAction() == MotionEvent.ACTION_UP ) {
                if (v.getId() == R.id.sp_Setting_LG)  {
                    startClick = "YES";
                }
            }
            return false;
        }
    };
    //******************************** get_Translate **********************************************
    private void get_Translate(){
        // Sets the label and all three button texts from keys in the current language.
        lb_LG.setText(App.getTranslate("SystemLanguage_"+App.LG,getApplicationContext()));
        ((Button) findViewById(R.id.bt_changepassword)).setText(App.getTranslate("Change_Password_"+App.LG,getApplicationContext()));
        ((Button) findViewById(R.id.bt_ChangePhone)).setText(App.getTranslate("Change_Phone_"+App.LG,getApplicationContext()));
        ((Button) findViewById(R.id.bt_LoginHistory)).setText(App.getTranslate("Menu_LoginHistory_"+App.LG,getApplicationContext()));
    }
}
