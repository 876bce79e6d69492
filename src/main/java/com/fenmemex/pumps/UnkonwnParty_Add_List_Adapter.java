/*
 * Supplies list rows from a list of string maps, one row per map. getView reuses row views through
 * a MyHolderView stored in each view's tag, so the two TextViews are looked up only when a row is
 * inflated. Each row shows the company name, or the client name when the company name is empty,
 * plus a "District : ..." line that is hidden when there is no district.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmemex.utils.CheckUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class UnkonwnParty_Add_List_Adapter extends BaseAdapter
{
    private Activity activity;
    /**
     * This is the caller's own list, not a copy, and getCount and getView read it on every call,
     * so a position passed to getView must be below its current size.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    boolean isChangeSize = false;
    public UnkonwnParty_Add_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View vi;
        MyHolderView holder;
        // Only a newly inflated view gets a new holder; a recycled convertView already carries the
        // holder it was given when it was first inflated.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.uknown_party_add_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);

        } else {
            vi = convertView;
            holder = (MyHolderView) vi.getTag();
        }
        HashMap<String, String> mData = data.get(position);
        // Adding to "" turns a missing key or a null value into the text "null", which the checks
        // below turn back into an empty string; a stored literal "null" is blanked the same way.
        String sCompanyName = "" + mData.get("CompanyName");
        String sClientName = "" + mData.get("ClientName");
        String sDistrict = "" + mData.get("District");
        String sReportCashData = "" + mData.get("CashReport");
        String sReportMemoData = "" + mData.get("MemoReport");
        if(sCompanyName.equals("null")){
            sCompanyName = "";
        }
        if(sClientName.equals("null")){
            sClientName = "";
        }
        if(sDistrict.equals("null")){
            sDistrict = "";
        }if(sReportCashData.equals("null")){
            sReportCashData = "";
        }if(sReportMemoData.equals("null")){
            sReportMemoData = "";
        }
        holder.txtCompanyName.setText(sCompanyName);
        // Example: with CompanyName absent and ClientName set, the row shows the client name; with
        // both absent, the text is empty.
        if(sCompanyName.equals("")){
            holder.txtCompanyName.setText(sClientName);
        }
        if(!sDistrict.equals("")){
            holder.txtDistrict.setVisibility(View.VISIBLE);
            holder.txtDistrict.setText("District : "+sDistrict);
        } else {
            // GONE frees the line's space, and setting visibility on every call keeps a recycled
            // row from showing the previous item's district.
            holder.txtDistrict.setVisibility(View.GONE);
        }
        return vi;
    }

    class MyHolderView
    {
        TextView txtCompanyName,txtDistrict;
        MyHolderView(View v)
        {
            txtCompanyName = (TextView) v.findViewById(R.id.txtCompanyName);
            txtDistrict = (TextView) v.findViewById(R.id.txtDistrict);
        }
    }
}
