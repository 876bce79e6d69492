/*
 * Lists one row per map, showing the district name and state name read with District_List's keys.
 * Rows are inflated from district_list_adapter once, and a holder kept in the row's tag lets a
 * recycled row reuse its TextViews.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one district and its state per row from the maps built in District_List.
 */
public class District_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public District_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        this.activity = activity;
        // The list is held by reference. Changes made to it elsewhere show in the rows after the
        // adapter is told the data changed.
        data = d;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map, so a caller that needs the row's data must index the
        // list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MyHolderView holder;
        if (row == null) {
            row = inflater.inflate(R.layout.district_list_adapter, null);
            holder = new MyHolderView(row);
            // The holder is stored in the tag so that the branch below can reuse it for a recycled
            // row without calling findViewById again.
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // Concatenating with "" turns a missing key's null into the text "null", and the checks
        // below turn that back into "". A name that is literally "null" is blanked as well.
        String sDistrictName = "" + mData.get(District_List.Key_DistrictName);
        String sStateName = "" + mData.get(District_List.Key_StateName);

        if (sDistrictName.equals("null")) {
            sDistrictName = "";
        }
        if (sStateName.equals("null")) {
            sStateName = "";
        }

        holder.txtDistrictName.setText(sDistrictName);
        holder.txtStateName.setText(sStateName);

        return row;
    }

    class MyHolderView {

        TextView txtDistrictName, txtStateName;

        MyHolderView(View v) {
            txtDistrictName = (TextView) v.findViewById(R.id.txtDistrictName);
            txtStateName = (TextView) v.findViewById(R.id.txtStateName);
        }
    }
}
