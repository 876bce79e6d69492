/*
 * Draws calendar day cells from maps holding "Day", "ColorType" and "Events". The day text colour
 * is picked from a ColorType code, and the cell background from keywords in the events text,
 * matched in a fixed priority order. The cell size and text size come from a flag that
 * CheckUtility.isChangeSize returns when the adapter is built. They are applied once per holder,
 * when its row is inflated.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmemex.utils.CheckUtility;
import com.fenmemex.utils.ConverPIXtoDPI;
import com.fenmemex.utils.GetResources;

import java.util.ArrayList;
import java.util.HashMap;

public class Calendar_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    boolean isChangeSize = false;
    private LayoutInflater inflater = null;

    public Calendar_Adapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        this.activity = activity;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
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
            row = inflater.inflate(R.layout.calander_adapter, null);
            holder = new MyHolderView(row);
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // Day is passed on as is, while the other two fields get the "" prefix that turns a
        // missing value into "null".
        String theday = mData.get("Day");
        String ColorType = "" + mData.get("ColorType");
        String strEvents = "" + mData.get("Events");

        holder.txtDay.setText(theday);

        // Codes "0" and "3" both use clr_water. Any other value, including a missing one read as
        // "null", leaves the current text colour unchanged.
        if (ColorType.equals("0")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        } else if (ColorType.equals("1")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_Green));
        } else if (ColorType.equals("2")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_White));
        } else if (ColorType.equals("3")) {
            holder.txtDay.setTextColor(GetResources.getColor(activity, R.color.clr_water));
        }

        // Empty or "null" events clear the background that a recycled cell may still hold.
        holder.layDay.setBackgroundResource(0);
        // The order of checks decides the drawable. "holiday" comes first, and "half leave" is
        // tested before "leave" because any text containing the former also contains the latter.
        // Example: "Half Leave" lowercases to "half leave" and gets round_lay_halfleave.
        if (!(strEvents.equals("") || strEvents.equals("null"))) {
            if (strEvents.toLowerCase().contains("holiday")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_holiday);
            } else if (strEvents.toLowerCase().contains("half leave")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_halfleave);
            } else if (strEvents.toLowerCase().contains("leave")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_leave);
            } else if (strEvents.toLowerCase().contains("office work") && strEvents.contains("Tour")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_tour_officework);
            } else if (strEvents.toLowerCase().contains("tour")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_tour);
            } else if (strEvents.toLowerCase().contains("office work")) {
                holder.layDay.setBackgroundResource(R.drawable.round_lay_officework);
            }
        }
        return row;
    }

    /**
     * Holds one cell's views, and sizes them when the cell is first inflated.
     */
    class MyHolderView {

        TextView txtDay;
        TextView txtEvents;
        RelativeLayout layDay;

        MyHolderView(View v) {
            txtDay = (TextView) v.findViewById(R.id.txtDay);
            txtEvents = (TextView) v.findViewById(R.id.txtEvents);
            layDay = (RelativeLayout) v.findViewById(R.id.layDay);

            // In the large mode the text is 25 and the cell a 50dp square; otherwise the text is
            // 16 and the cell 35dp. In both modes the cell is centred in its parent, and the
            // choice is fixed once the adapter is built.
            if (isChangeSize) {
                txtDay.setTextSize(25);
                txtEvents.setTextSize(25);

                // LayoutParams takes pixels, so the dp sizes are converted for the current display
                // first.
                RelativeLayout.LayoutParams LLParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.dpToPixel(activity, 50), ConverPIXtoDPI.dpToPixel(activity, 50));
                LLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(LLParams);
            } else {
                txtDay.setTextSize(16);
                txtEvents.setTextSize(16);

                RelativeLayout.LayoutParams LLParams = new RelativeLayout.LayoutParams(ConverPIXtoDPI.dpToPixel(activity, 35), ConverPIXtoDPI.dpToPixel(activity, 35));
                LLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layDay.setLayoutParams(LLParams);
            }

        }
    }
}
