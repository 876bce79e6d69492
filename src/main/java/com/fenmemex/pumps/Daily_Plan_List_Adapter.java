/*
 * Fills a list with one row per saved daily plan map, showing the party, the district and one line
 * per objective with its target. Rows are recycled through a MyHolderView stored as the view's
 * tag, and each bind clears and rebuilds the objective lines. A missing or empty company name
 * shows as "Unknown Company", and other missing fields show blank.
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

import java.util.ArrayList;
import java.util.HashMap;

public class Daily_Plan_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity passed in.
     */
    private LayoutInflater inflater = null;

    boolean isChangeSize = false;
    public Daily_Plan_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;

        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the map. Callers read the map from the list they
     * passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.daily_plan_list_adapter, null);
            holder = new MyHolderView(convertView);
            convertView.setTag(holder);

        } else {
            holder = (MyHolderView) convertView.getTag();
        }

        HashMap<String, String> m = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", which is why the checks
        // below compare against "null".
        String sCompanyName = "" + m.get("CompanyName");
        String sDistrictName = "" + m.get("District");
        String sObjData = "" + m.get("Objective");
        String sTargetData = "" + m.get("Target");
        if(sCompanyName.equals("null") || sCompanyName.equals("")){
            sCompanyName = "Unknown Company";
        }
        if (sDistrictName.equals("null")) {
            sDistrictName = "";
        }
        if (sObjData.equals("null")) {
            sObjData = "";
        }
        if (sTargetData.equals("null")) {
            sTargetData = "";
        }


        holder.txtParty.setText(sCompanyName);
        holder.txtDistrict.setText(sDistrictName);

        LayoutInflater linf = LayoutInflater.from(activity);
        // Objective and Target are parallel '#' lists: "A#B" with "10#20" gives "A: 10" and "B:
        // 20". An entry without Objective splits to one empty element and shows ": ". The limit -1
        // keeps a blank last target, so both lists keep one entry per plan row.
        String sObjective[] = sObjData.split("#", -1);
        String sTarget[] = sTargetData.split("#", -1);

            // A recycled row still holds the previous entry's lines, so they are removed before
            // new ones are added.
            if(holder.layObject.getChildCount() > 0)
                holder.layObject.removeAllViews();


        // One line is added per objective, and the target at the same index is read, so Target
        // needs at least as many '#' entries as Objective.
        for (int i=0; i<sObjective.length; i++){
            View v = linf.inflate(R.layout.dail_plan_list_column, null);
            TextView txt = (TextView) v.findViewById(R.id.txt);
            txt.setText(sObjective[i] + ": " + sTarget[i]);
            holder.layObject.addView(v);
        }




        return convertView;
    }

    class MyHolderView{
        TextView txtParty, txtDistrict;
        LinearLayout layObject;

        MyHolderView(View v){
            txtParty = (TextView) v.findViewById(R.id.txtParty);
            txtDistrict = (TextView) v.findViewById(R.id.txtDistrict);
            layObject = (LinearLayout) v.findViewById(R.id.layObject);

        }


    }


}
