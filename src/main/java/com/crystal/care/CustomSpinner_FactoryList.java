/*
 * Adapts a list of factory entries for a Spinner, where each entry packs an id and a name joined
 * by "___". The closed spinner shows only the part before the separator, in bold blue, in the
 * platform's simple spinner item. Each drop-down row shows both parts in two separate text views.
 */
package com.crystal.care;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinner_FactoryList extends ArrayAdapter<String> {
    private Context mContext;

    private List<String> mData;

    public CustomSpinner_FactoryList(Context context, List<String> data) {
        super(context, R.layout.spinner_factorylist_item_layout, data);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text and style are reset below.
        if(convertView ==null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);

        TextView text = convertView.findViewById(android.R.id.text1);
        // For "F01___North Plant" this shows "F01". An entry without the separator shows whole.
        text.setText(mData.get(position).split("___")[0]);
        text.setTextColor(Color.BLUE);
        text.setTypeface(null, Typeface.BOLD);


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView ==null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_factorylist_item_layout, parent, false);

        TextView txt_Fac_id = convertView.findViewById(R.id.Fac_id);
        TextView txt_Fac_Name = convertView.findViewById(R.id.Fac_Name);

        // Index 1 is read below, so every entry must contain "___" at least once or the array
        // access throws.
        String[] temp_Txt_FactoryList = mData.get(position).split("___");

        txt_Fac_id.setText(temp_Txt_FactoryList[0]);
        txt_Fac_Name.setText(temp_Txt_FactoryList[1]);

        return convertView;
    }
}
