/*
 * Binds plan entries, each a map of strings, to list rows that show the company, the district and
 * one column per objective/target pair. Rows are recycled: the holder kept in the row's tag avoids
 * repeated view lookups, and the column container is emptied on each bind before its columns are
 * rebuilt. The first column carries a button that clears DailyReport.DailyPlan_Save_Array and puts
 * the tapped row's map in a static mapData field. It then opens DailyReportReport when IsReport is
 * "1", or DailyReportView otherwise.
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

import com.fenmemex.utils.CheckUtility;
import com.fenmemex.utils.MyIntent;

import java.util.ArrayList;
import java.util.HashMap;

public class Daily_Report_List_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    boolean isChangeSize=false;

    public Daily_Report_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;
        isChangeSize= CheckUtility.isChangeSize(activity,false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        final MyHolderView holder;
        if (vi==null) {
            // Inflated without a parent, since the ListView attaches the returned row itself;
            // setTag lets later recycled binds skip the lookups done in MyHolderView.
            vi = inflater.inflate(R.layout.daily_plan_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else
            holder = (MyHolderView) vi.getTag();

        HashMap<String, String> mData = data.get(position);
        // Concatenating with "" turns a missing key or null value into the text "null", which the
        // checks below replace with a default; an empty company name also becomes "Unknown
        // Company", while an empty district stays empty.
        String sCompanyName=""+mData.get("CompanyName");
        String sDistrictName=""+mData.get("District");
        String sObjData=""+mData.get("Objective");
        String sTargetData=""+mData.get("Target");
        String sIsReport=""+mData.get("IsReport");
        if (sCompanyName.equals("null")||sCompanyName.equals(""))
            sCompanyName="Unknown Company";
        if (sDistrictName.equals("null"))
            sDistrictName="";
        if (sObjData.equals("null"))
            sObjData="";
        if (sTargetData.equals("null"))
            sTargetData="";
        holder.txtParty.setText(sCompanyName);
        holder.txtDistrict.setText(sDistrictName);
        LayoutInflater linf= LayoutInflater.from(activity);
        // Objective and Target are parallel '#'-joined lists, e.g. "A#B" and "5#7" give columns
        // "A: 5" and "B: 7". An empty string still splits into one element, so every row gets at
        // least the first column, which carries the button. The limit -1 keeps a blank last
        // target, so both lists keep one entry per plan row.
        String []arrObj=sObjData.split("#", -1);
        String []arrTarget=sTargetData.split("#", -1);
        // A recycled row still holds the previous item's columns; without clearing them the new
        // columns would pile up below the old ones.
        if (holder.layObject.getChildCount() > 0)
            holder.layObject.removeAllViews();
        for (int i=0;i<arrObj.length;i++)
        {
            // Each column is freshly inflated, so no label or listener from an earlier bind
            // survives on it.
            View v= linf.inflate(R.layout.dail_plan_list_column, null);
            TextView txt = v.findViewById(R.id.txt);
            LinearLayout layReport=v.findViewById(R.id.layReport);
            TextView txtReport=v.findViewById(R.id.txtReport);
            // Only the first column gets the button; later columns keep layReport as the column
            // layout declares it and get no click handler.
            if (i==0&&sIsReport.equals("1"))
            {
                layReport.setVisibility(View.VISIBLE);
                txtReport.setText("Report");
                layReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads data at the moment of the tap, using the captured
                        // final position, so it hands over whatever map sits at that index in the
                        // shared list then.
                        DailyReport.DailyPlan_Save_Array=new ArrayList<HashMap<String, String>>();
                        DailyReportReport.mapData=data.get(position);
                        MyIntent.Goto(activity,DailyReportReport.class);
                    }
                });

            }else if (i==0&&!sIsReport.equals("1"))
            {
                layReport.setVisibility(View.VISIBLE);
                txtReport.setText("  View  ");
                layReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DailyReport.DailyPlan_Save_Array=new ArrayList<HashMap<String, String>>();
                        DailyReportView.mapData=data.get(position);
                        MyIntent.Goto(activity,DailyReportView.class);
                    }
                });
            }

            // E.g. objective "Visits" with target "3" shows "Visits: 3".
            txt.setText(arrObj[i]+": "+arrTarget[i]);
            holder.layObject.addView(v);
        }
        return vi;
    }

    /**
     * Caches the row's three views so getView reaches them without searching the layout again.
     */
    class MyHolderView
    {
        TextView txtParty;
        TextView txtDistrict;
        LinearLayout layObject;

        MyHolderView(View v)
        {
            txtParty=v.findViewById(R.id.txtParty);
            txtDistrict=v.findViewById(R.id.txtDistrict);
            layObject=v.findViewById(R.id.layObject);
        }
    }
}
