/*
 * Binds each client map to a list row of three text lines: contact name, company, and a line
 * joining mobile, town and district. Rows are reused through a holder kept in the row's tag, so
 * each bind sets every line's text and visibility again. getItem and getItemId both return the
 * position, so callers read the client from the list they passed in.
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

public class Clients_List_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * The list is kept as given, not copied; the screen gives each adapter the list of the search
     * that built it.
     */
    private ArrayList<HashMap<String, String>> data;
    boolean isChangeSize = false;

    public Clients_List_Adapter(Activity act, ArrayList<HashMap<String, String>> items) {
        activity = act;
        data = items;
        isChangeSize = CheckUtility.isChangeSize(activity, false);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        MyHolderView holder = null;

        // A new row is inflated without a parent. A recycled row keeps the holder made when it was
        // first inflated.
        if (row == null) {
            row = inflater.inflate(R.layout.clients_list_adapter, null);
            holder = new MyHolderView(row);
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> mData = data.get(position);


        // Concatenating with "" turns a missing value into the text "null", which the checks below
        // treat as empty. The mobile and town checks do the same inline.
        String companyName = "" + mData.get("CompanyName");
        String clientName = "" + mData.get("ContactPersonName");
        String MobileNo = "" + mData.get("MobileNo");
        String city = "" + mData.get("Town");
        String DistrictName = "" + mData.get("DistrictName");

        if (DistrictName.equals("null")) {
            DistrictName = "";
        }
        if (companyName.equals("null")) {
            companyName = "";
        }
        if (clientName.equals("null")) {
            clientName = "";
        }

        holder.txtClientsName.setText(clientName);
        holder.txtCompanyName.setText(companyName);


        // Builds the third line. Mobile "M", town "T" and district "D" give "M,  T,  D". With no
        // mobile and no town, only "D" is shown; with no district, no separator is added for it.
        if (!MobileNo.equals("") && !MobileNo.equals("null")) {
            if (!city.equals("") && !city.equals("null")) {
                holder.txtMobile.setText(MobileNo + ",  " + city);
            } else {
                holder.txtMobile.setText(MobileNo);
            }
        } else if (!city.equals("") && !city.equals("null")) {
            holder.txtMobile.setText(city);
        } else {
            holder.txtMobile.setText("");
        }

        if (holder.txtMobile.getText().equals("")) {
            holder.txtMobile.setText(DistrictName);
        } else if (!DistrictName.equals("")) {
            holder.txtMobile.setText(holder.txtMobile.getText().toString() + ",  " + DistrictName);
        }

        if (holder.txtClientsName.getText().toString().equals("")) {
        }

        // Any line left empty is hidden with GONE and shown again when a reused row gets text, so
        // each row shrinks to the lines it has.
        if (holder.txtClientsName.getText().toString().equals("")) {
            holder.txtClientsName.setVisibility(View.GONE);
        } else {
            holder.txtClientsName.setVisibility(View.VISIBLE);
        }

        if (holder.txtCompanyName.getText().toString().equals("")) {
            holder.txtCompanyName.setVisibility(View.GONE);
        } else {
            holder.txtCompanyName.setVisibility(View.VISIBLE);
        }

        if (holder.txtMobile.getText().toString().equals("")) {
            holder.txtMobile.setVisibility(View.GONE);
        } else {
            holder.txtMobile.setVisibility(View.VISIBLE);
        }

        return row;
    }

    class MyHolderView {
        TextView txtClientsName, txtCompanyName, txtMobile;

        MyHolderView(View v) {
            txtCompanyName = (TextView) v.findViewById(R.id.txtCompanyName);
            txtClientsName = (TextView) v.findViewById(R.id.txtClientsName);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
        }
    }
}
