/*
 * Shows the signed-in user's notifications as a list loaded in pages of JSON through Volley or,
 * when started with a Noti_id extra, forwards straight to a survey or news detail screen.
 * Load_Item starts page 1 through getJsonArray, which fills the shared item list and sets the
 * adapter and click handling. Scrolling to the end adds a footer and, through Add_Item, asks
 * getMoreData for the next page. The fields isLoading, Page_N, total_rows and old_Last_rows are
 * shared by these callbacks and gate paging between requests. Pull-to-refresh reruns Load_Item,
 * and local broadcasts raise a badge counter in the menu.
 */
package com.crystal.care;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_List extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "Notification_List  :";
    private ListView NewsList;
    /**
     * Rows loaded so far as counted by the response handlers; Add_Item asks for another page only
     * when the last visible position reaches total_rows - 1.
     */
    private int total_rows =0;//total_rows
    /**
     * List count, footer included, at the moment the last page request began; onScroll clears
     * isLoading once the count passes this by more than 3.
     */
    private int old_Last_rows = 0;//last_row
    /**
     * While true the scroll listener starts no new page; getMoreData's handler clears it after a
     * non-empty page, and Page_Failed and the onScroll count check also clear it.
     */
    public boolean isLoading = false;
    public String mLoginID, mFactoryID;
    /**
     * Page number sent inside the Code_G parameter; reset to 1 by Load_Item, raised by Add_Item
     * and lowered again by Page_Failed.
     */
    public int Page_N =1;
    /**
     * Loading footer, added at the list end while a next page is fetched and removed when it
     * arrives or fails.
     */
    private View ftView;
    private SwipeRefreshLayout swipe;
    private Menu top_menu;
    SharedPreferences sp;
    MenuItem  menuItem_r;
    ImageView badgeImg;
    NotificationCounter notificationCounter;
    Random random = new Random();
    /**
     * Drawn once per activity instance in the range 0 to 99, so every request from this screen
     * carries the same value.
     */
    String randomNumber = String.valueOf(random.nextInt(100));
    /**
     * Rows behind the list: getJsonArray appends to it, the adapters here are built over it, and
     * item clicks index into it by position.
     */
    ArrayList<Feature_NotificationList> item = new ArrayList<Feature_NotificationList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Handler handler = new Handler();
        Page_N =1;//first_page
        setTitle(App.getTranslate("Menu_NotificationList_"+App.LG,getApplicationContext()));
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so it can be handed to addFooterView later.
        ftView = inflater.inflate(R.layout.footer_view, null);
        setContentView(R.layout.activity_notification__list);
        // Load_Shared may call finish, but onCreate still carries on through Load_Info and init
        // afterwards.
        Load_Shared();
        Load_Info();
        init();
        // The badge view is looked up after 300 ms and only used if found; if it is missing then,
        // notificationCounter stays null and neither this block nor onResume registers the
        // receiver.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (findViewById(R.id.badge_counter) != null) {
                    badgeImg = findViewById(R.id.bade_image);
                    badgeImg.setImageResource(R.drawable.ic_notifications_active);
                    notificationCounter = new NotificationCounter(findViewById(R.id.badge_counter));//receiver_notification
                    notificationCounter.increaseNumber();

                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));

                }

            }
        },300);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Again after a pause; the first time, onCreate registers once the badge is there.
        if (notificationCounter != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    //Receive Notification
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Builds a fresh counter over the current badge view for each broadcast, replacing the
          // field, then increases it.
          notificationCounter = new NotificationCounter(findViewById(R.id.badge_counter));//receiver_notification
          notificationCounter.increaseNumber();

        }
    };
    public void Load_Shared(){
        //---------get Data sharedPreferences--------//
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        String Login_Name = sp.getString("LoginID_VS", "");
        String Login_Password = sp.getString("Password_VS", "");
        String Fac_ID_SH = sp.getString("FactoryID_VS", "");
        // ---- check if should log out ---//
        if ((Login_Name.length() <= 0) || (Login_Password.length() <= 5) || (Fac_ID_SH.length() <= 2)) {
            Toast.makeText(Notification_List.this,"LOG OUT",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Notification_List.this, Welcome.class));
            finish();
        }

    }

    public void Load_Info(){
        //---------get Data sharedPreferences--------//
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        // Both values are joined into the Code_G parameter of every list request.
        mLoginID = sp.getString("LoginID_VS", "");
        mFactoryID = sp.getString("FactoryID_VS", "");


    }

    public void init(){

        Bundle extras = getIntent().getExtras();
        // With a Noti_id extra the screen forwards by the feature extra ("4" to Survey_Detail,
        // anything else to News_Detail); the list, scroll paging and refresh are then never set
        // up, and this activity stays open underneath.
        if (extras == null || extras.getString("Noti_id")==null) {
            NewsList = findViewById(R.id.lvNotificationList);
            Load_Item();
            NewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Re-enables paging once the list has grown more than 3 rows past the count
                    // saved at the last request; after Load_Item sets old_Last_rows to 1, a first
                    // page of 5 or more rows clears the flag on the next scroll.
                    if(NewsList.getCount()> (old_Last_rows+3)){
                        isLoading = false; //loading_false
                    }
                    if (isLoading) { // when loading
                        // this is for 2 sec
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
                    }
                    else {
                        try {
                            // Fires only when the last row or footer is on screen and the last
                            // visible position is above 4, so a list of 5 rows or fewer never asks
                            // for more.
                            if ((view.getLastVisiblePosition() >= NewsList.getCount() - 1)
                                    && (isLoading == false)) {
                                if(view.getLastVisiblePosition()>4){
                                    isLoading  = true;
                                    //*add loading view
                                    NewsList.addFooterView(ftView, null, false);
                                    // Saved after the footer is added, so it counts the footer
                                    // too; for example 10 rows plus the footer gives 11.
                                    old_Last_rows = NewsList.getCount();
                                    // After 2 s, Add_Item gets the last visible position at that
                                    // moment and compares it with total_rows.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Adding the new result in list view
                                            Add_Item(view.getLastVisiblePosition());
                                        }
                                    }, 2000);

                                }

                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Scroll-----" + e.toString());
                        }
                    }
                }
            });

            //Refreshing part
            swipe = findViewById(R.id.swieplayout_notification);
            swipe.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.GREEN);
            swipe.setDistanceToTriggerSync(100);// How much you have pulled down then it will be refresh
            swipe.setSize(SwipeRefreshLayout.LARGE);
            swipe.setOnRefreshListener(this);
        }else if(extras.getString("feature").equals("4")){
            Intent i = new Intent(getBaseContext(), Survey_Detail.class);
            i.putExtra("id",extras.getString("Noti_id"));
            i.putExtra("feature",extras.getString("feature"));
            startActivity(i);
        } else {
            Intent i = new Intent(getBaseContext(), News_Detail.class);
            i.putExtra("id",extras.getString("Noti_id"));
            i.putExtra("feature",extras.getString("feature"));
            startActivity(i);
        }


    }

//--------load listview by newest feature------//
    private void Load_Item() {
        // Blocks scroll paging until the first page has arrived and the onScroll count check
        // clears the flag.
        isLoading  = true;//initial
        Page_N = 1;//first_Page
        // With 1 here, the onScroll check clears isLoading once the list holds more than 4 rows.
        old_Last_rows = 1;//initial
        // Emptied before the request so a refresh starts over; getJsonArray then refills it and
        // resets total_rows from its size.
        item.clear();
        //set Data in list view from url
        getJsonArray(App.FAC_Domain+"feature_NotificationList.php?Code_G="+Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+App.mfeature+Func_All.getMd5Hash(App.mfeature)+Func_All.getMd5Hash(randomNumber)+"_"+mLoginID+"_"+mFactoryID+"_"+App.Public_User+"_"+Page_N+"_Android&token="+ FirebaseInstanceId.getInstance().getToken(),this,NewsList);
    }


//-----------loading by scroll feature-----------//
    private void Add_Item(final int p) {
        isLoading  = true;//keep loading until it is finished
        // Only asks for more when p reaches the last loaded row: with total_rows 10, a p of 9 or
        // 10 (the footer) raises Page_N to 2 and fetches, while a p of 8 asks for nothing.
        if( p >=total_rows-1){
            Page_N++;
            // Same request as Load_Item but with the raised page number inside Code_G; the
            // Firebase instance token goes in its own token parameter.
            getMoreData(App.FAC_Domain+"feature_NotificationList.php?Code_G="+Func_All.getMd5Hash(getResources().getString(R.string.FacCode))+App.mfeature+Func_All.getMd5Hash(App.mfeature)+Func_All.getMd5Hash(randomNumber)+"_"+mLoginID+"_"+mFactoryID+"_"+App.Public_User+"_"+Page_N+"_Android&token="+ FirebaseInstanceId.getInstance().getToken(),this);
        }
    }


    // A failed next page: the footer goes and the page is asked for again at the next scroll
    // to the end.
    private void Page_Failed() {
        Page_N--;
        NewsList.removeFooterView(ftView);
        isLoading = false;
    }

//-----------get more item base on JsonArray-----//
    public void getMoreData( String url, final Context context) {
        // Collects only this response's rows, kept apart from the shared item list.
        final ArrayList<Feature_NotificationList> items = new ArrayList<Feature_NotificationList>();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing feature array or any missing key throws JSONException, which drops
                    // the whole page through Page_Failed.
                    JSONArray jsonarray = response.getJSONArray("feature");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        Feature_NotificationList items_val = new Feature_NotificationList();
                        items_val.setFeature_id(jsonobject.getString("Notification_ID"));
                        items_val.setFeature_feature(jsonobject.getString("feature"));
                        items_val.setFeature_News_Category(jsonobject.getString("News_Category"));
                        items_val.setFeature_News_Title(jsonobject.getString("News_Title"));
                        items_val.setFeature_Fac(jsonobject.getString("Factory"));
                        items_val.setFeature_News_Body(jsonobject.getString("News_Body"));
                        items_val.setFeature_News_MoreData(jsonobject.getString("MoreData"));
                        items_val.setFeature_News_Author(jsonobject.getString("News_Author"));
                        items_val.setFeature_News_Read_N(jsonobject.getString("Read_N"));
                        items_val.setFeature_News_img(jsonobject.getString("News_img"));

                        items.add(items_val);
                    }

                    //set adapter
                    Adapter_NotificationList versionAdapter = new Adapter_NotificationList(context,item);
                    versionAdapter.addListItemToAdapter(items);
                    versionAdapter.notifyDataSetChanged();
                    NewsList.deferNotifyDataSetChanged();
                    NewsList.removeFooterView(ftView);
                    NewsList.requestLayout();

                    // State changes 3 s later: a non-empty page adds its size to total_rows (10 +
                    // 10 = 20) and clears isLoading, while an empty one keeps isLoading set and
                    // puts total_rows at 100000, so Add_Item's p >= 99999 test fails until a
                    // refresh resets total_rows in getJsonArray.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(items.size()>0) {
                                isLoading = false;//loading finished
                                total_rows = total_rows+items.size();//calculate total_rows
                            }else{
                                isLoading  = true;//prevent loading duplicate
                                total_rows  = 100000;//prevent repeat api request
                            }

                        }
                    }, 3000);

                } catch (JSONException e) {

                    e.printStackTrace();
                    Page_Failed();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures take the same path as an unparsable response.
                Page_Failed();
            }
        });

        // The queue runs the request; the listeners above are called back later, after this method
        // has returned.
        App.myRequestQueue.add(jsonObjectRequest);


    }

//get json array object" from web server
    public void getJsonArray( String url, final Context context, final ListView listView) {

        // Parses the first page into item, then sets a new adapter and item click handling on
        // listView; nothing here clears isLoading, which is left to the onScroll count check.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonarray = response.getJSONArray("feature");
                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        Feature_NotificationList items = new Feature_NotificationList();
                        items.setFeature_id(jsonobject.getString("Notification_ID"));
                        items.setFeature_feature(jsonobject.getString("feature"));
                        items.setFeature_News_Category(jsonobject.getString("News_Category"));
                        items.setFeature_News_Title(jsonobject.getString("News_Title"));
                        items.setFeature_Fac(jsonobject.getString("Factory"));
                        items.setFeature_News_Body(jsonobject.getString("News_Body"));
                        items.setFeature_News_MoreData(jsonobject.getString("MoreData"));
                        items.setFeature_News_Author(jsonobject.getString("News_Author"));
                        items.setFeature_News_Read_N(jsonobject.getString("Read_N"));
                        items.setFeature_News_img(jsonobject.getString("News_img"));

                        item.add(items);
                    }
                    // total_rows starts from the full list size, which Add_Item and getMoreData
                    // build on.
                    total_rows  = item.size();//total_rows_old_adapter
                    //set adapter
                    Adapter_NotificationList versionAdapter = new Adapter_NotificationList(context,item);
                    listView.setAdapter(versionAdapter);
                    versionAdapter.notifyDataSetChanged();
                    total_rows  = item.size();//total_rows
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Rows whose feature is "4" open Survey_Detail with id and feature;
                            // all others open NotificationActivity with title, body, id, feature
                            // as ms_zone, factory and more-data fields.
                            if(item.get(position).getFeature_feature().equals("4")){
                                Intent i = new Intent(context, Survey_Detail.class);
                                i.putExtra("id",item.get(position).getFeature_id());
                                i.putExtra("feature",item.get(position).getFeature_feature());
                                context.startActivities(new Intent[]{i});
                            }else {
                                Intent i = new Intent(context, NotificationActivity.class);
                                i.putExtra("ms_title", item.get(position).getFeature_News_Title());
                                i.putExtra("ms_body", item.get(position).getFeature_News_Body());
                                i.putExtra("ms_id", item.get(position).getFeature_id());
                                i.putExtra("ms_zone", item.get(position).getFeature_feature());
                                i.putExtra("ms_fac", item.get(position).getFeature_Fac());
                                i.putExtra("ms_moredata", item.get(position).getFeature_News_MoreData());
                                context.startActivities(new Intent[]{i});
                            }

                        }
                    });


                } catch (JSONException e) {

                    // Rows parsed before the failing one stay in item, while the adapter and click
                    // setup are skipped.
                    e.printStackTrace();

                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast.
                Toast.makeText(context, "Send Error!", Toast.LENGTH_LONG).show();
            }
        });

        App.myRequestQueue.add(jsonObjectRequest);

    }



    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        top_menu = menu;
        menuItem_r = menu.findItem(R.id.menuitem_Notification);
        // Shows the notification_badge layout in place of the plain menu item.
        menuItem_r.setActionView(R.layout.notification_badge);
        return true;
    }

    @Override
    public void onRefresh() {
        // Waits 1 s, with ticks every 500 ms that do nothing, before hiding the spinner and
        // reloading page 1 through Load_Item.
        new CountDownTimer(1000, 500) {
            @Override
            public void onFinish() {
                swipe.setRefreshing(false);
                Load_Item();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }



}
