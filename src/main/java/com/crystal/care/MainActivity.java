package com.crystal.care;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MainActivity";

    public View ftView;
    Dialog dialog;
    FrameLayout mfLayout;
    ImageButton mbt_back;
    private WebView mWebView;
    private TextView mFullName;
    ImageView mAvatar;
    SharedPreferences sp;
    public String mLoginID;
    public String mFactoryID;
    public int mText_Size;
    private MenuView.ItemView mn_News;
    FrameLayout rLayout;
    Handler handler = new Handler();


    public String UnRead_News = "0";
    public String UnRead_Announcement = "0";
    public String UnRead_Training = "0";
    public String UnRead_Recruitment = "0";
    public String UnRead_Survey = "0";


    Random random;
    String randomNumber = String.valueOf((random = new Random()).nextInt(100));

    public ListView NewsList;
    public boolean isLoading = false;
    public int Page_N = 1;

    ArrayList<Feature_HomeNews> item = new ArrayList<>();


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            notificationCounter = new NotificationCounter(findViewById(R.id.badge_counter));
            notificationCounter.increaseNumber();

            NotificationCustomDialog obj = new NotificationCustomDialog();
            Bundle b = new Bundle();
            b.putString("ms_title", intent.getStringExtra("ms_title"));
            b.putString("ms_body", intent.getStringExtra("ms_body"));
            b.putString("ms_id", intent.getStringExtra("ms_id"));
            b.putString("ms_zone", intent.getStringExtra("ms_zone"));
            b.putString("ms_moredata", intent.getStringExtra("ms_moredata"));

            obj.setArguments(b);
            obj.show(getSupportFragmentManager(), "Change Password dialog");
            obj.setCancelable(false);
        }
    };
    TextView badgeCounter;
    private Menu top_menu;
    ImageView badgeImg;
    MenuItem menuItem_r;
    NotificationCounter notificationCounter;
    private SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.Rows_Clicked.clear();


        Load_Shared();
        Page_N = 1;

        LayoutInflater ltInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ftView = ltInflater.inflate(R.layout.footer_view, null);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        int delay = 300; // LatencyTime
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ((findViewById(R.id.badge_counter) != null)) {
                    badgeImg = findViewById(R.id.bade_image);
                    badgeImg.setImageResource(R.drawable.ic_notifications_none);
                    notificationCounter = new NotificationCounter(findViewById(R.id.badge_counter));
                    notificationCounter.increaseNumber();
                }
            }
        }, delay);


    }


    @Override
    protected void onResume() {

        super.onResume();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mReceiver, new IntentFilter(FCMMessagingService.ACTION_CRYSTALCARE));

        // The first resume comes before Load_Info; Load_Item then asks for the counts itself.
        if (!App.Public_User.equals("G") && mLoginID != null) {
            getUnRead();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }


    // Turns an unread count into a circled-digit suffix for the menu titles
    private String change_Unread(String mss) {
        int xRead_N = -1;
        switch (mss) {
            case "0":
                xRead_N = 0;
                break;
            case "1":
                xRead_N = 1;
                break;
            case "2":
                xRead_N = 2;
                break;
            case "3":
                xRead_N = 3;
                break;
            case "4":
                xRead_N = 4;
                break;
            case "5":
                xRead_N = 5;
                break;
            default:
                xRead_N = -1;
                break;
        }
        switch (xRead_N) {
            case 0:
                mss = "   ";
                break;
            case 1:
                mss = "   \u2780";
                break;
            case 2:
                mss = "   \u2781";
                break;
            case 3:
                mss = "   \u2782";
                break;
            case 4:
                mss = "   \u2783";
                break;
            case 5:
                mss = "   \u2784";
                break;
            default:
                mss = "   \u2784+";
                break;
        }
        return mss;
    }


    private void updateTitleMenu(Menu menu) {
        Log.e("updateTitleMenu", "menu=" + menu.toString());
        if (top_menu == null) {
            return;
        }


        MenuItem nav_news = menu.findItem(R.id.News);
        SpannableString News = new SpannableString(App.getTranslate("Menu_News_" + App.LG, getApplicationContext()) + change_Unread(UnRead_News));
        News.setSpan(new ForegroundColorSpan(Color.RED), News.length() - 2, News.length(), 0);
        nav_news.setTitle(News);


        MenuItem nav_Training = menu.findItem(R.id.Training);
        SpannableString Traning = new SpannableString(App.getTranslate("Menu_Training_" + App.LG, getApplicationContext()) + change_Unread(UnRead_Training));
        Traning.setSpan(new ForegroundColorSpan(Color.RED), Traning.length() - 2, Traning.length(), 0);
        nav_Training.setTitle(Traning);

        MenuItem nav_announcement = menu.findItem(R.id.announcement);
        SpannableString Announcement = new SpannableString(App.getTranslate("Menu_Announcement_" + App.LG, getApplicationContext()) + change_Unread(UnRead_Announcement));
        Announcement.setSpan(new ForegroundColorSpan(Color.RED), Announcement.length() - 2, Announcement.length(), 0);
        nav_announcement.setTitle(Announcement);

        MenuItem nav_survey = menu.findItem(R.id.nav_survey);
        SpannableString Survey = new SpannableString(App.getTranslate("Menu_Survey_" + App.LG, getApplicationContext()) + change_Unread(UnRead_Survey));
        Survey.setSpan(new ForegroundColorSpan(Color.RED), Survey.length() - 2, Survey.length(), 0);
        nav_survey.setTitle(Survey);


        MenuItem nav_recruitment = menu.findItem(R.id.Recruitment);
        SpannableString Recruitment = new SpannableString(App.getTranslate("Menu_Recruitment_" + App.LG, getApplicationContext()) + change_Unread(UnRead_Recruitment));
        Recruitment.setSpan(new ForegroundColorSpan(Color.RED), Recruitment.length() - 2, Recruitment.length(), 0);
        nav_recruitment.setTitle(Recruitment);

        MenuItem nav_payslip = menu.findItem(R.id.nav_payslip);
        nav_payslip.setTitle(App.getTranslate("Menu_Payslip_" + App.LG, getApplicationContext()));

        MenuItem nav_setting = menu.findItem(R.id.nav_setting);
        nav_setting.setTitle(App.getTranslate("Menu_Setting_" + App.LG, getApplicationContext()));

        MenuItem nav_oas = menu.findItem(R.id.nav_oas);
        nav_oas.setTitle(App.getTranslate("Menu_oas_" + App.LG, getApplicationContext()));

        MenuItem nav_feedback = menu.findItem(R.id.nav_feedback);
        nav_feedback.setTitle(App.getTranslate("Menu_Feedback_" + App.LG, getApplicationContext()));



        MenuItem nav_logout = menu.findItem(R.id.nav_logout);


        MenuItem nav_AboutUs = menu.findItem(R.id.nav_about_us);
        nav_AboutUs.setTitle(App.getTranslate("AboutUs" + "_" + App.LG, getApplicationContext()));

        if (App.Public_User.equals("G")) {
            nav_logout.setTitle(App.getTranslate("SignIN" + "_" + App.LG, getApplicationContext()));
            nav_Training.setVisible(false);
            nav_announcement.setVisible(false);
            nav_survey.setVisible(false);
            nav_payslip.setVisible(false);
            nav_oas.setVisible(false);
            nav_feedback.setVisible(false);


        }


    }


    public void getUnRead() {

        String URL = App.FAC_Domain + "UnRead_Summary.php?Code_G=" +
                Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + mLoginID + Func_All.getMd5Hash(mLoginID) + Func_All.getMd5Hash(randomNumber) + "_" + mFactoryID + "_Android" + "&token=" + FirebaseInstanceId.getInstance().getToken();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, URL, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() > 0) {
                            int i;
                            for (i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject control = response.getJSONObject(i);
                                    UnRead_News = control.getString("News_N");
                                    UnRead_Recruitment = control.getString("Recruitment_N");
                                    UnRead_Training = control.getString("Training_N");
                                    UnRead_Announcement = control.getString("Announcement_N");
                                    UnRead_Survey = control.getString("Survey_N");
                                    App.TT_badgeNumber = Integer.parseInt(control.getString("TT_badge"));

                                    int Current_Version = 69;
                                    int Store_Version = Integer.parseInt(control.getString("Android_v"));
                                    if (Current_Version < Store_Version) {
                                        NoticeDialogFragment dialog = new NoticeDialogFragment();
                                        dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
                                    }


                                    notificationCounter = new NotificationCounter(findViewById(R.id.badge_counter));
                                    notificationCounter.increaseNumber();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        App.myRequestQueue.add(jsonArrayRequest);

    }

    public void Load_Info() {
        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);
        mLoginID = sp.getString("LoginID_VS", "");
        mFactoryID = sp.getString("FactoryID_VS", "");
        mText_Size = sp.getInt("Text_Size", 14);

        mFullName = findViewById(R.id.tv_Name);
        mFullName.setText(sp.getString("FullName_VS", ""));


        mAvatar = findViewById(R.id.imageView_Avatar);
        if (App.FAC_Avatar.trim().length() > 5) {
            Picasso.get().load(App.FAC_Avatar).into(mAvatar);
        }
    }


    public void init() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.getString("Noti_id") != null) {

            if (bundle.getString("feature").equals("4")) {
                Intent Intent_main = new Intent(getBaseContext(), Survey_Detail.class);
                Intent_main.putExtra("id", bundle.getString("Noti_id"));
                Intent_main.putExtra("feature", bundle.getString("feature"));
                startActivity(Intent_main);

            } else {
                Intent Intent_main = new Intent(getBaseContext(), News_Detail.class);
                Intent_main.putExtra("id", bundle.getString("Noti_id"));
                Intent_main.putExtra("feature", bundle.getString("feature"));
                startActivity(Intent_main);
            }


        } else {
            this.NewsList = findViewById(R.id.lvDanhSach);
            Load_Item();
            this.NewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (NewsList.getCount() > old_Last_rows + 3) {
                        isLoading = false;
                    }

                    if (isLoading) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
                    } else {
                        try {
                            if ((view.getLastVisiblePosition() >= NewsList.getCount() - 1) && !isLoading && view.getLastVisiblePosition() > 4) {
                                isLoading = true;
                                NewsList.addFooterView(ftView, null, false);
                                old_Last_rows = NewsList.getCount();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Add_Item(view.getLastVisiblePosition());
                                    }
                                }, 2000);
                            }
                        } catch (Exception exx) {
                            Log.d(TAG, "Scroll-----" + exx.toString());
                        }
                    }


                }

            });


            swipe = findViewById(R.id.swieplayout);
            swipe.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.GREEN);
            swipe.setDistanceToTriggerSync(100);
            swipe.setSize(0);
            swipe.setOnRefreshListener(this);


        }

    }


    private void Load_Item() {

        setTitle(App.Active_Menu);

        isLoading = true;
        Page_N = 1;
        old_Last_rows = 1;

        item.clear();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getUnRead();
            }
        });
        thread.start();

        String URL = App.FAC_Domain + "feature_homepage.php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + App.mfeature + Func_All.getMd5Hash(App.mfeature) + Func_All.getMd5Hash(randomNumber) +
                "_" + mLoginID + "_" + mFactoryID + "_" + App.Public_User + "_" + Page_N;
        getJsonArray(URL, this, NewsList);

        final NavigationView navigationView = findViewById(R.id.nav_view);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateTitleMenu(navigationView.getMenu());
                isLoading = false;

            }
        }, 1000);

    }

    private int total_rows = 0;
    private int old_Last_rows = 0;

    private void Add_Item(int Last_Items) {
        isLoading = true;

        if (Last_Items >= total_rows - 1) {
            Page_N = Page_N + 1;

            String URL = App.FAC_Domain + "feature_homepage.php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + App.mfeature + Func_All.getMd5Hash(App.mfeature) + Func_All.getMd5Hash(randomNumber) +
                    "_" + mLoginID + "_" + mFactoryID + "_" + App.Public_User + "_" + Page_N;

            Context c = this;
            getMoreData(URL, c);
        }

    }


    // A failed next page: the footer goes and the page is asked for again at the next scroll
    // to the end.
    private void Page_Failed() {
        Page_N = Page_N - 1;
        NewsList.removeFooterView(ftView);
        isLoading = false;
    }

    public void getMoreData(String URL, final Context c) {
        final ArrayList<Feature_HomeNews> items = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, URL, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray jsonArray;

                        try {
                            jsonArray = response.getJSONArray("feature");
                            int i;
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Feature_HomeNews feature = new Feature_HomeNews();

                                feature.setFeature_id(jsonObject.getString("ID"));
                                feature.setFeature_feature(jsonObject.getString("feature"));
                                feature.setFeature_News_Category(jsonObject.getString("News_Category"));
                                feature.setFeature_News_Title(jsonObject.getString("News_Title"));
                                feature.setFeature_News_Author(jsonObject.getString("News_Author"));
                                feature.setFeature_News_Read_N(jsonObject.getString("Read_N"));
                                feature.setFeature_News_img(jsonObject.getString("News_img"));
                                items.add(feature);
                            }
                            Adapter_HomeNews adap = new Adapter_HomeNews(c, item);
                            adap.addListItemToAdapter(items);
                            adap.notifyDataSetChanged();
                            NewsList.deferNotifyDataSetChanged();
                            NewsList.removeFooterView(ftView);
                            NewsList.requestLayout();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (items.size() > 0) {
                                        isLoading = false;
                                        total_rows = total_rows + items.size();
                                    } else {
                                        isLoading = true;
                                        total_rows = 100000;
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
                Page_Failed();
            }
        });

        App.myRequestQueue.add(jsonObjectRequest);
    }


    public void getJsonArray(String url, Context c, ListView lstView) {
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(com.android.volley.Request.Method.GET, url, (String) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONArray jsonArray;
                                try {
                                    jsonArray = response.getJSONArray("feature");
                                    int i;
                                    for (i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Feature_HomeNews feature = new Feature_HomeNews();

                                        feature.setFeature_id(jsonObject.getString("ID"));
                                        feature.setFeature_feature(jsonObject.getString("feature"));
                                        feature.setFeature_News_Category(jsonObject.getString("News_Category"));
                                        feature.setFeature_News_Title(jsonObject.getString("News_Title"));
                                        feature.setFeature_News_Author(jsonObject.getString("News_Author"));
                                        feature.setFeature_News_Read_N(jsonObject.getString("Read_N"));
                                        feature.setFeature_News_img(jsonObject.getString("News_img"));
                                        item.add(feature);

                                    }

                                    total_rows = item.size();


                                    Adapter_HomeNews adapter = new Adapter_HomeNews(c, item);
                                    lstView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    total_rows = item.size();

                                    lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            App.Rows_Clicked.add(position);
                                            adapter.notifyDataSetChanged();
                                            SetTitle(item.get(position).getFeature_feature());

                                            if (item.get(position).getFeature_feature().equals("4")) {
                                                Rows_Click(item.get(position).getFeature_id(), item.get(position).getFeature_feature());
                                            } else {
                                                Rows_Click(item.get(position).getFeature_id(), item.get(position).getFeature_feature());
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(c, "Send Error!", Toast.LENGTH_LONG).show();
                            }
                        });

        App.myRequestQueue.add(jsonObjectRequest);

    }

    public void Rows_Click(String R_id, String feature) {

        LayoutInflater inflater = getLayoutInflater();
        View mView = inflater.inflate(R.layout.new_detail_dialog, null);
        dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(mView);

        mfLayout = mView.findViewById(R.id.rLayout);
        mbt_back = mView.findViewById(R.id.new_detail_Cancel);

        mbt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        mWebView = mView.findViewById(R.id.wv_detail_contents);

        if (feature.equals("4")) {
            load_Detail_Servey(R_id, feature);
        } else {
            load_Detail(R_id, feature);
        }

        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogSlide;
        dialog.show();
    }


    private void load_Detail(String id, String catagory) {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.setWebViewClient(new WebViewClient());


        Random random = new Random();
        String randomNumber = String.valueOf(random.nextInt(100));



        String url = App.FAC_Domain + "webview_NewsDetail_"+App.LG+".php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) +
                id + Func_All.getMd5Hash(id) + Func_All.getMd5Hash(randomNumber) + "_" + catagory + "_"
                + sp.getString("LoginID_VS", "") + "_" + sp.getString("FactoryID_VS", "")
                + "_" + sp.getString("FactoryID_VS", "") + "_" + App.myDeviceName + "_"
                + sp.getString("Phone_Num_VS", "") + "_" + App.myMAC + "_Android_" + App.Public_User+"&token="+App.mtoken;
        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new MyChrome());
    }

    private void load_Detail_Servey(String id, String catagory) {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.setWebViewClient(new WebViewClient());


        Random random = new Random();
        String randomNumber = String.valueOf(random.nextInt(100));

        mWebView.setWebChromeClient(new MyChrome());
        String url = App.FAC_Domain + "webview_Survey_"+App.LG+".php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) +
                id + Func_All.getMd5Hash(id) + Func_All.getMd5Hash(randomNumber) + "_" + sp.getString("LoginID_VS", "") + "_" +
                sp.getString("FactoryID_VS", "") + "_" + sp.getString("FactoryID_VS", "") + "_" + App.myDeviceName
                + "_" + sp.getString("Phone_Num_VS", "") + "_" + App.myMAC + "_Android_" + App.Public_User+"&token="+App.mtoken;
        mWebView.loadUrl(url);

    }

    class MyChrome extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(MainActivity.this.getApplicationContext().getResources(), R.drawable.forphotosicon);
        }

        public void onHideCustomView() {
            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            MainActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = MainActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = MainActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(3946);
        }
    }


    @Override
    public void onRefresh() {
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

                App.Rows_Clicked.clear();

            }

            @Override
            public void onFinish() {
                swipe.setRefreshing(false);

                App.Rows_Clicked.clear();
                Load_Item();
            }
        }.start();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        this.top_menu = menu;
        Load_Info();
        init();

        if (App.Active_Menu.equals("")) {
            App.Active_Menu = App.getTranslate("AppName", getApplicationContext());
        }


        menuItem_r = menu.findItem(R.id.menuitem_Notification);
        badgeCounter = findViewById(R.id.badge_counter);

        menuItem_r.setActionView(R.layout.notification_badge);
        menuItem_r.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                setTitle(App.getTranslate("Menu_NotificationList_" + App.LG, getApplicationContext()));
                badgeImg.setImageResource(R.drawable.ic_notifications_active);

                Intent Intent_WLE = new Intent(getApplicationContext(), Notification_List.class);
                Intent_WLE.putExtra("LoginID", mLoginID);
                startActivity(Intent_WLE);
            }
        });


        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    public void SetTitle(String id_feature) {
        if (id_feature != null) {
            switch (id_feature) {
                case "1":
                    App.Active_Menu = App.getTranslate("Menu_News_" + App.LG, getApplicationContext());
                    break;
                case "2":
                    App.Active_Menu = App.getTranslate("Menu_Training_" + App.LG, getApplicationContext());

                    break;
                case "3":
                    App.Active_Menu = App.getTranslate("Menu_Announcement_" + App.LG, getApplicationContext());
                    break;
                case "4":
                    App.Active_Menu = App.getTranslate("Menu_Survey_" + App.LG, getApplicationContext());
                    break;

                case "5":
                    App.Active_Menu = App.getTranslate("Menu_Recruitment_" + App.LG, getApplicationContext());
                    break;

                default:
                    App.Active_Menu = App.getTranslate("AppName", getApplicationContext());
            }
        }

        setTitle(App.Active_Menu);


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.News) {
            App.mfeature = "1";
            SetTitle(App.mfeature);

            Load_Item();
        } else if (id == R.id.Training) {
            App.mfeature = "2";
            SetTitle(App.mfeature);
            Load_Item();
        } else if (id == R.id.announcement) {
            App.mfeature = "3";
            SetTitle(App.mfeature);
            Load_Item();
        } else if (id == R.id.nav_survey) {
            App.mfeature = "4";
            SetTitle(App.mfeature);
            Load_Item();
        } else if (id == R.id.Recruitment) {
            App.mfeature = "5";
            SetTitle(App.mfeature);
            Load_Item();
        } else if (id == R.id.nav_payslip) {
            Intent Intent_oas = new Intent(this, PaySlip_Detail.class);
            Intent_oas.putExtra("LoginID", mLoginID);
            startActivity(Intent_oas);

        } else if (id == R.id.nav_oas) {
            Intent Intent_oas = new Intent(this, OtherAllowance.class);
            Intent_oas.putExtra("LoginID", mLoginID);
            startActivity(Intent_oas);
        } else if (id == R.id.nav_about_us) {
            Intent Intent_about_us = new Intent(this, about_us.class);
            Intent_about_us.putExtra("LoginID", mLoginID);
            startActivity(Intent_about_us);
        } else if (id == R.id.nav_feedback) {
            Intent Intent_WLE = new Intent(this, feedback.class);
            startActivity(Intent_WLE);
        } else if (id == R.id.nav_setting) {
            Intent Intent_Setting = new Intent(this, Setting.class);
            startActivity(Intent_Setting);
        } else if (id == R.id.nav_logout) {
            App.mfeature = "0";
            App.Action_txt = "LogOut";
            Save_Shared("");
            Cancel_ScheduleJob();
            String randomNumber = String.valueOf(new Random().nextInt(100));

            String Url_txt = App.FAC_Domain + "LogOut.php?Code_G=" + Func_All.getMd5Hash(getResources().getString(R.string.FacCode)) + "Emp_no" +
                    Func_All.getMd5Hash("Emp_no") + Func_All.getMd5Hash(randomNumber) + "_pass_" + App.myDeviceName + "_" + App.FactoryID + "_Android" + "&token=" + FirebaseInstanceId.getInstance().getToken();

            getJSONARRAY_Logout(Url_txt);
            startActivity(new Intent(this, Welcome.class));
            finish();

        } else {
            App.mfeature = "0";
            Load_Item();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void Load_Shared() {

        sp = getSharedPreferences("myShare", Context.MODE_PRIVATE);

        String Username_Checked = sp.getString("LoginID_VS", "");
        String Password_Checked = sp.getString("Password_VS", "");
        String FactoryID = sp.getString("FactoryID_VS", "");
        if (Username_Checked.length() <= 0 || Password_Checked.length() <= 5 || FactoryID.length() <= 2) {
            Toast.makeText(this, "LOG OUT", Toast.LENGTH_SHORT).show();
            Intent Intent_Login = new Intent(this, Welcome.class);
            startActivity(Intent_Login);
            finish();
        }
    }

    private void Save_Shared(String pass) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LoginID_VS", "");
        editor.putString("Password_VS", "");
        editor.putString("FullName_VS", "");
        editor.putString("Phone_Num_VS", "");
        editor.apply();
    }


    public void Cancel_ScheduleJob() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(123);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void getJSONARRAY_Logout(String URL) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, URL, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });
        App.myRequestQueue.add(jsonArrayRequest);
    }


}
