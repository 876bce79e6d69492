/*
 * Turns each row map of the state report into a list item showing a 1-based serial number, a
 * "state - branch" label and six sales and collection figures. getView reuses recycled item views
 * through a MyHolderView stored in the view's tag, so the eight lookups by id run only when a view
 * is first inflated. The list passed to the constructor is kept as the same reference, so the
 * adapter shows the list MyState holds as DataArray.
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

public class MyState_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity passed in.
     */
    private LayoutInflater inflater = null;

    public MyState_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; MyState reads the clicked row from
        // DataArray instead.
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

        // A null convertView means there is no item view to reuse, so one is inflated and its
        // holder is cached in the tag. Otherwise the cached holder is read back.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.mystate_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", which the checks below
        // treat like an empty value.
        String StateName = "" + map.get(MyState.Key_StateName),
                BranchName = "" + map.get(MyState.Key_BranchName),
                Y_ACT = "" + map.get(MyState.Key_SALES_Y_ACT),
                Y_TGT = "" + map.get(MyState.Key_SALES_Y_TGT),
                SALES_M_ACT = "" + map.get(MyState.Key_SALES_M_ACT),
                SALES_M_TGT = "" + map.get(MyState.Key_SALES_M_TGT),
                COLLECTION_M_ACT = "" + map.get(MyState.Key_COLLECTION_M_ACT),
                COLLECTION_M_TGT = "" + map.get(MyState.Key_COLLECTION_M_TGT);


        // Label rules: "Goa" and "Panaji" give "Goa - Panaji". A blank or "null" branch leaves
        // just "Goa". A blank state with branch "Panaji" gives " - Panaji".
        if(StateName.equals("") || StateName.toLowerCase().equals("null")){StateName = "";}
        if(!(BranchName.equals("") || BranchName.toLowerCase().equals("null")))
            StateName = StateName +" - "+BranchName;

        // For each figure, blank or "null" becomes "0", and text that still fails to parse leaves
        // the double at 0. A bad value therefore shows as 0 and never stops the row from drawing.
        if(Y_ACT.equals("") || Y_ACT.toLowerCase().equals("null")){Y_ACT = "0";} double dY_ACT = 0;  try{dY_ACT = Double.parseDouble(Y_ACT);}catch (NumberFormatException e){e.printStackTrace();}
        if(Y_TGT.equals("") || Y_TGT.toLowerCase().equals("null")){Y_TGT = "0";}  double dY_TGT = 0;  try{dY_TGT = Double.parseDouble(Y_TGT);}catch (NumberFormatException e){e.printStackTrace();}
        if(SALES_M_ACT.equals("") || SALES_M_ACT.toLowerCase().equals("null")){SALES_M_ACT = "0";}  double dSALES_M_ACT = 0;  try{dSALES_M_ACT = Double.parseDouble(SALES_M_ACT);}catch (NumberFormatException e){e.printStackTrace();}
        if(SALES_M_TGT.equals("") || SALES_M_TGT.toLowerCase().equals("null")){SALES_M_TGT = "0";}  double dSALES_M_TGT = 0;  try{dSALES_M_TGT = Double.parseDouble(SALES_M_TGT);}catch (NumberFormatException e){e.printStackTrace();}
        if(COLLECTION_M_ACT.equals("") || COLLECTION_M_ACT.toLowerCase().equals("null")){COLLECTION_M_ACT = "0";}  double dCOLLECTION_M_ACT = 0;  try{dCOLLECTION_M_ACT = Double.parseDouble(COLLECTION_M_ACT);}catch (NumberFormatException e){e.printStackTrace();}
        if(COLLECTION_M_TGT.equals("") || COLLECTION_M_TGT.toLowerCase().equals("null")){COLLECTION_M_TGT = "0";}  double dCOLLECTION_M_TGT = 0;  try{dCOLLECTION_M_TGT = Double.parseDouble(COLLECTION_M_TGT);}catch (NumberFormatException e){e.printStackTrace();}

        // The serial is the position in the shown list plus one, so after filtering the rows are
        // numbered again from 1.
        holder.txtSR.setText(""+(position+1));
        // Same "##.##" pattern as the totals in MyState: 10.0 shows as 10 and 3.14159 as 3.14.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");

        holder.txtPartyName.setText(StateName);
        holder.txtY_TGT.setText(""+decimalFormat.format(dY_TGT));
        holder.txtY_ACT.setText(""+decimalFormat.format(dY_ACT));
        holder.txtM_TGT.setText(""+decimalFormat.format(dSALES_M_TGT));
        holder.txtM_ACT.setText(""+decimalFormat.format(dSALES_M_ACT));
        holder.txtCM_TGT.setText(""+decimalFormat.format(dCOLLECTION_M_TGT));
        holder.txtCM_ACT.setText(""+decimalFormat.format(dCOLLECTION_M_ACT));

        return vi;
    }

    class MyHolderView {
        TextView txtSR,txtY_TGT,txtY_ACT,txtM_TGT,txtM_ACT,txtCM_TGT,txtCM_ACT,txtPartyName;

        /**
         * Looks up the eight text views once for each inflated item view.
         */
        MyHolderView(View v) {
            txtSR = (TextView) v.findViewById(R.id.txtSR);
            txtY_TGT = (TextView) v.findViewById(R.id.txtY_TGT);
            txtY_ACT = (TextView) v.findViewById(R.id.txtY_ACT);
            txtM_TGT = (TextView) v.findViewById(R.id.txtM_TGT);
            txtM_ACT = (TextView) v.findViewById(R.id.txtM_ACT);
            txtCM_TGT = (TextView) v.findViewById(R.id.txtCM_TGT);
            txtCM_ACT = (TextView) v.findViewById(R.id.txtCM_ACT);
            txtPartyName = (TextView) v.findViewById(R.id.txtPartyName);
        }
    }
}
