/*
 * Binds a list of Feature_NotificationList items to list rows that show an image, a title and an
 * author, using the same row layout as the home news list. The list passed to the constructor is
 * held by reference, and addListItemToAdapter appends to it and refreshes the widget. getView
 * recycles rows through a ViewHolder kept in the view tag, bolds the titles of items whose read
 * flag is "0" and loads each image with Picasso.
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

public class Adapter_NotificationList extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<Feature_NotificationList> features;
    private static final String TAG = "Adapter_NotificationList";

    public Adapter_NotificationList(Context context, ArrayList<Feature_NotificationList> features) {
        this.context = context;
        this.features = features;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Adds to the caller's own list object, then notifyDataSetChanged makes the widget re-read
     * getCount and rebind the visible rows.
     */
    public void addListItemToAdapter(ArrayList<Feature_NotificationList> list){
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
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated only when there is no view to recycle; its three child views are
        // looked up once and kept in the tag, so later binds skip findViewById.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.activity_dong__news, parent, false);
            holder.News_img = convertView.findViewById(R.id.News_img);
            holder.News_Title = convertView.findViewById(R.id.News_Title);
            holder.News_Author = convertView.findViewById(R.id.News_Author);
            convertView.setTag(holder);
        }

        else {
            holder = (Adapter_NotificationList.ViewHolder) convertView.getTag();
        }
        holder.News_Title.setText(features.get(position).getFeature_News_Title());
        holder.News_Author.setText(features.get(position).getFeature_News_Author());

        // A read flag of "0" marks the item unread and shows its title in bold black; any other
        // value shows plain dark grey. Both branches set colour and typeface because a recycled
        // row may still carry the other style.
        if (features.get(position).getFeature_News_Read_N().equals("0")) {
            holder.News_Title.setTextColor(Color.BLACK);
            holder.News_Title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else{
            holder.News_Title.setTextColor(Color.DKGRAY);
            holder.News_Title.setTypeface(Typeface.DEFAULT);
        }

        Picasso.get()
                .load(features.get(position).getFeature_News_img())
                .resize(100, 100)
                .centerCrop()
                .into(holder.News_img);
        Picasso.get()
                .load(features.get(position).getFeature_News_img())
                .into(holder.News_img);
        return convertView;
    }

}
