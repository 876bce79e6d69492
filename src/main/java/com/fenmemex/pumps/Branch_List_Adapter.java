/*
 * Shows one text row per branch map, displaying only the branch name. A recycled row reuses the
 * holder kept in its tag; a new row is inflated and given one.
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

public class Branch_List_Adapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    boolean isChangeSize = false;
    private LayoutInflater inflater = null;

    public Branch_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        this.activity = activity;
        data = d;
        isChangeSize = CheckUtility.isChangeSize(activity, false);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the branch map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MyHolderView holder;
        if (row == null) {
            row = inflater.inflate(R.layout.branch_list_adapter, null);
            holder = new MyHolderView(row);
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // A missing name becomes the text "null" through the "" prefix. The check below blanks it,
        // and also blanks a name stored as the literal text "null".
        String sBranchName = "" + mData.get(BranchList.Key_BranchName);

        if (sBranchName.equals("null")) {
            sBranchName = "";
        }

        // The name is set on every call, so a recycled row never keeps the previous branch's text.
        holder.txtBranchName.setText(sBranchName);

        return row;
    }

    class MyHolderView {

        TextView txtBranchName;

        MyHolderView(View v) {
            txtBranchName = (TextView) v.findViewById(R.id.txtBranchName);

        }
    }
}
