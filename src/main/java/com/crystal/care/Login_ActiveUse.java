/*
 * Activates an account by phone verification: the screen shows the name, status and a masked phone
 * number taken from the launching intent's extras, then lets the user request an activation code
 * and submit it. The get-code button checks the typed number and calls GET_CODE, which sends a
 * request only when that number equals the Phone_Num extra. The activate button calls Active_CODE,
 * which sends only when the code has six characters. Both request URLs end with FactoryID, which
 * Load_Shared reads from the "myShare" preferences in onCreate. A successful activation writes
 * credentials back to the same preferences file and opens a non-cancelable password-change dialog.
 */
package com.crystal.care;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_ActiveUse extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    SharedPreferences sp;
    private EditText mtxt_Phone_Num;
    private EditText mCode;
    private TextView mFullName;
    private TextView mStatus;
    private TextView mPhone_Num;
    /**
     * Read from the "FactoryID_VS" preference by Load_Shared. It is an empty string when nothing
     * was stored, and then both request URLs end with a bare underscore.
     */
    private String FactoryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login__active_use);
        // Runs before ini, so FactoryID is already loaded when any button press builds a request
        // URL.
        Load_Shared();

        ini();
    }

    public void ini() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras no views are bound and no listeners are attached, so neither button does
        // anything.
        if (bundle != null) {
            mFullName = findViewById(R.id.tv_FullName);
            mFullName.setText(bundle.getString("FullName"));
            mPhone_Num = findViewById(R.id.tv_Phone_Num);
            // An empty stored number shows the Phone_nil text instead of a masked number.
            if (bundle.getString("Phone_Num").equals("")) {
                mPhone_Num.setText(getResources().getString(R.string.Phone_nil));
            } else {
                // Keeps the first two characters and everything from index 7 on, for example
                // "0912345678" becomes "09******678".
                mPhone_Num.setText(bundle.getString("Phone_Num").substring(0, 2) + "******" + bundle.getString("Phone_Num").substring(7));
            }

            mStatus = findViewById(R.id.tv_Status);
            mStatus.setText(bundle.getString("Status"));

            mCode = findViewById(R.id.txt_Code);
            mtxt_Phone_Num = findViewById(R.id.txt_Phone_Num);


            // Both editor listeners hide the soft keyboard on Done or on Enter (IME_NULL) and
            // return true to consume the action. Any other action returns false, so default
            // handling still runs.
            mtxt_Phone_Num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mtxt_Phone_Num.getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });

            mCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });

            Button btn_getcode = findViewById(R.id.btn_getcode);
            btn_getcode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Extras are read again at click time, and Phone_Num is the stored number that
                    // GET_CODE compares with the typed one.
                    Bundle bundle = Login_ActiveUse.this.getIntent().getExtras();
                    boolean cancel = false;
                    View focusView = null;
                    String userMobile_phone = mtxt_Phone_Num.getText().toString();
                    String phone = bundle.getString("Phone_Num");
                    String loginid = bundle.getString("LoginID");
                    // An empty field gets an error marker and focus, and no request is sent.
                    if (TextUtils.isEmpty(userMobile_phone)) {
                        mtxt_Phone_Num.setError(getString(R.string.error_field_required));
                        focusView = mtxt_Phone_Num;
                        cancel = true;
                    }
                    if (cancel) {
                        // Focus the field with the error
                        focusView.requestFocus();
                    } else {
                        // The trimmed input must be longer than eight characters, so "12345678"
                        // only shows ActiveUse_Note3. The untrimmed text is what is passed on for
                        // comparison.
                        if (userMobile_phone.trim().length() > 8) {
                            GET_CODE(phone, userMobile_phone, loginid);
                        } else {
                            Toast.makeText(Login_ActiveUse.this, R.string.ActiveUse_Note3, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            Button btn_Active = findViewById(R.id.btn_Active);
            btn_Active.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = Login_ActiveUse.this.getIntent().getExtras();
                    boolean cancel = false;
                    View focusView = null;
                    String ActiveCode = mCode.getText().toString();
                    String loginid = bundle.getString("LoginID");
                    if (TextUtils.isEmpty(ActiveCode)) {
                        mCode.setError(getString(R.string.error_field_required));
                        focusView = mCode;
                        cancel = true;
                    }
                    if (cancel) {
                        // Focus the field with the error
                        focusView.requestFocus();
                    } else {
                        // Codes of three characters or fewer are silently ignored. Active_CODE
                        // then requires an untrimmed length of exactly six, so lengths 4, 5 or 7
                        // and up reach its ActiveUse_Note5 toast.
                        if (ActiveCode.trim().length() > 3) {
                            Active_CODE(ActiveCode, loginid);
                        }

                    }
                }
            });
        }
    }

    /**
     * The comparison is exact and untrimmed, so a trailing space in the typed number fails and
     * shows ActiveUse_Note3. Code_G joins getMd5Hash of the FacCode resource, the trimmed phone,
     * its hash and the hash of a random number, then adds loginid, App.LG, device name, MAC and
     * FactoryID separated by underscores.
     */
    public void GET_CODE(String oldphone, String newphone, String loginid) {
        Random rand = new Random();
        // nextInt(100) yields 0 to 99, and its hash goes into the URL, so repeated requests for
        // the same phone usually carry different URLs.
        int randomNumber = rand.nextInt(100);
        if (oldphone.equals(newphone)) {
            getJSONARRAY_GETCODE(App.FAC_Domain + "Get_Active_Code.php?Code_G=" + Func_All.getMd5Hash(this.getResources().getString(R.string.FacCode)) + newphone.trim() + Func_All.getMd5Hash(newphone.trim()) + Func_All.getMd5Hash(randomNumber + "") + "_" + loginid + "_" + App.LG + "_" + App.myDeviceName + "_" + App.myMAC + "_" + FactoryID);
        } else {
            Toast.makeText(Login_ActiveUse.this, R.string.ActiveUse_Note3, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues a GET on the shared App.myRequestQueue, and Volley delivers the listener on the main
     * thread. Each array element toasts ActiveUse_Note4 followed by its Phone_Num. An empty array,
     * an element without Phone_Num, or a network or parse failure each toast "Send Error!".
     */
    public void getJSONARRAY_GETCODE(String url) {
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    Toast.makeText(Login_ActiveUse.this, getResources().getString(R.string.ActiveUse_Note4) + "-->" + jsonObject.getString("Phone_Num"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(Login_ActiveUse.this, "Send Error!", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(Login_ActiveUse.this, "Send Error!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Login_ActiveUse.this, "Send Error!", Toast.LENGTH_LONG).show();
                    }
                });
        App.myRequestQueue.add(request);
    }

    /**
     * The code is trimmed and upper-cased both in its plain part and before hashing, so "ab12cd"
     * and "AB12CD" produce identical URLs apart from the random hash.
     */
    public void Active_CODE(String newcode, String loginid) {
        Random rand = new Random();
        int randomNumber = rand.nextInt(100);
        if (newcode.length() == 6) {
            getJSONARRAY_ACTCODE(App.FAC_Domain + "Active_User.php?Code_G=" + Func_All.getMd5Hash(this.getResources().getString(R.string.FacCode)) + newcode.trim().toUpperCase() + Func_All.getMd5Hash(newcode.trim().toUpperCase()) + Func_All.getMd5Hash(randomNumber + "") + "_" + loginid + "_" + App.LG + "_" + App.myDeviceName + "_" + App.myMAC + "_" + FactoryID);
        } else {
            Toast.makeText(Login_ActiveUse.this, R.string.ActiveUse_Note5, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes to the same "myShare" file that Load_Shared and the other screens read. apply()
     * updates the in-memory values at once and writes to disk in the background.
     */
    public void Save_Shared(String loginid, String password, String fullname) {
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginID_VS", loginid);
        editor.putString("Password_VS", password);
        editor.putString("FullName_VS", fullname);
        editor.apply();
    }

    /**
     * Reads only FactoryID, and the missing-key default is an empty string.
     */
    public void Load_Shared() {
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        FactoryID = sp.getString("FactoryID_VS", "");
    }

    /**
     * Each element whose Status is "OK" stores LoginID, Password and FullName, then opens the
     * password dialog with LoginID and Active_Code. Any other status toasts ActiveUse_Note6. A
     * missing key throws JSONException, which is only printed, so that element shows nothing. If
     * several elements are OK, each one opens its own dialog.
     */
    public void getJSONARRAY_ACTCODE(String url) {
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    if (jsonObject.getString("Status").equals("OK")) {
                                        Save_Shared(jsonObject.getString("LoginID"), jsonObject.getString("Password"), jsonObject.getString("FullName"));
                                        openDialog_ChangePass(jsonObject.getString("LoginID"), jsonObject.getString("Active_Code"));
                                    } else {
                                        Toast.makeText(Login_ActiveUse.this, getResources().getString(R.string.ActiveUse_Note6), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An empty array or a failed request both end in the same "Send
                            // Error!" toast.
                            Toast.makeText(Login_ActiveUse.this, "Send Error!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Login_ActiveUse.this, "Send Error!", Toast.LENGTH_LONG).show();
                    }
                });
        App.myRequestQueue.add(request);
    }

    /**
     * Passes the login ID and activation code as the "LoginID" and "Code" arguments.
     * setCancelable(false) still applies after show(), so back presses and outside touches do not
     * dismiss the dialog.
     */
    public void openDialog_ChangePass(String s1, String s2) {
        ChangePasss_Dialog dialog = new ChangePasss_Dialog();
        Bundle args = new Bundle();
        args.putString("LoginID", s1);
        args.putString("Code", s2);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "Change Password dialog");
        dialog.setCancelable(false);
    }
}
