/*
 * Binds a list of day records, each a map of string fields, to rows of a monthly tour list. Each
 * row shows a formatted date, the day, and either a status label or "district, state". For days
 * that are not frozen, it also shows an area whose click passes the row position to the hosting
 * activity's callEditDeleteDialog. Rows are recycled through a holder stored in each view's tag.
 * The activity must be a MonthlyTourPlan, or the click's cast fails.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class Monthly_Tour_List_Adapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater = null;

    private ArrayList<HashMap<String, String>> data;

    public Monthly_Tour_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map; the row data is read from
        // data.get(position) in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        MyHolderView holder = null;

        // A new view is inflated only when there is nothing to recycle. Otherwise the holder saved
        // in its tag avoids repeated findViewById calls.
        if (vi == null) {
            vi = inflater.inflate(R.layout.monthly_tour_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // A missing key gives the text "null" here, because "" + null is "null". That text never
        // matches "1" or "true", so it counts as false.
        String mDate = "" + mData.get("Date");
        String mDay = "" + mData.get("Day");

        String mDistrict = "" + mData.get("DistrictName");
        String mStateName = "" + mData.get("StateName");

        String mIsFreeze = "" + mData.get("IsFreeze");
        String mIsOfficeWork = "" + mData.get("IsOfficeWork");
        String mIsHalfLeave = "" + mData.get("IsHalfLeave");
        String mIsHoliday = "" + mData.get("IsHoliday");
        String mIsLeave = "" + mData.get("IsLeave");


        holder.txtDate.setText(ConvertDate.yyTOdd2(mDate));
        holder.txtDay.setText(mDay);

        // Flags count as set for "1" or "true" in any case. The first match wins in this order:
        // office work, half leave, holiday, leave. For example, IsHoliday "True" with IsLeave "1"
        // shows "Holiday".
        if(mIsOfficeWork.toLowerCase().equals("1") || mIsOfficeWork.toLowerCase().equals("true")) {
            holder.txtDistrict.setText("Office Work");
        }else if(mIsHalfLeave.toLowerCase().equals("1") || mIsHalfLeave.toLowerCase().equals("true")) {
            holder.txtDistrict.setText("Half Leave");
        }else if(mIsHoliday.toLowerCase().equals("1") || mIsHoliday.toLowerCase().equals("true")) {
            holder.txtDistrict.setText("Holiday");
        }else if(mIsLeave.toLowerCase().equals("1") || mIsLeave.toLowerCase().equals("true")) {
            holder.txtDistrict.setText("Leave");
        }else{
            holder.txtDistrict.setText(mDistrict + ", " + mStateName);

        }


        if (mIsFreeze.toLowerCase().equals("1") || mIsFreeze.toLowerCase().equals("true")) {
            holder.lay3.setVisibility(View.GONE);
        }else{
            // Recycled views may arrive hidden from a frozen row, so visibility is reset here. The
            // listener is rebound so it captures this row's position.
            holder.lay3.setVisibility(View.VISIBLE);

            holder.lay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MonthlyTourPlan) activity).callEditDeleteDialog(position);

                }
            });
        }

        return vi;
    }


    class MyHolderView {

        TextView txtDate, txtDay, txtDistrict;
        LinearLayout lay3;

        MyHolderView(View row) {

            txtDate = (TextView) row.findViewById(R.id.txtDate);
            txtDay = (TextView) row.findViewById(R.id.txtDay);
            txtDistrict = (TextView) row.findViewById(R.id.txtDistrict);
            lay3 = (LinearLayout) row.findViewById(R.id.lay3);
        }
    }

}
