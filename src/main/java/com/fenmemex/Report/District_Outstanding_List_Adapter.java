/*
 * Turns a list of string maps into list rows, one per map, each showing a serial number, a
 * district name joined with its state, and seven slab amounts. The maps use the key constants of
 * District_Outstanding_Wise, which builds each list and makes a new adapter for every search.
 * getView reuses recycled rows through a holder kept in the view tag, then reads, cleans and
 * formats the map's values on every call.
 */
package com.fenmemex.Report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmemex.pumps.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class District_Outstanding_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * The list is held by reference. District_Outstanding_Wise passes the same list it keeps in
     * DataArray.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity it was built for.
     */
    private LayoutInflater inflater=null;

    public District_Outstanding_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the map, so code that needs a row's values must
        // index data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as its tag. A recycled row already carries its holder, so no lookups
        // are repeated.
        if (vi == null) {
            vi = inflater.inflate(R.layout.district_outstanding_list_adapter, null);

            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> dt = data.get(position);

        // Prefixing "" turns a missing key, whose value is null, into the text "null", which the
        // checks below treat like an empty value.
        String DistrictName = "" + dt.get(District_Outstanding_Wise.Key_DistrictName);
        String StateName = "" + dt.get(District_Outstanding_Wise.Key_StateName);
        String S1 = "" + dt.get(District_Outstanding_Wise.Key_Slab1DB);
        String S2 = "" + dt.get(District_Outstanding_Wise.Key_Slab2DB);
        String S3 = "" + dt.get(District_Outstanding_Wise.Key_Slab3DB);
        String S4 = "" + dt.get(District_Outstanding_Wise.Key_Slab4DB);
        String S5 = "" + dt.get(District_Outstanding_Wise.Key_Slab5DB);
        String S6 = "" + dt.get(District_Outstanding_Wise.Key_Slab6DB);
        String S7 = "" + dt.get(District_Outstanding_Wise.Key_Slab7DB);

        // For example, district "Pune" with state "MH" shows "Pune - MH", a missing district with
        // state "MH" shows " - MH", and a missing state shows only the district.
        if (DistrictName.equals("") || DistrictName.toLowerCase().equals("null")) {
            DistrictName = "";
        }
        if (!StateName.equals("") && !StateName.toLowerCase().equals("null")) {
            DistrictName += " - " + StateName;
        }

        // Each slab starts at 0.0 and keeps that value when its text is "null", empty or not
        // numeric, because parseDouble then throws NumberFormatException, which is only logged.
        double dS1 = 0.0;
        try {
            dS1 = Double.parseDouble(S1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS2 = 0.0;
        try {
            dS2 = Double.parseDouble(S2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS3 = 0.0;
        try {
            dS3 = Double.parseDouble(S3);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS4 = 0.0;
        try {
            dS4 = Double.parseDouble(S4);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS5 = 0.0;
        try {
            dS5 = Double.parseDouble(S5);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS6 = 0.0;
        try {
            dS6 = Double.parseDouble(S6);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        double dS7 = 0.0;
        try {
            dS7 = Double.parseDouble(S7);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The serial number is one-based, so position 0 shows "1".
        holder.txtSR.setText("" + (position + 1));
        // "##.##" keeps every integer digit and at most two decimals, with no grouping: 1234.567
        // shows "1234.57", 5.0 shows "5" and 0.0 shows "0".
        DecimalFormat decimalFormat = new DecimalFormat("##.##");

        holder.txtName.setText(DistrictName);
        holder.txtS1.setText("" + decimalFormat.format(dS1));
        holder.txtS2.setText("" + decimalFormat.format(dS2));
        holder.txtS3.setText("" + decimalFormat.format(dS3));
        holder.txtS4.setText("" + decimalFormat.format(dS4));
        holder.txtS5.setText("" + decimalFormat.format(dS5));
        holder.txtS6.setText("" + decimalFormat.format(dS6));
        holder.txtS7.setText("" + decimalFormat.format(dS7));

        return vi;
    }

    /**
     * The field names match the view ids in district_outstanding_list_adapter, and each id is
     * looked up once per inflated row.
     */
    class MyHolderView {
        TextView txtSR;
        TextView txtS1;
        TextView txtS2;
        TextView txtS3;
        TextView txtS4;
        TextView txtS5;
        TextView txtS6;
        TextView txtS7;
        TextView txtName;

        MyHolderView(View v) {

            txtSR = (TextView) v.findViewById(R.id.txtSR);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtS1 = (TextView) v.findViewById(R.id.txtS1);
            txtS2 = (TextView) v.findViewById(R.id.txtS2);
            txtS3 = (TextView) v.findViewById(R.id.txtS3);
            txtS4 = (TextView) v.findViewById(R.id.txtS4);
            txtS5 = (TextView) v.findViewById(R.id.txtS5);
            txtS6 = (TextView) v.findViewById(R.id.txtS6);
            txtS7 = (TextView) v.findViewById(R.id.txtS7);
        }
    }
}
