/*
 * Renders each row of the state outstanding report: a serial number, the state name joined with
 * its branch, and seven slab amounts read from a row map by the slab keys that
 * State_Outstanding_Wise defines. getView reuses a recycled row view and its MyHolderView tag, so
 * the view lookups happen once per inflated row. It then fills every field from the map at that
 * position.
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

public class State_Outstanding_List_Adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    /**
     * The list passed in is held by reference, not copied. getCount reads its size on each call.
     */
    private ArrayList<HashMap<String, String>> data;

    public State_Outstanding_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity=a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        MyHolderView holder;

        if(convertView==null) {
            // The row is inflated with no parent view. The holder is stored as the view's tag so
            // that a recycled view skips the findViewById calls.
            vi = inflater.inflate(R.layout.state_outstanding_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }


        HashMap<String, String> newData=data.get(position);

        // Concatenating with an empty string turns a missing key into the text "null", which the
        // name checks and the number parsing below treat as absent.
        String StateName = "" + newData.get("StateName");
        String BranchName = "" + newData.get("BranchName");

        String S1 = "" + newData.get(State_Outstanding_Wise.Key_Slab1DB);
        String S2 = "" + newData.get(State_Outstanding_Wise.Key_Slab2DB);
        String S3 = "" + newData.get(State_Outstanding_Wise.Key_Slab3DB);
        String S4 = "" + newData.get(State_Outstanding_Wise.Key_Slab4DB);
        String S5 = "" + newData.get(State_Outstanding_Wise.Key_Slab5DB);
        String S6 = "" + newData.get(State_Outstanding_Wise.Key_Slab6DB);
        String S7 = "" + newData.get(State_Outstanding_Wise.Key_Slab7DB);


        // A missing state shows as blank, and a present branch is appended: state A with branch B
        // shows "A - B", while a missing state with branch B shows " - B".
        if (StateName.equals("") || StateName.toLowerCase().equals("null"))
        {
            StateName = "";
        }
        if (!BranchName.equals("") && !BranchName.toLowerCase().equals("null"))
        {
            StateName = StateName + " - " + BranchName;
        }


        // Each amount that is missing, "null" or not a number stays 0 and is displayed as "0"; the
        // parse failure is only printed.
        double dS1=0;
        try{dS1=Double.parseDouble(S1);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS2=0;
        try{dS2=Double.parseDouble(S2);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS3=0;
        try{dS3=Double.parseDouble(S3);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS4=0;
        try{dS4=Double.parseDouble(S4);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS5=0;
        try{dS5=Double.parseDouble(S5);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS6=0;
        try{dS6=Double.parseDouble(S6);}catch (NumberFormatException e) {e.printStackTrace();}
        double dS7=0;
        try{dS7=Double.parseDouble(S7);}catch (NumberFormatException e) {e.printStackTrace();}


        // Positions are zero-based, so the first row shows 1.
        int serialNo = position + 1;
        holder.txtSR.setText("" + serialNo);

        // The pattern ##.## keeps every integer digit and at most two fraction digits, with no
        // trailing zeros: 1234.567 shows as 1234.57, 12.50 as 12.5 and 3.0 as 3.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        holder.txtName.setText(StateName);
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
     * Caches the nine text views of one row; its constructor expects a view inflated from the
     * state_outstanding_list_adapter layout.
     */
    class MyHolderView
    {
        TextView txtSR, txtName;
        TextView txtS1, txtS2, txtS3, txtS4, txtS5, txtS6, txtS7;

        MyHolderView(View v)
        {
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
