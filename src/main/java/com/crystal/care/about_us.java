package com.crystal.care;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * What the app knows of itself and of the chosen factory: name, version, factory name and logo.
 */
public class about_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(App.getTranslate("AboutUs_" + App.LG, getApplicationContext()));
        setContentView(R.layout.activity_about_us);

        ((TextView) findViewById(R.id.tv_AboutUs_Fac)).setText(App.FAC_FullName);
        ((TextView) findViewById(R.id.tv_AboutUs_Version)).setText(App.Ver_Name);
        if (App.FAC_Logo.trim().length() > 5) {
            Picasso.get().load(App.FAC_Logo).into((ImageView) findViewById(R.id.img_AboutUs_Logo));
        }
    }
}
