/*
 * Signs a user in against the factory web service and hands over to the next screen. onCreate
 * reads the factory ID, login ID and password hash from the intent extras, falling back to the
 * "myShare" preferences. It then either waits for the form or calls Login at once when both login
 * and hash are present. Login packs everything into one GET address, and getJSONARRAY_Login reads
 * the first row of the answer: "OK" stores the login, sets App fields, schedules the notification
 * job and opens MainActivity; "Inactive" opens Login_ActiveUse; any other status, an empty answer
 * or a network error shows a toast.
 */
package com.crystal.care;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with the factory's web service: by itself with a stored (or passed) login, else through
 * the form. Password_VS holds the MD5 of the password.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    SharedPreferences sp;
    private EditText mLoginID;
    private EditText mPassword;
    /**
     * Filled once in onCreate; it goes into every login address and is copied to App.FactoryID
     * after a successful sign-in.
     */
    private String FactoryID_VS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginID = findViewById(R.id.txt_LoginID);
        mPassword = findViewById(R.id.txt_Password);

        // Must be set before the Load_Value calls below, because their fallback reads from it.
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        FactoryID_VS = Load_Value(bundle, "FactoryID_VS");
        String LoginID_VS = Load_Value(bundle, "LoginID_VS");
        String Password_VS = Load_Value(bundle, "Password_VS");
        // Only the login ID is prefilled; the stored password value is a hash, so it feeds the
        // automatic sign-in and never the password box.
        mLoginID.setText(LoginID_VS);

        Button btn_SignIn = findViewById(R.id.btn_SignIn);
        btn_SignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean cancel = false;
                View focusView = null;
                String loginid = mLoginID.getText().toString().trim();
                String password = mPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mPassword.setError(getString(R.string.error_field_required));
                    focusView = mPassword;
                    cancel = true;
                }
                // Checked after the password so that, when both are empty, focusView ends on the
                // login ID box while both boxes still get their error.
                if (TextUtils.isEmpty(loginid)) {
                    mLoginID.setError(getString(R.string.error_field_required));
                    focusView = mLoginID;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // The typed password is hashed here, so Login always receives the same MD5
                    // form that is stored as Password_VS and reused for automatic sign-in.
                    Login(loginid, Func_All.getMd5Hash(password));
                }
            }
        });

        //**************************************** Auto_Login ****************************************
        if (LoginID_VS.length() > 0 && Password_VS.length() > 0) {
            // Load_Value gives "" rather than null for a missing key, so these length checks also
            // hold on a first start; with a login and hash from extras or preferences no tap is
            // needed.
            Login(LoginID_VS, Password_VS);
        }
    }

    /**
     * An extra that is present wins over the stored value; otherwise the preference is returned,
     * or "" when neither exists. Example: an intent carrying only FactoryID_VS still yields the
     * stored LoginID_VS.
     */
    private String Load_Value(Bundle bundle, String key) {
        if (bundle != null && bundle.getString(key) != null) {
            return bundle.getString(key);
        }
        return sp.getString(key, "");
    }

    public void Login(String loginid, String password_md5) {
        // A number from 0 to 99, sent only as its MD5 inside Code_G.
        String RanNum = String.valueOf(new Random().nextInt(100));
        // Code_G runs together the MD5 of the FacCode string, the plain login ID, its MD5 and the
        // random number's MD5. The password hash, device name, factory ID, language, MAC and
        // "Android" follow, joined by underscores, and the token travels as its own parameter.
        String url = App.FAC_Domain + "Login.php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode))
                + loginid + Func_All.getMd5Hash(loginid) + Func_All.getMd5Hash(RanNum)
                + "_" + password_md5 + "_" + App.myDeviceName + "_" + FactoryID_VS + "_" + App.LG + "_" + App.myMAC
                + "_Android" + "&token=" + App.mtoken;
        // The hash is passed on because the success handler stores it, and the answer row carries
        // no password.
        getJSONARRAY_Login(url, password_md5);
    }

    public void getJSONARRAY_Login(String url, final String password_md5) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            try {
                                // Only the first row is read; any further rows are ignored.
                                JSONObject row = response.getJSONObject(0);
                                String status = row.getString("Status");
                                if (status.equals("OK")) {
                                    // Stores the LoginID the service returns, not the text typed,
                                    // together with the caller's hash.
                                    Save_Shared(row.getString("LoginID"), password_md5, row.getString("FullName"), row.getString("Phone_Num"));
                                    App.Public_User = row.getString("Public_User");
                                    App.FactoryID = FactoryID_VS;
                                    ScheduleJob();
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    // Finishing takes the sign-in screen off the back stack after
                                    // success; the Inactive branch leaves it open beneath
                                    // Login_ActiveUse.
                                    finish();
                                } else if (status.equals("Inactive")) {
                                    Intent intent = new Intent(LoginActivity.this, Login_ActiveUse.class);
                                    intent.putExtra("FullName", row.getString("FullName"));
                                    intent.putExtra("Phone_Num", row.getString("Phone_Num"));
                                    intent.putExtra("Status", status);
                                    intent.putExtra("LoginID", row.getString("LoginID"));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.error_incorrect_password, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A missing field ends the handler here with no message to the
                                // user; in the OK branch a missing Public_User is hit after the
                                // login has already been saved.
                                e.printStackTrace();
                            }
                        } else {
                            // An empty array and a failed request show the same toast.
                            Toast.makeText(LoginActivity.this, "Send Error!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "Send Error!", Toast.LENGTH_LONG).show();
            }
        });
        // The request joins the app-wide queue; Volley delivers both listeners on the main thread,
        // which is why they can touch views and start activities.
        App.myRequestQueue.add(request);
    }

    public void Save_Shared(String loginid, String password, String fullname, String phone) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginID_VS", loginid);
        editor.putString("Password_VS", password);
        editor.putString("FullName_VS", fullname);
        editor.putString("Phone_Num_VS", phone);
        // apply writes in the background; these keys are what Load_Value and the feedback screen
        // read on later starts.
        editor.apply();
    }

    /**
     * Background notifications: JobService_Noti as job 123, which MainActivity cancels on log out.
     */
    public void ScheduleJob() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A later sign-in that schedules the same ID replaces the pending job rather than adding a
        // second one; the only constraint is that some network is up.
        JobInfo info = new JobInfo.Builder(123, new ComponentName(this, JobService_Noti.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(info);
    }
}
