/*
 * Shows one district name per list row from a list of string maps, reusing recycled rows through a
 * holder stored in the view's tag.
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

public class DistrictMonth_List_Adapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    boolean isChangeSize=false;

    public DistrictMonth_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;
        isChangeSize= CheckUtility.isChangeSize(activity,false);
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

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        MyHolderView holder;
        if (vi==null) {
            // A new row is inflated only when no recycled view is offered; its holder is attached
            // so later binds reuse the looked-up TextView.
            vi = inflater.inflate(R.layout.district_monthly_list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else
            holder = (MyHolderView) vi.getTag();

        HashMap<String, String> mData = data.get(position);

        // A missing DistrictName key yields the text "null" through the concatenation, which is
        // blanked so the row shows nothing instead.
        String sDistrictName=""+mData.get("DistrictName");
        if (sDistrictName.equals("null"))
            sDistrictName="";
        holder.txt.setText(sDistrictName);
        return vi;
    }

    /**
     * Holds the single TextView the row displays.
     */
    class MyHolderView
    {
        TextView txt;

        MyHolderView(View v)
        {
            txt=v.findViewById(R.id.txt);
        }
    }
}
