/*
 * Starts the app and lets the user choose a factory. After App.Update_DB it asks the server for
 * system info and shows the version name. Load_Shared loads the saved DB version and may jump
 * straight to LoginActivity. If the server's DB version matches the saved one, the factory spinner
 * is filled from the local FactoryList table. Otherwise CurrentValues, FactoryList and
 * SYS_Language are downloaded and stored, the spinner is rebuilt from the response, and the new
 * version is saved. Picking a factory loads its details into App globals, saves them and opens
 * LoginActivity.
 */
package com.crystal.care;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends AppCompatActivity {
    private static final String TAG = "Welcome";
    private TextView mselectCompany,mVersionName;
    private Spinner mFac;
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //******************************  get_ID *********************************************************
        mVersionName = findViewById(R.id.txt_welcome_version);
        mselectCompany = findViewById(R.id.txt_SelectCompany);
        mFac = findViewById(R.id.spi_wlc_Fac);
        sp = getSharedPreferences("myShare",MODE_PRIVATE);
        //**************************** Update_DB *****************************************************
        App.Update_DB(getApplicationContext());

        // Queued only after App.Update_DB has run, so the response handlers work on an up-to-date
        // local database.
        Get_BaseInfor(getResources().getString(R.string.Sys_Domain) + "Json_Get_SystemInfor.php");
    }

    private void Get_BaseInfor(final String url){
        // The request is posted to the main thread 30 ms later. Volley then delivers the response
        // on the main thread, which lets the listeners update views directly.
        Handler handler = new Handler(Looper.getMainLooper());
        //**************** Run = Get_BaseInfor *********************
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getJsonArray_Get_BaseInfor(url,getApplicationContext());
            }
        }, 30);
    }
    //************************************ get_Translate ***************************************************************
    private void  get_Translate(){
        mselectCompany.setText(App.getTranslate("Welcome_1_"+App.LG,getApplicationContext()));
    }
    //************************************ json Get Company ***************************************************************
    private void getJsonArray_Get_BaseInfor(String url, final Context context) {
        final List<String> FactoryLists = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("SYS_Infor");
                    // Stays "" if SYS_Infor is empty or no row has a Ver_Name. The comparison
                    // below then tests "" against App.DB_ver.
                    String DB_ver = "";
                    // Loop through the array elements
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Get current json object
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            if(jsonObj.getString("Ver_Name").length() > 0){
                                DB_ver = jsonObj.getString("DB_Ver").trim();
                                App.Ver_Name = jsonObj.getString("Ver_Name").trim();
                                mVersionName.setText(jsonObj.getString("Ver_Name").trim());
                                // Sets App.DB_ver from the preferences before the comparison
                                // below. It can also start LoginActivity, with the rest of this
                                // handler still running.
                                Load_Shared();
                                // The server's Ver_No is compared with this fixed number. For
                                // example, Ver_No "70" shows a toast reading "70" and the notice
                                // dialog, while "69" or lower shows nothing.
                                int versionNumber = 69;
                                if(versionNumber < Integer.parseInt(jsonObj.getString("Ver_No"))) {
                                    Toast.makeText(Welcome.this, jsonObj.getString("Ver_No"), Toast.LENGTH_SHORT).show();
                                    NoticeDialogFragment newFragment = new NoticeDialogFragment();
                                    newFragment.show(getSupportFragmentManager(), "NoticeDialogFragment");
                                }
                            }
                        }

                    }

                    // A matching version means the local tables are current, so nothing is
                    // downloaded.
                    if(DB_ver.equals(App.DB_ver)){
                        //******************************* get_Language *****************************************************
                        App.Get_LG();
                        //******************** get Translate *******************
                        get_Translate();
                        //****************************** Loop1 *******************************************
                        Cursor cursor = App.myDatabase.GetData("SELECT * FROM FactoryList order BY ID");
                        while (cursor.moveToNext()) {
                            //To string the Factory depend on Language
                            if(App.LG.equals("LC")){
                                FactoryLists.add(cursor.getString(1)+"___"+cursor.getString(2));
                            }else {
                                FactoryLists.add(cursor.getString(1)+"___"+cursor.getString(3));
                            }
                        }
                        cursor.close();

                        CustomSpinner_FactoryList customAdapter = new CustomSpinner_FactoryList(getApplicationContext(), FactoryLists);
                        mFac.setAdapter(customAdapter);
                        // Selects the first entry before the listener is set, so that the spinner's
                        // own report of it starts nothing: only a user's pick reaches the listener.
                        mFac.setSelection(0, false);
                        mFac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String fac = parent.getItemAtPosition(position).toString();
                                // For example, "F01___Name" gives items[0] "F01". An entry whose
                                // trimmed ID has two characters or fewer starts nothing.
                                String[] items = fac.split("___");
                                if(items[0].trim().length() > 2){
                                    // Select_FacInfor must run first, because Save_Shared stores
                                    // the App.FAC_Domain that it sets.
                                    Select_FacInfor(items[0].trim());
                                    Save_Shared(items[0]);
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else {
                        // The new version is saved by getJsonArray_Get_CurrentValues once the
                        // refresh has stored the tables; a failed refresh is tried again next start.
                        App.DB_ver = DB_ver;
                        //**************** Run = Get_CurrentValue *********************
                        getJsonArray_Get_CurrentValues(getResources().getString(R.string.Sys_Domain) + "Json_Get_BasicInfor.php",getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Err-------",error.toString());

            }
        });

        // The request runs asynchronously, so onCreate returns before any of the handlers above
        // run.
        App.myRequestQueue.add(jsonObjectRequest);
    }
    //********************************Factory List**************************************************
    private void getJsonArray_Get_CurrentValues(String url, final Context context) {
        // Filled from the server's response rather than the local table, so the spinner shows the
        // fresh list even while the rows are still being written.
        final List<String> FactoryLists = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("SYS_CurrentValues");
                    // Loop through the array elements

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {


                            // Get current json object
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            if(jsonObj.getString("NameID").length() > 0){
                                // SQLite's REPLACE INTO deletes a row that clashes on the table's
                                // key or a unique constraint before inserting. NameID is quoted by
                                // sqlEscapeString, and txt_Values is escaped inside the literal
                                // quotes around it.
                                App.myDatabase.QueryData("REPLACE INTO CurrentValues(NameID," +
                                        "txt_Values) " +
                                        "VALUES("+DatabaseUtils.sqlEscapeString(jsonObj.getString("NameID"))+",'"+App.escapeString(jsonObj.getString("txt_Values"))+"')");
                            }
                        }

                    }

                    JSONArray jsonArray1 = response.getJSONArray("FactoryList");
                    // Loop through the array elements
                    if (jsonArray1.length() > 0) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            // Get current json object
                            JSONObject jsonObj = jsonArray1.getJSONObject(i);

                            if(jsonObj.getString("FactoryID").length() > 0){
                                // App.LG here is still the value from before App.Get_LG runs
                                // below.
                                if(App.LG.equals("LC")){
                                    FactoryLists.add(jsonObj.getString("FactoryID")+"___"+jsonObj.getString("LC_Name").trim());
                                }else {
                                    FactoryLists.add(jsonObj.getString("FactoryID")+"___"+jsonObj.getString("EN_Name").trim());
                                }
                                // No column list is given, so the values must follow the table's
                                // column order: ID, FactoryID, LC_Name, EN_Name, LC_Logo, EN_Logo,
                                // Domain, Avatar, Act. The cached path above reads columns 1 to 3
                                // by position, so reordering breaks it.
                                App.myDatabase.QueryData("REPLACE INTO FactoryList VALUES("+jsonObj.getInt("ID")+","+DatabaseUtils.sqlEscapeString(jsonObj.getString("FactoryID"))+",'"+
                                        App.escapeString(jsonObj.getString("LC_Name"))+"','"+
                                        App.escapeString(jsonObj.getString("EN_Name"))+"',"+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("LC_Logo"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("EN_Logo"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("Domain"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("Avatar"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("Act"))+")");
                            }
                        }

                        // The spinner is only rebuilt when the response has at least one factory;
                        // otherwise it keeps its previous adapter.
                        CustomSpinner_FactoryList customAdapter = new CustomSpinner_FactoryList(getApplicationContext(), FactoryLists);
                        mFac.setAdapter(customAdapter);
                        mFac.setSelection(0, false);
                        mFac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String fac = parent.getItemAtPosition(position).toString();
                                String[] items = fac.split("___");
                                if(items[0].trim().length() > 2){
                                    Select_FacInfor(items[0].trim());
                                    Save_Shared(items[0]);
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                    //-------------------------Update SYS_Language
                    JSONArray jsonArray2 = response.getJSONArray("SYS_Language");
                    // Loop through the array elements

                    if (jsonArray2.length() > 0) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            // Get current json object
                            JSONObject jsonObj = jsonArray2.getJSONObject(i);
                            if(jsonObj.getString("LanguageID").length() > 0){
                                App.myDatabase.QueryData("REPLACE INTO SYS_Language(ID," +
                                        "LanguageID ," +
                                        "AppCode," +
                                        "Remark) " +
                                        "VALUES("+
                                        jsonObj.getInt("ID")+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("LanguageID"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("AppCode"))+","+
                                        DatabaseUtils.sqlEscapeString(jsonObj.getString("Remark"))+
                                        ")");
                            }
                        }
                    }
                    App.Get_LG();
                    get_Translate();
                    // Saved only after all three arrays have been parsed. A JSONException on any
                    // of them skips this, and the next start downloads everything again.
                    Save_DB_Ver();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Err-------",error.toString());

            }
        });

        App.myRequestQueue.add(jsonObjectRequest);

    }
    //****************************************************************************************
    public void Select_FacInfor (String sCompany) {
        //******************************* Select Company *****************************************************
        Cursor cursor2 = App.myDatabase.GetData("SELECT * FROM FactoryList WHERE FactoryID="+DatabaseUtils.sqlEscapeString(sCompany));
        // Any row with this FactoryID overwrites the globals, and the last one wins. If there is
        // no row, the FAC_* values keep their previous contents. An LG of "EN" takes the EN
        // columns, and any other code takes the LC columns.
        while (cursor2.moveToNext()) {
            if (App.LG.equals("EN")) {
                App.FAC_FullName = cursor2.getString(cursor2.getColumnIndexOrThrow("EN_Name"));
                App.FAC_Logo = cursor2.getString(cursor2.getColumnIndexOrThrow("EN_Logo"));
            } else{
                App.FAC_FullName = cursor2.getString(cursor2.getColumnIndexOrThrow("LC_Name"));
                App.FAC_Logo = cursor2.getString(cursor2.getColumnIndexOrThrow("LC_Logo"));
            }
            App.FAC_Domain = cursor2.getString(cursor2.getColumnIndexOrThrow("Domain"));
            App.FAC_Avatar = cursor2.getString(cursor2.getColumnIndexOrThrow("Avatar"));
        }
        cursor2.close();
    }
    //*************************** Save in shared ******************************
    public void Save_Shared(String sCompany){
        // Writes the factory ID, the domain set by Select_FacInfor and App.DB_ver in one edit,
        // then opens LoginActivity with the ID as an extra. Because apply updates the in-memory
        // preferences at once, LoginActivity already reads the new values.
        Intent intent = new Intent(Welcome.this,LoginActivity.class);//Activity
        //Store FAC_Domain in share
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FactoryID_VS",sCompany);
        editor.putString("FAC_Domain_VS",App.FAC_Domain);
        editor.putString("DB_ver",App.DB_ver);
        editor.apply();
        intent.putExtra("FactoryID_VS",sCompany);
        startActivity(intent);
    }
    /**
     * Called only once a refresh has stored its tables, so a saved version always has matching
     * local data.
     */
    public void Save_DB_Ver(){
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("DB_ver",App.DB_ver);
        editor.apply();

    }
    public void Load_Shared(){
        sp = getSharedPreferences("myShare",MODE_PRIVATE);
        // Defaults to "0" when no version has been saved, so a server value such as "5" doesn't
        // match and forces a refresh.
        App.DB_ver = sp.getString("DB_ver","0");
        String sFAC_Domain = sp.getString("FAC_Domain_VS","");
        // With no saved factory domain, App.FAC_Domain falls back to the system domain.
        if (sFAC_Domain.equals("")) {
            App.FAC_Domain = getResources().getString(R.string.Sys_Domain);
        } else {
            App.FAC_Domain = sp.getString("FAC_Domain_VS","");
        }
        String FactoryID_VS = sp.getString("FactoryID_VS","");
        String LoginID_VS = sp.getString("LoginID_VS","");
        String Password_VS = sp.getString("Password_VS","");

        //**************************************** Auto_Login ****************************************
        if ((FactoryID_VS.length() > 2)  && (LoginID_VS.length() > 3) && (Password_VS.length() > 3)) {
            Select_FacInfor(FactoryID_VS);
            Intent intent = new Intent(Welcome.this,LoginActivity.class);//Activity
            intent.putExtra("FactoryID_VS",FactoryID_VS);
            startActivity(intent);
        } else {
            // After a logout with no usable saved credentials, nothing is written and the user
            // stays here to pick a factory.
            if (App.Action_txt.equals("LogOut")) {
            } else {
                String FacCode = getResources().getString(R.string.FacCode);
                //Store FAC_Domain in share

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("FAC_Domain_VS",App.FAC_Domain);
                editor.putString("FactoryID_VS",FacCode);
                editor.putString("LoginID_VS","Guest");
                editor.putString("Password_VS","f701398ea380adb213fcceb31f827813");
                editor.apply();
                Intent intent = new Intent(Welcome.this,LoginActivity.class);//Activity
                intent.putExtra("FactoryID_VS",FacCode);
                intent.putExtra("LoginID_VS","Guest");
                intent.putExtra("Password_VS","f701398ea380adb213fcceb31f827813");
                startActivity(intent);
            }

        }
    }

}
