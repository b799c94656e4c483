/*
 * Shows a dialog for changing the login password and, on Cancel, logs the user out. The OK handler
 * validates the three fields, then ChangePassword queues a logout request and a password-change
 * request on App.myRequestQueue. The reply to the change request decides whether the user is sent
 * back to LoginActivity. Fragment arguments supply the LoginID and, under "Code", an optional
 * current password. Load_Shared must run before ChangePassword because the change URL includes the
 * FactoryID_VS it reads.
 */
package com.crystal.care;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasss_Dialog extends AppCompatDialogFragment {
    private EditText txt_Old_P;
    private EditText txt_New_P;
    private EditText txt_New_P2;
    private Button mbtn_OK;
    private Button mbtn_Cancel;
    private static final String TAG = "MainActivity";
    SharedPreferences sp;
    /**
     * Read from the "myShare" preferences by Load_Shared and sent in the change-password URL.
     */
    private String FactoryID_VS;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.change_password, null);
        txt_Old_P = view.findViewById(R.id.txt_Old_Password);
        txt_New_P = view.findViewById(R.id.txt_New_Password);
        txt_New_P2 = view.findViewById(R.id.txt_New_Password2);
        mbtn_OK = view.findViewById(R.id.btn_OK);
        mbtn_Cancel = view.findViewById(R.id.btn_Cancel);
        // Loaded here, before either button can be pressed, so FactoryID_VS is set by the time
        // ChangePassword builds its URL.
        Load_Shared();

        mbtn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs even after one fails, so each empty field gets an error, and
                // focusView ends on the last failing field in check order. For example, with Old
                // empty and New "abc", focus goes to New because the length check runs last.
                View focusView = null;
                boolean cancel = false;
                if (TextUtils.isEmpty(txt_Old_P.getText().toString().trim())) {
                    txt_Old_P.setError(getString(R.string.error_field_required));
                    focusView = txt_Old_P;
                    cancel = true;
                }
                if (TextUtils.isEmpty(txt_Old_P.getText().toString().trim())) {
                    txt_Old_P.setError(getString(R.string.error_field_required));
                    focusView = txt_Old_P;
                    cancel = true;
                }
                if (TextUtils.isEmpty(txt_New_P.getText().toString().trim())) {
                    txt_New_P.setError(getString(R.string.error_field_required));
                    focusView = txt_New_P;
                    cancel = true;
                }
                if (TextUtils.isEmpty(txt_New_P2.getText().toString().trim())) {
                    txt_New_P2.setError(getString(R.string.error_field_required));
                    focusView = txt_New_P2;
                    cancel = true;
                }

                // Checked on the trimmed text: "abcde" fails and "abcdef" passes, since more than
                // five characters are needed.
                if (!isPasswordValid(txt_New_P.getText().toString().trim())) {
                    txt_New_P.setError(getString(R.string.error_invalid_password));
                    focusView = txt_New_P;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                }
                else{
                    // The match is done on trimmed text, but the untrimmed old and new values are
                    // passed on; a missing LoginID argument becomes "xxx".
                    if(txt_New_P.getText().toString().trim()
                            .equals(txt_New_P2.getText().toString().trim())) {
                        ChangePassword(txt_Old_P.getText().toString(), txt_New_P.getText().toString(),
                                getArguments().getString("LoginID", "xxx"));
                    }
                    else {
                        Toast.makeText(getContext(), getResources().getString(R.string.Change_Password_Note1), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mbtn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the LoginID with an empty password, queues a logout request, then closes
                // the dialog and starts LoginActivity without waiting for the server's reply.
                Save_Shared(getArguments().getString("LoginID", ""));
                // A random number from 0 to 99 whose hash is placed in the Code_G value.
                String ran_str = String.valueOf(new Random().nextInt(100));
                getJSONARRAY_Logout(App.FAC_Domain +"LogOut.php?Code_G="+ Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + "Emp_no"+Func_All.getMd5Hash("Emp_no")+ Func_All.getMd5Hash(ran_str) +
                        "_pass_"+App.myDeviceName+"_FactoryID_"+App.myMAC+"&token="+FirebaseInstanceId.getInstance().getToken());
                dismiss();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // A "Code" argument prefills the current password; when the field then has text, focus
        // starts on the new password instead.
        if (getArguments() != null) {
            txt_Old_P.setText(getArguments().getString("Code", ""));
            txt_New_P.requestFocus();
        }
        if(txt_Old_P.getText().length()>0){
            txt_New_P.requestFocus();
        }
        else{
            txt_Old_P.requestFocus();
        }
        builder.setView(view)
                .setTitle(getResources().getString(R.string.Change_Password));
        return builder.create();
    }
    private void Save_Shared(String LoginID){
        // Writes to the "myShare" preferences shared with App; apply stores the values
        // asynchronously and returns at once.
        sp = getContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginID_VS", LoginID);
        editor.putString("Password_VS","");
        editor.apply();
    }
    public void Load_Shared(){
        sp = getContext().getSharedPreferences("myShare", Context.MODE_PRIVATE);
        FactoryID_VS = sp.getString("FactoryID_VS", "");
    }
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }
    public void ChangePassword(String Old_P,String New_P,String LoginID) {
        // The logout request is queued before the change request, and its reply is ignored.
        String ran_str = String.valueOf(new Random().nextInt(100));
        getJSONARRAY_Logout(App.FAC_Domain +"LogOut.php?Code_G="+ Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + "Emp_no"+Func_All.getMd5Hash("Emp_no")+ Func_All.getMd5Hash(ran_str) +
                "_pass_"+App.myDeviceName+"_FactoryID_"+App.myMAC+"&token="+FirebaseInstanceId.getInstance().getToken());
        // Code_G joins, in order: the random hash, the factory-code hash, the trimmed old
        // password, its hash, the new-password hash, "_" and LoginID, and the random hash again.
        // Device name, FactoryID_VS, App.LG and App.myMAC follow, separated by "_".
        String url =App.FAC_Domain +"ChangePassword.php?Code_G="+ Func_All.getMd5Hash(ran_str)
                + Func_All.getMd5Hash(getResources().getString(R.string.FacCode))
                + Old_P.trim()
                + Func_All.getMd5Hash(Old_P.trim())
                + Func_All.getMd5Hash(New_P) +"_"+LoginID
                + Func_All.getMd5Hash(ran_str) +
                "_"+App.myDeviceName+"_"+FactoryID_VS+"_"+App.LG+"_"+App.myMAC;
        getJSONARRAY_ChangePass(url);
    }
    public void getJSONARRAY_ChangePass(String url) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Each element of the reply is handled. A Phone_Num of "NG" shows a failure
                // message, while any other value counts as success: it saves the returned LoginID,
                // closes the dialog and opens LoginActivity. An empty array or a network error
                // shows "Send Error!".
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("Phone_Num").equals("NG")) {
                                Toast.makeText(getContext(), getResources().getString(R.string.ActiveUse_Note5), Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getContext(), getResources().getString(R.string.Change_Password_Note2), Toast.LENGTH_LONG).show();
                                Save_Shared(jsonObject.getString("LoginID"));
                                dismiss();
                                Intent intent = new Intent(getContext(),LoginActivity.class);
                                startActivity(intent);
                            }
                        }catch (JSONException e) {
                            // A malformed element is logged and skipped, and later elements are
                            // still processed.
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Toast.makeText(getContext(),"Send Error!",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Send Error!",Toast.LENGTH_LONG).show();
            }
        });
        App.myRequestQueue.add(request);
    }
    /**
     * Sends a logout request and ignores the reply; errors are only logged under TAG.
     */
    public void getJSONARRAY_Logout(String url) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });
        App.myRequestQueue.add(request);
    }
}
