/*
 * Shows a dialog form that takes the old phone number, a new phone number and a password, checks
 * them, and sends them to a server script as one HTTP GET on the app-wide Volley queue.
 * onCreateDialog inflates the layout, binds the fields, loads the saved factory id through
 * Load_Shared and wires both buttons. When every check passes, OK calls ChangePhone, which builds
 * the query string and hands it to getJSONARRAY_ChangePhone. That method's listener reports the
 * result with a toast and opens Setting on success. The login id comes from the fragment arguments
 * under key "LoginID".
 */
package com.crystal.care;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class ChangePhone_Dialog extends AppCompatDialogFragment {

    private static final String TAG = "MainActivity";

    private EditText txt_Old_Phone;
    private EditText txt_New_Phone;
    private EditText txt_Password;
    private Button mbtn_OK;
    private Button mbtn_Cancel;

    /**
     * Filled by Load_Shared from the "myShare" preferences, empty when nothing is stored, and
     * appended to the request as its own underscore-separated field.
     */
    private String FactoryID_VS;

    /**
     * Reassigned on each Load_Shared or Save_Shared call.
     */
    SharedPreferences sp;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog built below hosts the view.
        View view = inflater.inflate(R.layout.change_phone,null);

        txt_Old_Phone = view.findViewById(R.id.txt_Old_Phone);
        txt_New_Phone = view.findViewById(R.id.txt_New_Phone);
        txt_Password = view.findViewById(R.id.txt_Password);

        mbtn_OK = view.findViewById(R.id.btn_OK);
        mbtn_Cancel = view.findViewById(R.id.btn_Cancel);

        // Runs before OK can be pressed, so FactoryID_VS is already set when ChangePhone builds
        // the URL.
        Load_Shared();

        mbtn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every check runs, even after one fails. cancel records any failure, and each
                // failing check overwrites focusView, so the last failing field in check order
                // gets focus.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid Phone and password
                if (TextUtils.isEmpty(txt_Old_Phone.getText().toString().trim())) {
                    txt_Old_Phone.setError(getString(R.string.error_field_required));
                    focusView = txt_Old_Phone;
                    cancel = true;
                }

                // Check for a valid Phone and password
                if (TextUtils.isEmpty(txt_New_Phone.getText().toString().trim())) {
                    txt_New_Phone.setError(getString(R.string.error_field_required));
                    focusView = txt_New_Phone;
                    cancel = true;
                }

                // Check for a valid Phone and password
                if (TextUtils.isEmpty(txt_Password.getText().toString().trim())) {
                    txt_Password.setError(getString(R.string.error_field_required));
                    focusView = txt_Password;
                    cancel = true;
                }

                // Checked on trimmed text. An empty new phone fails both this check and the
                // required check, and this message replaces the earlier one. For example
                // "081234567" (9 characters) fails and "0812345678" (10) passes.
                if (txt_New_Phone.getText().toString().trim().length()<10) {
                    txt_New_Phone.setError(getString(R.string.Change_Phone_Note1));
                    focusView = txt_New_Phone;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; focus the last form field with an error.
                    focusView.requestFocus();
                } else {
                    // The values are passed untrimmed, although the checks above looked at trimmed
                    // text.
                    ChangePhone(txt_Old_Phone.getText().toString(), txt_New_Phone.getText().toString(), txt_Password.getText().toString());
                }

            }
        });

        mbtn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel starts the Setting activity; nothing in this handler dismisses the
                // dialog.
                Intent mainIntent = new Intent(getContext(), Setting.class);
                startActivity(mainIntent);
            }
        });

        // The title is looked up by the key "Change_Phone_" followed by the current language code
        // App.LG.
        builder.setView(view).setTitle(App.getTranslate("Change_Phone_" + App.LG, getContext()));

        return builder.create();
    }

    private void Save_Shared(String User) {
        sp = getContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        ed.putString("LoginID_VS", User);
        ed.putString("Password_VS", "");
        ed.apply();
    }

    /**
     * Reads only the factory id from the private "myShare" preferences, using an empty string as
     * the default.
     */
    public void Load_Shared() {
        sp = getContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);

        FactoryID_VS = sp.getString("FactoryID_VS", "");


    }

    private boolean isPasswordValid(String password) {

        return password.length() > 5;
    }

    //=========================================================================================//
    //============================= ChangePhone ==============================================//
    //=========================================================================================//
    public void ChangePhone(String Old_Phone, String New_Phone, String Password) {

        // A random integer from 0 to 99, as text. Its MD5 appears twice in the code string: first,
        // and again right after the login id.
        String RanNum = String.valueOf(new Random().nextInt(100));

        String ChangePhone_Str = App.FAC_Domain + "ChangePhone.php?Code_G=";

        // Builds one Code_G value. It starts with the hashes of the random number and the factory
        // code, then the raw new phone, then the hashes of the new phone and the password. After
        // that come underscore-separated fields: login id plus random hash, device name, factory
        // id, language, MAC and old phone. Each hash is 32 hex characters, so the leading hashes
        // occupy fixed widths.
        ChangePhone_Str = ChangePhone_Str
                + Func_All.getMd5Hash(RanNum)
                + Func_All.getMd5Hash(getResources().getString(R.string.FacCode))
                + New_Phone
                + Func_All.getMd5Hash(New_Phone)
                + Func_All.getMd5Hash(Password)
                + "_"
                + getArguments().getString("LoginID", "xxx")
                + Func_All.getMd5Hash(RanNum)
                + "_"
                + App.myDeviceName
                + "_"
                + FactoryID_VS
                + "_"
                + App.LG
                + "_"
                + App.myMAC
                + "_"
                + Old_Phone;

        getJSONARRAY_ChangePhone(ChangePhone_Str);
    }

    public void getJSONARRAY_ChangePhone(String url) {

        // The (String) null body selects the JSONObject-body constructor overload; the request is
        // a GET with no body.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array is treated like a network failure and shows "Send
                        // Error!".
                        if (response.length() > 0) {

                            // Each element is handled on its own. A "Phone_Num" of "NG" means the
                            // change was rejected, and any other value counts as success, so an
                            // array with several success objects starts Setting once per element.
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject json_obj = null;
                                try {
                                    json_obj = response.getJSONObject(i);

                                    //--- ต่อ loginID/Password ไม่ผ่าน ---
                                    if (json_obj.getString("Phone_Num").equals("NG")) {
                                        Toast.makeText(getContext(), getResources().getString(R.string.Chang_Phone_Error), Toast.LENGTH_LONG).show();
                                    } //--- ถ้า ต่อ loginID/Password ผ่าน ---
                                    else {
                                        Intent mainIntent = new Intent(getContext(), Setting.class);
                                        startActivity(mainIntent);
                                        Toast.makeText(getContext(), getResources().getString(R.string.Change_Phone_OK), Toast.LENGTH_LONG).show();
                                    }


                                } catch (JSONException e) {
                                    // A non-object element or a missing "Phone_Num" key is only
                                    // printed, and the user sees no toast for it.
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Toast.makeText(getContext(), "Send Error!", Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures show the same text as an empty response.
                Toast.makeText(getContext(), "Send Error!", Toast.LENGTH_LONG).show();
            }
        });

        // The call returns at once; Volley delivers the listener callbacks on the main thread
        // later.
        App.myRequestQueue.add(request);
    }
}
