/*
 * Feeds the district list: each row map from MyDistrict becomes one row with a serial number, the
 * district with its state, and six target and actual figures. getView reuses recycled rows through
 * a MyHolderView kept in the view's tag. It then normalises each map value, turning a missing,
 * empty or "null" value into blank or 0, and formats numbers to at most two decimals. The
 * constructor keeps the list it is given rather than copying it, so MyDistrict builds a new
 * adapter for each search instead of changing this one.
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

public class MyDistrict_List_Adapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The same list object as MyDistrict's DataArray at construction; getCount and getView read it
	 * directly.
	 */
	private ArrayList<HashMap<String,String>> data;
	/**
	 * Each adapter keeps the inflater of the activity it was built for.
	 */
	private LayoutInflater inflater=null;

	public MyDistrict_List_Adapter(Activity a, ArrayList<HashMap<String,String>> d){
		this.activity=a;
		this.data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	   	return data.size();
	}

	@Override
	public Object getItem(int position) {
       	// Returns the position, not the row map; MyDistrict's click handler reads DataArray
       	// itself.
       	return position;
	}

	@Override
	public long getItemId(int position) {
     	return position;
	}


    /**
     * Looks up a row's eight TextViews once per inflated row, so a reused row skips findViewById.
     */
    class MyHolderView{
        TextView txtSR, txtY_TGT, txtY_ACT, txtM_TGT, txtM_ACT, txtCM_TGT, txtCM_ACT, txtPartyName;

        MyHolderView(View v){
            txtSR = (TextView) v.findViewById(R.id.txtSR);
            txtY_TGT = (TextView) v.findViewById(R.id.txtY_TGT);
            txtY_ACT = (TextView) v.findViewById(R.id.txtY_ACT);
            txtM_TGT = (TextView) v.findViewById(R.id.txtM_TGT);
            txtM_ACT= (TextView) v.findViewById(R.id.txtM_ACT);
            txtCM_TGT= (TextView) v.findViewById(R.id.txtCM_TGT);
            txtCM_ACT= (TextView) v.findViewById(R.id.txtCM_ACT);
            txtPartyName= (TextView) v.findViewById(R.id.txtPartyName);

        }
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MyHolderView holder;
		// A null convertView means no recycled row is available, so a row is inflated and tagged
		// with a new holder. Otherwise the holder tagged earlier is reused.
		if(row == null){
			row = inflater.inflate(R.layout.mydistrict_list_adapter,null);
			holder = new MyHolderView(row);
			row.setTag(holder);
		}else{
			holder = (MyHolderView) row.getTag();
		}

		HashMap<String, String> map = data.get(position);

		// Concatenating with "" turns a missing key into "null", which the checks below treat like
		// an empty value.
		String DistrictName = "" + map.get(MyDistrict.Key_DistrictName);
        String StateName = "" + map.get(MyDistrict.Key_StateName);

        String Y_ACT = "" + map.get(MyDistrict.Key_SALES_Y_ACT);
        String Y_TGT = "" + map.get(MyDistrict.Key_SALES_Y_TGT);

        String SALES_M_ACT = "" + map.get(MyDistrict.Key_SALES_M_ACT);
        String SALES_M_TGT = "" + map.get(MyDistrict.Key_SALES_M_TGT);

        String COLLECTION_M_ACT = "" + map.get(MyDistrict.Key_COLLECTION_M_ACT);
        String COLLECTION_M_TGT = "" + map.get(MyDistrict.Key_COLLECTION_M_TGT);

        if (DistrictName.equals("") || DistrictName.toLowerCase().equals("null"))
            DistrictName = "";
        // The state is appended only when present: district "Pune" with state "Maharashtra" shows
        // "Pune - Maharashtra", while a missing district with state "Goa" shows " - Goa".
        if (!StateName.equals("") && !StateName.toLowerCase().equals("null"))
            DistrictName = DistrictName +" - "+ StateName;
        // Empty or "null" becomes "0"; any other non-numeric text fails to parse and stays 0 after
        // the catch. The same rule applies to each of the six figures below.
        if (Y_ACT.equals("") || Y_ACT.toLowerCase().equals("null"))
            Y_ACT = "0";
        double dY_ACT = 0;
        try {
            dY_ACT = Double.parseDouble(Y_ACT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (Y_TGT.equals("") || Y_TGT.toLowerCase().equals("null"))
            Y_TGT = "0";
        double dY_TGT = 0;
        try {
            dY_TGT = Double.parseDouble(Y_TGT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (SALES_M_ACT.equals("") || SALES_M_ACT.toLowerCase().equals("null"))
            SALES_M_ACT = "0";
        double dSALES_M_ACT = 0;
        try {
            dSALES_M_ACT = Double.parseDouble(SALES_M_ACT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (SALES_M_TGT.equals("") || SALES_M_TGT.toLowerCase().equals("null"))
            SALES_M_TGT = "0";
        double dSALES_M_TGT = 0;
        try {
            dSALES_M_TGT = Double.parseDouble(SALES_M_TGT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (COLLECTION_M_ACT.equals("") || COLLECTION_M_ACT.toLowerCase().equals("null"))
            COLLECTION_M_ACT = "0";
        double dCOLLECTION_M_ACT = 0;
        try {
            dCOLLECTION_M_ACT = Double.parseDouble(COLLECTION_M_ACT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (COLLECTION_M_TGT.equals("") || COLLECTION_M_TGT.toLowerCase().equals("null"))
            COLLECTION_M_TGT = "0";
        double dCOLLECTION_M_TGT = 0;
        try {
            dCOLLECTION_M_TGT = Double.parseDouble(COLLECTION_M_TGT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		// Numbering follows the current filtered list, so after a search the first match is 1.
		int serialNo =  position+1;
		holder.txtSR.setText(""+serialNo);

        // Uses the same "##.##" pattern as the totals bar, so row values and totals are formatted
        // alike.
        DecimalFormat decimalFormat=new DecimalFormat("##.##");
        /*Name*/
		holder.txtPartyName.setText(""+DistrictName);
        holder.txtY_TGT.setText(""+decimalFormat.format(dY_TGT));
        holder.txtY_ACT.setText(""+decimalFormat.format(dY_ACT));
        holder.txtM_TGT.setText(""+decimalFormat.format(dSALES_M_TGT));
        holder.txtM_ACT.setText(""+decimalFormat.format(dSALES_M_ACT));
        holder.txtCM_TGT.setText(""+decimalFormat.format(dCOLLECTION_M_TGT));
        holder.txtCM_ACT.setText(""+decimalFormat.format(dCOLLECTION_M_ACT));

        return row;
	}

}
