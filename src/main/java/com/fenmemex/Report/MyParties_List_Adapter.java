/*
 * Binds each party row map from MyParties to a list row: a serial number, a display name built
 * from the company and its non-empty location parts, and six figures formatted to at most two
 * decimals. getView reuses recycled rows through a MyHolderView kept in the view's tag, so view
 * lookups happen once per inflated row. Missing, empty or "null" figures are shown as 0 rather
 * than failing.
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

public class MyParties_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * The list is used as given; MyParties swaps in a new list and a new adapter for each search.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity it was built for.
     */
    private LayoutInflater inflater=null;

    public MyParties_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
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

    /**
     * Rows passed back as convertView already carry their holder in the tag; only new rows are
     * inflated and looked up.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        MyHolderView holderView;
        if(vi==null) {
            vi=inflater.inflate(R.layout.myparties_list_adapter, null);
            holderView=new MyHolderView(vi);
            vi.setTag(holderView);
        }else {
            holderView = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> mData = data.get(position);

        // Prefixing with "" turns a missing key into the text "null", which the checks below treat
        // like an empty value.
        String CompanyName = ""+mData.get(MyParties.Key_CompanyName);
        String DistrictName = ""+mData.get(MyParties.Key_DistrictName);
        String BranchName = ""+mData.get(MyParties.Key_BranchName);
        String StateName = ""+mData.get(MyParties.Key_StateName);
        String Y_ACT = ""+mData.get(MyParties.Key_Y_ACT);
        String Y_TGT = ""+mData.get(MyParties.Key_Y_TGT);
        String SALES_M_ACT = ""+mData.get(MyParties.Key_SALES_M_ACT);
        String SALES_M_TGT = ""+mData.get(MyParties.Key_SALES_M_TGT);
        String COLLECTION_M_ACT = ""+mData.get(MyParties.Key_COLLECTION_M_ACT);
        String COLLECTION_M_TGT = ""+mData.get(MyParties.Key_COLLECTION_M_TGT);

        // Parts that are empty or "null" are skipped. Company "Party", district "North", branch ""
        // and state "null" give "Party - North"; a "null" company with district "North" gives " -
        // North".
        if(CompanyName.equals("") || CompanyName.toLowerCase().equals("null")) {

            CompanyName = "";
        }

        if(!DistrictName.equals("") && !DistrictName.toLowerCase().equals("null")) {

            CompanyName = CompanyName+" - "+DistrictName;
        }

        if(!BranchName.equals("") && !BranchName.toLowerCase().equals("null")) {

            CompanyName = CompanyName+" - "+BranchName;
        }

        if(!StateName.equals("") && !StateName.toLowerCase().equals("null")) {

            CompanyName = CompanyName+" - "+StateName;
        }

        // Empty or "null" figures become "0" before parsing; any other text that isn't a number
        // fails to parse and also leaves 0.
        if(Y_ACT.equals("") || Y_ACT.toLowerCase().equals("null")) {
            Y_ACT = "0";
        }

        double dY_ACT = 0;
        try {
            dY_ACT = Double.parseDouble(Y_ACT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(Y_TGT.equals("") || Y_TGT.toLowerCase().equals("null")) {
            Y_TGT = "0";
        }

        double dY_TGT = 0;
        try {
            dY_TGT = Double.parseDouble(Y_TGT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(SALES_M_ACT.equals("") || SALES_M_ACT.toLowerCase().equals("null")) {
            SALES_M_ACT = "0";
        }

        double dSALES_M_ACT = 0;
        try {
            dSALES_M_ACT = Double.parseDouble(SALES_M_ACT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(SALES_M_TGT.equals("") || SALES_M_TGT.toLowerCase().equals("null")) {
            SALES_M_TGT = "0";
        }

        double dSALES_M_TGT = 0;
        try {
            dSALES_M_TGT = Double.parseDouble(SALES_M_TGT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(COLLECTION_M_ACT.equals("") || COLLECTION_M_ACT.toLowerCase().equals("null")) {
            COLLECTION_M_ACT = "0";
        }

        double dCOLLECTION_M_ACT = 0;
        try {
            dCOLLECTION_M_ACT = Double.parseDouble(COLLECTION_M_ACT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(COLLECTION_M_TGT.equals("") || COLLECTION_M_TGT.toLowerCase().equals("null")) {
            COLLECTION_M_TGT = "0";
        }

        double dCOLLECTION_M_TGT = 0;
        try {
            dCOLLECTION_M_TGT = Double.parseDouble(COLLECTION_M_TGT);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // The serial number follows the position in the current, possibly filtered, list, so it
        // restarts at 1 after every search.
        holderView.txtSR.setText("" + (position + 1));
        // Every field is set on each bind, so a recycled row never keeps values from the row it
        // showed before.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        holderView.txtPartyName.setText(CompanyName);
        holderView.txtY_TGT.setText("" + decimalFormat.format(dY_TGT));
        holderView.txtY_ACT.setText("" + decimalFormat.format(dY_ACT));
        holderView.txtM_TGT.setText("" +decimalFormat.format(dSALES_M_TGT));
        holderView.txtM_ACT.setText("" +decimalFormat.format(dSALES_M_ACT));
        holderView.txtCM_TGT.setText("" + decimalFormat.format(dCOLLECTION_M_TGT));
        holderView.txtCM_ACT.setText("" + decimalFormat.format(dCOLLECTION_M_ACT));

        return vi;
    }

    /**
     * Holds a row's text views so getView looks them up only when the row is first inflated.
     */
    class MyHolderView {

        TextView txtSR, txtY_TGT, txtY_ACT, txtM_TGT, txtM_ACT, txtCM_TGT, txtCM_ACT, txtPartyName;

        MyHolderView(View v){

            txtSR = (TextView)v.findViewById(R.id.txtSR);
            txtY_TGT = (TextView)v.findViewById(R.id.txtY_TGT);
            txtY_ACT = (TextView)v.findViewById(R.id.txtY_ACT);
            txtM_TGT = (TextView)v.findViewById(R.id.txtM_TGT);
            txtM_ACT = (TextView)v.findViewById(R.id.txtM_ACT);
            txtCM_TGT = (TextView)v.findViewById(R.id.txtCM_TGT);
            txtCM_ACT = (TextView)v.findViewById(R.id.txtCM_ACT);
            txtPartyName = (TextView)v.findViewById(R.id.txtPartyName);
        }
    }
}
