/*
 * Renders one row per map of yearly figures. Each row shows a year label, twelve monthly amounts
 * running from April to March, and a total. getView reuses the holder cached on a recycled row
 * when one is passed in. It then reads every field as text, parses each month and the total into a
 * double (falling back to 0 when parsing fails), and formats them with at most two fraction
 * digits. Row backgrounds alternate between two colours by position.
 */
package com.fenmemex.Report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.pumps.R;
import com.fenmemex.utils.GetResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Yearly_View_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Row maps keyed by "Year", the month abbreviations and "TOTAL". The list reference is stored
     * as given, so getCount and getView read whatever the list holds at the time of the call.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of the activity it was built for.
     */
    private LayoutInflater inflater = null;

    public Yearly_View_List_Adapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        this.activity = activity;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row map, so callers that need the row must
        // index the data list themselves.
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
        // On its first use a row is inflated and its child views are looked up once into a holder
        // stored as the row's tag. Recycled rows skip both steps and read that holder back from
        // the tag.
        if (row == null) {
            // With a null parent, the layout params declared on the XML root have no parent to be
            // built against, so the list assigns default ones.
            row = inflater.inflate(R.layout.yearly_view_adapter, null);
            holder = new MyHolderView(row);
            row.setTag(holder);
        } else {
            holder = (MyHolderView) row.getTag();
        }

        HashMap<String, String> mData = data.get(position);
        // Prefixing with "" turns a missing key into the text "null" rather than a null reference.
        // For the numeric fields that text then fails to parse, and the value shows as 0.
        String Year = "" + mData.get("Year");
        String APR = "" + mData.get("APR");
        String MAY = "" + mData.get("MAY");
        String JUNE = "" + mData.get("JUNE");
        String JULY = "" + mData.get("JULY");
        String AUG = "" + mData.get("AUG");
        String SEP = "" + mData.get("SEP");
        String OCT = "" + mData.get("OCT");
        String NOV = "" + mData.get("NOV");
        String DEC = "" + mData.get("DEC");
        String JAN = "" + mData.get("JAN");
        String FEB = "" + mData.get("FEB");
        String MAR = "" + mData.get("MAR");
        String TOTAL = "" + mData.get("TOTAL");

        // These defaults survive whenever parsing fails, so a missing or non-numeric entry is
        // displayed as "0".
        double dAPR = 0.0;
        double dMAY = 0.0;
        double dJUNE = 0.0;
        double dJULY = 0.0;
        double dAUG = 0.0;
        double dSEP = 0.0;
        double dOCT = 0.0;
        double dNOV = 0.0;
        double dDEC = 0.0;
        double dJAN = 0.0;
        double dFEB = 0.0;
        double dMAR = 0.0;
        double dTOTAL = 0.0;
        // Each field is parsed in its own try, so one bad value does not zero out the others; the
        // exception is only printed. Example: APR "abc" and MAY "12.5" give dAPR 0.0 and dMAY
        // 12.5.
        try {
            dAPR = Double.parseDouble(APR);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dMAY = Double.parseDouble(MAY);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dJUNE = Double.parseDouble(JUNE);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dJULY = Double.parseDouble(JULY);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dAUG = Double.parseDouble(AUG);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dSEP = Double.parseDouble(SEP);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dOCT = Double.parseDouble(OCT);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dNOV = Double.parseDouble(NOV);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dDEC = Double.parseDouble(DEC);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dJAN = Double.parseDouble(JAN);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dFEB = Double.parseDouble(FEB);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dMAR = Double.parseDouble(MAR);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        try {
            dTOTAL = Double.parseDouble(TOTAL);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }

        // Year is shown as stored text without parsing, so a missing Year appears literally as
        // "null".
        holder.txtYear.setText(Year);
        // The pattern keeps at most two fraction digits, drops trailing zeros and adds no
        // grouping: 1234.567 becomes "1234.57", 12.0 becomes "12", and 0.0 becomes "0". The
        // decimal separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        holder.txtAPR.setText("" + decimalFormat.format(dAPR));
        holder.txtMAY.setText("" + decimalFormat.format(dMAY));
        holder.txtJUNE.setText("" + decimalFormat.format(dJUNE));
        holder.txtJULY.setText("" + decimalFormat.format(dJULY));
        holder.txtAUG.setText("" + decimalFormat.format(dAUG));
        holder.txtSEP.setText("" + decimalFormat.format(dSEP));
        holder.txtOCT.setText("" + decimalFormat.format(dOCT));
        holder.txtNOV.setText("" + decimalFormat.format(dNOV));
        holder.txtDEC.setText("" + decimalFormat.format(dDEC));
        holder.txtJAN.setText("" + decimalFormat.format(dJAN));
        holder.txtFEB.setText("" + decimalFormat.format(dFEB));
        holder.txtMAR.setText("" + decimalFormat.format(dMAR));
        holder.txtTotal.setText("" + decimalFormat.format(dTOTAL));


        // Even positions get clr_table_2 and odd positions get clr_table_4. Because both branches
        // set a colour, a recycled row never keeps the shade of the row it last showed.
        if (position % 2 == 0) {
            holder.layMain.setBackgroundColor(GetResources.getColor(activity, R.color.clr_table_2));
        } else {
            holder.layMain.setBackgroundColor(GetResources.getColor(activity, R.color.clr_table_4));
        }

        return row;
    }

    /**
     * Holds one row's child views, found once at inflation so that getView only has to set text
     * and colour.
     */
    class MyHolderView {

        TextView txtYear;
        TextView txtAPR;
        TextView txtMAY;
        TextView txtJUNE;
        TextView txtJULY;
        TextView txtAUG;
        TextView txtSEP;
        TextView txtOCT;
        TextView txtNOV;
        TextView txtDEC;
        TextView txtJAN;
        TextView txtFEB;
        TextView txtMAR;
        TextView txtTotal;
        LinearLayout layMain;

        MyHolderView(View v) {

            txtYear = (TextView) v.findViewById(R.id.txtYear);
            txtAPR = (TextView) v.findViewById(R.id.txtAPR);
            txtMAY = (TextView) v.findViewById(R.id.txtMAY);
            txtJUNE = (TextView) v.findViewById(R.id.txtJUNE);
            txtJULY = (TextView) v.findViewById(R.id.txtJULY);
            txtAUG = (TextView) v.findViewById(R.id.txtAUG);
            txtSEP = (TextView) v.findViewById(R.id.txtSEP);
            txtOCT = (TextView) v.findViewById(R.id.txtOCT);
            txtNOV = (TextView) v.findViewById(R.id.txtNOV);
            txtDEC = (TextView) v.findViewById(R.id.txtDEC);
            txtJAN = (TextView) v.findViewById(R.id.txtJAN);
            txtFEB = (TextView) v.findViewById(R.id.txtFEB);
            txtMAR = (TextView) v.findViewById(R.id.txtMAR);
            txtTotal = (TextView) v.findViewById(R.id.txtTotal);
            layMain = (LinearLayout) v.findViewById(R.id.layMain);


        }
    }
}
