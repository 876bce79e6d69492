/*
 * Turns each row map of the party outstanding list into one list row: a serial number, a name line
 * joined from company, district, branch and state, and seven slab amounts. getView reuses a
 * recycled row view through its MyHolderView tag, so the nine findViewById lookups run only when a
 * row is first inflated. Rows are read by position from the list passed to the constructor, using
 * the Key_ constants of Party_Outstanding_Wise; the adapter only reads that list and never changes
 * it.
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

public class Party_Outstanding_List_Adapter extends BaseAdapter{

    private Activity activity;
    /**
     * The list passed to the constructor, with one map per row; getCount and getView read it by
     * position.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity it was built for.
     */
    private LayoutInflater inflater=null;
    public Party_Outstanding_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row per map, so an empty list gives an empty list view.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; code that wants a row's values reads them from
     * the list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Keeps the nine text views of one row so that a recycled row can be filled without looking
     * them up again.
     */
    class MyHolderView{
        TextView txtSR,txtName,txtS1,txtS2,txtS3,txtS4,txtS5,txtS6,txtS7;

        MyHolderView(View v) {
            txtSR = (TextView) v.findViewById(R.id.txtSR);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtS1 = (TextView)v.findViewById(R.id.txtS1);
            txtS2 = (TextView)v.findViewById(R.id.txtS2);
            txtS3 = (TextView)v.findViewById(R.id.txtS3);
            txtS4 = (TextView)v.findViewById(R.id.txtS4);
            txtS5 = (TextView)v.findViewById(R.id.txtS5);
            txtS6 = (TextView)v.findViewById(R.id.txtS6);
            txtS7 = (TextView)v.findViewById(R.id.txtS7);
        }
    }

    /**
     * Builds or reuses a row view, then fills all nine fields from the map at this position.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View vi = convertView;
        MyHolderView myHolderView;

        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored as the tag; otherwise the tag set here earlier gives the holder back.
        if (vi == null) {
            vi = inflater.inflate(R.layout.party_outstanding_list_adapter, null);
            myHolderView = new MyHolderView(vi);
            vi.setTag(myHolderView);
        } else {
            myHolderView = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // Concatenating with "" turns a missing key or a null value into the text "null", which
        // the checks below treat the same as empty.
        String CompanyName = "" + mData.get(Party_Outstanding_Wise.Key_CompanyName);
        String DistrictName = "" + mData.get(Party_Outstanding_Wise.Key_DistrictName);
        String BranchName = "" + mData.get(Party_Outstanding_Wise.Key_BranchName);
        String StateName = "" + mData.get(Party_Outstanding_Wise.Key_StateName);
        String S1 = "" + mData.get(Party_Outstanding_Wise.Key_Slab1DB);
        String S2 = "" + mData.get(Party_Outstanding_Wise.Key_Slab2DB);
        String S3 = "" + mData.get(Party_Outstanding_Wise.Key_Slab3DB);
        String S4 = "" + mData.get(Party_Outstanding_Wise.Key_Slab4DB);
        String S5 = "" + mData.get(Party_Outstanding_Wise.Key_Slab5DB);
        String S6 = "" + mData.get(Party_Outstanding_Wise.Key_Slab6DB);
        String S7 = "" + mData.get(Party_Outstanding_Wise.Key_Slab7DB);

        // Each later part is appended after " - " only when it is neither empty nor "null"; after
        // a failed check, the empty statement leaves the name unchanged. For example, company A,
        // district D, a missing branch and state S give "A - D - S", while a missing company with
        // district D gives " - D".
        if(CompanyName.equals("") || CompanyName.toLowerCase().equals("null"))CompanyName = "";
        if(DistrictName.equals("") || DistrictName.toLowerCase().equals("null"));
        else CompanyName = CompanyName + " - " + DistrictName;
        if(BranchName.equals("") || BranchName.toLowerCase().equals("null"));
        else CompanyName = CompanyName + " - " + BranchName;
        if(StateName.equals("") || StateName.toLowerCase().equals("null"));
        else CompanyName = CompanyName + " - " + StateName;

        // A slab value that does not parse, including the text "null", stays 0, so the row shows 0
        // in that column.
        double dS1 = 0;
        try{
            dS1 = Double.parseDouble(S1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS2 = 0;
        try{
            dS2 = Double.parseDouble(S2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS3 = 0;
        try{
            dS3 = Double.parseDouble(S3);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS4 = 0;
        try{
            dS4 = Double.parseDouble(S4);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS5 = 0;
        try{
            dS5 = Double.parseDouble(S5);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS6 = 0;
        try{
            dS6 = Double.parseDouble(S6);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        double dS7 = 0;
        try{
            dS7 = Double.parseDouble(S7);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Serial numbers count from 1 by position in the current list, so they are renumbered
        // after each search filter.
        int serialNo = position + 1;
        myHolderView.txtSR.setText("" + serialNo);
        // At most two decimals and no grouping: 1234.567 shows as 1234.57, 12.5 as 12.5 and 0 as
        // 0.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        myHolderView.txtName.setText("" + CompanyName);
        myHolderView.txtS1.setText("" + decimalFormat.format(dS1));
        myHolderView.txtS2.setText("" + decimalFormat.format(dS2));
        myHolderView.txtS3.setText("" + decimalFormat.format(dS3));
        myHolderView.txtS4.setText("" + decimalFormat.format(dS4));
        myHolderView.txtS5.setText("" + decimalFormat.format(dS5));
        myHolderView.txtS6.setText("" + decimalFormat.format(dS6));
        myHolderView.txtS7.setText("" + decimalFormat.format(dS7));

        return vi;
    }
}
