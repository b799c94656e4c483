/*
 * Binds a list of Feature_HomeNews items to list rows, each showing an image, a title and an
 * author. The list passed to the constructor is held by reference and grown in place by
 * addListItemToAdapter, which then refreshes the widget. getView reuses row views through a
 * ViewHolder stored as the view tag. It styles each title from shared state in App: the font size
 * in App.mText_Size and the clicked positions in App.Rows_Clicked.
 */
package com.crystal.care;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_HomeNews extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private static final String TAG = "MainActivity";
    ArrayList<Feature_HomeNews> features;

    public Adapter_HomeNews(Context context, ArrayList<Feature_HomeNews> features) {
        this.context = context;
        this.features = features;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Appends to the same list object the caller passed in, so the caller's list grows too;
     * notifyDataSetChanged makes the widget call getCount and getView again.
     */
    public void addListItemToAdapter(ArrayList<Feature_HomeNews> list){
        features.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return features.size();
    }
    @Override
    public Object getItem(int position) {
        return features.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder {
        ImageView News_img;
        TextView News_Title;
        TextView News_Author;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call but kept only when a row is inflated; for a recycled
        // row it is replaced by the one stored in the view tag.
        ViewHolder holder = new ViewHolder();
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.activity_dong__news, parent, false);
            holder.News_img = convertView.findViewById(R.id.News_img);
            holder.News_Title = convertView.findViewById(R.id.News_Title);
            // The text size is applied only when a row is first inflated, so recycled rows keep
            // the size they were created with; parseInt throws unless App.mText_Size is a whole
            // number such as "14".
            holder.News_Title.setTextSize(Integer.parseInt(App.mText_Size));
            holder.News_Author = convertView.findViewById(R.id.News_Author);
            convertView.setTag(holder);
        }

        else {
            holder = (Adapter_HomeNews.ViewHolder) convertView.getTag();
        }
        holder.News_Title.setText(features.get(position).getFeature_News_Title());
        holder.News_Author.setText(features.get(position).getFeature_News_Author());
        // Clicked positions win over the read flag: a row in App.Rows_Clicked is shown plain dark
        // grey even if its flag is "0". Otherwise "0" gives bold black and any other value plain
        // dark grey.
        if(App.Rows_Clicked.contains(position) && App.Rows_Clicked.size()>0){
            holder.News_Title.setTextColor(Color.DKGRAY);
            holder.News_Title.setTypeface(Typeface.DEFAULT);
        }else if (features.get(position).getFeature_News_Read_N().equals("0")) {
            holder.News_Title.setTextColor(Color.BLACK);
            holder.News_Title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else{
            holder.News_Title.setTextColor(Color.DKGRAY);
            holder.News_Title.setTypeface(Typeface.DEFAULT);
        }
        Picasso.get().load(features.get(position).getFeature_News_img()).into(holder.News_img);
        return convertView;
    }

}
