/*
 * Holds process-wide state and helpers in static fields and methods, set up once when the Android
 * process starts. onCreate reads the saved database version, opens the SQLite helper, and creates
 * the Volley request queue and the notification channel. It then fills in the device name, the
 * Wi-Fi MAC text and the Firebase token. The static database and queue are null until onCreate has
 * run, so every static database helper depends on it. CurrentValues serves as a key-value table
 * written by Update_CurrentValues and read by getTranslate and Get_LG, and other classes read and
 * write the public static fields directly as shared settings.
 */
package com.crystal.care;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application {
    public static final String CHANNEL_1_ID = "channel1";
    public static int TT_badgeNumber = 0;
    public static int MAX_badgeNumber = 9;
    /**
     * Row positions the user has clicked, read by Adapter_HomeNews to style those rows as read;
     * they are list indexes, not item ids.
     */
    public static List<Integer> Rows_Clicked = new ArrayList<>();

    public static String FAC_Avatar ="https://portal.example/img/avatar.png";
    public static  String FAC_FullName ="EXAMPLE MANUFACTURING CO";
    public static String FAC_Logo = "https://portal.example/img/logo256.png";
    public static String myDeviceName = "";
    public static String myMAC = "";
    public static String mtoken = "";
    public static String FAC_Domain ="https://portal.example/webservice/";
    public static String mfeature = "0";
    public static DatabaseHelper myDatabase;
    public static RequestQueue myRequestQueue;
    public static String mText_Size="14";
    public static String FactoryID="";
    public static String LG = "EN";
    public static String Notifi_c="2";
    public static String DB_ver="0";
    public static String Public_User="";
    public static String my_Action="";
    public static String Action_txt="";
    public static String Ver_Name="VerName";
    public static String Active_Menu = "";
    SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so DB_ver is loaded from preferences before anything else in onCreate.
        DB_Version();
        myDatabase = new DatabaseHelper(getApplicationContext(), "CARE.sqlite", null, 1);
        myRequestQueue = Volley.newRequestQueue(getApplicationContext());
        createNotificationChannels();
        myDeviceName=Build.MODEL;
        // Example: a model "Pixel 3_XL" becomes "Pixel3_XL" and then "Pixel3.XL".
        myDeviceName = myDeviceName.trim().replace(" ","");
        myDeviceName = myDeviceName.trim().replace("_",".");
        Get_MAC();
        // Any exception from the Firebase call sets mtoken to "Notoken".
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != "") {
                mtoken = FirebaseInstanceId.getInstance().getToken();
            } else {
                mtoken = "Notoken";
            }
        } catch (Exception ex) {
            mtoken = "Notoken";
        }
    }
    /**
     * Every statement uses IF NOT EXISTS, so calling this again on an existing database leaves the
     * tables and their rows as they are.
     */
    public static void Update_DB(Context context){
        String createTable_FactoryList = "CREATE TABLE IF NOT EXISTS FactoryList("
                + "ID INTEGER,FactoryID varchar(10) PRIMARY KEY,LC_Name TEXT "
                + ",EN_Name TEXT,LC_Logo TEXT,EN_Logo TEXT,Domain TEXT,Avatar TEXT,Act varchar(1))";
        myDatabase.QueryData(createTable_FactoryList);
        String createTable_CurrentValues = "CREATE TABLE IF NOT EXISTS CurrentValues("
                + "NameID varchar(50) PRIMARY KEY,txt_Values TEXT)";
        myDatabase.QueryData(createTable_CurrentValues);
        String createTable_SYS_Language = "CREATE TABLE IF NOT EXISTS SYS_Language("
                + "ID INTEGER,LanguageID varchar(10) PRIMARY KEY,AppCode varchar(50),Remark TEXT)";
        myDatabase.QueryData(createTable_SYS_Language);
        myDatabase.QueryData("CREATE TABLE IF NOT EXISTS IMG_List("
                + "ID INTEGER PRIMARY KEY,txt_class TEXT,txt_Year TEXT,txt_Month TEXT,image_Rec BLOB)");
    }
    public static void Update_CurrentValues(String NameID,String txt_values) {
        // REPLACE INTO on the primary key NameID acts as an upsert, overwriting any existing row
        // for that key. Single quotes are doubled so a value like O'Neil is stored as written, and
        // a null argument becomes the text "null" through String.valueOf.
        String sql_insert = "REPLACE INTO CurrentValues(NameID,txt_Values) VALUES('"+ String.valueOf(NameID).replace("'", "''") +"','"+ String.valueOf(txt_values).replace("'", "''") +"')";
        myDatabase.QueryData(sql_insert);
    }
    public static void Remove_CurrentValues(String NameID) {
        String sql_insert = "DELETE from CurrentValues WHERE NameID='"+ String.valueOf(NameID).replace("'", "''") +"'";
        myDatabase.QueryData(sql_insert);
    }
    public static void Del_Table(String TableName) {
        // Removes every row but keeps the table; TableName goes into the SQL as given.
        String sql_insert = "DELETE from "+ TableName;
        myDatabase.QueryData(sql_insert);
    }
    public static Adapter Convert_Table_2_Adapter(String TableName,String ColumnName,Context context) {
        List<String> expenseCategory = new ArrayList<>();
        // GROUP BY on the column yields one row per distinct value, so the adapter lists each
        // value once. The table and column names go into the SQL as given and must be plain
        // identifiers.
        Cursor mCursor_data = myDatabase.GetData("SELECT "+ ColumnName +" FROM "+ TableName +" GROUP BY "+ ColumnName);
        while (mCursor_data.moveToNext()) {
            expenseCategory.add(mCursor_data.getString(0));
        }
        mCursor_data.close();
        ArrayAdapter<String> dataAdapter =  new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, expenseCategory);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        return dataAdapter;
    }
    public static SpinnerAdapter Convert_Table_2_Adapter_adv(String TableName,String ColumnName,String WColumnName,
                                                      String WColumnValue,String OColumnName,
                                                      Context context) {
        List<String> expenseCategory = new ArrayList<>();
        // Only WColumnValue is quoted and has its quotes doubled. Because the test is LIKE, % and
        // _ in it act as wildcards, so "A%" matches every value starting with A.
        String sql_order = "SELECT "+ ColumnName +" FROM "+ TableName +" WHERE " + WColumnName + " like '" + String.valueOf(WColumnValue).replace("'", "''")+"' GROUP BY "+ ColumnName + " ORDER BY "+ OColumnName;
        Cursor mCursor_data = myDatabase.GetData(sql_order);
        while (mCursor_data.moveToNext()) {
            expenseCategory.add(mCursor_data.getString(0));
        }
        mCursor_data.close();
        ArrayAdapter<String> dataAdapter =  new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, expenseCategory);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        return dataAdapter;
    }
    /**
     * Returns the index of the first item whose text equals vSelected ignoring case, and selects
     * it. If nothing matches, vSelected is null or the spinner is empty, it returns 0 and leaves
     * the selection unchanged, which a caller cannot tell apart from a match at index 0.
     */
    public static int Set_Selected_for_Spinner(Spinner vSpinner,String vSelected) {
        int selected_id =0;
        if (vSpinner.getCount() > 0) {
            try {
                if(vSelected != null){
                    for (int i = 0; i < vSpinner.getCount(); i++) {
                        if (vSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(vSelected)) {
                            vSpinner.setSelection(i);
                            return i;
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        return selected_id;
    }
    public static String getTranslate(String NameID,Context context) {
        String ret_txt="";
        // NameID is the primary key, so at most one row matches; with none the result stays "".
        Cursor mCursor_data = myDatabase.GetData("SELECT txt_Values FROM CurrentValues WHERE NameID='"+ String.valueOf(NameID).replace("'", "''") +"'");
        while (mCursor_data.moveToNext()) {
            ret_txt = mCursor_data.getString(0);
        }
        mCursor_data.close();
        return ret_txt;
    }
    public static String escapeString(String value) {
        return value.replace("'", "''").replace("\\", "\\\\");
    }
    public static void Get_LG(){
        // The language is chosen in this order: a stored "LG" value in CurrentValues, then the
        // SYS_Language AppCode whose LanguageID equals the system locale's language code, such as
        // "en" or "fr", and finally "EN" when both are empty.
        String currentLocale = Resources.getSystem().getConfiguration().locale.getLanguage();
        String ret_txt="";
        Cursor mCursor_data = myDatabase.GetData("SELECT txt_Values FROM CurrentValues WHERE NameID='LG'");
        while (mCursor_data.moveToNext()) {
            ret_txt = mCursor_data.getString(0);
        }
        mCursor_data.close();
        if("".equals(ret_txt)){
            mCursor_data = myDatabase.GetData("SELECT AppCode FROM SYS_Language WHERE LanguageID='"+ currentLocale +"'");
            while (mCursor_data.moveToNext()) {
                ret_txt = mCursor_data.getString(0);
            }
            mCursor_data.close();
        }
        if(!"".equals(ret_txt)){LG=ret_txt;}else{LG="EN";}
    }
    private void Get_MAC(){
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiMan.getConnectionInfo();
        myMAC = getMacAddr();
    }
    /**
     * Scans the interfaces for one named wlan0 and formats its hardware address as lowercase hex
     * bytes joined by colons. Each byte is masked with 0xFF so 0xAB prints as "ab" rather than a
     * negative number, and toHexString adds no leading zero, so 0x05 prints as "5". Returns ""
     * when there is no wlan0, it has no address, or any exception occurs.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    return "";
                StringBuilder resStringBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    resStringBuilder.append(
                            Integer.toHexString(b & 0xFF) + ":"
                    );
                }
                // Drops the colon appended after the last byte.
                if (resStringBuilder.length() > 0) {
                    resStringBuilder.deleteCharAt(resStringBuilder.length() - 1);
                }
                return resStringBuilder.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }
    private void createNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26), so on older versions no
        // channel is created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_1_ID,
                    "Channel 1",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel1.setDescription("CARE Notification");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannels(Collections.singletonList(channel1));
        }
    }
    public void DB_Version (){
        // The same "myShare" preferences file holds the login values that ChangePasss_Dialog
        // writes and reads.
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        DB_ver = sp.getString("DB_ver", "0");
    }
}
