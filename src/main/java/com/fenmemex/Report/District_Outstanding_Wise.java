/*
 * Loads a district-wise outstanding report for the session user and shows slab column headings, a
 * filtered list of rows and per-slab totals, re-filtering the rows as the user types. DataAsync
 * fetches two JSON results. It fills ColumnArray with heading names and TempDataArray with report
 * rows while summing each slab, then sets the headings and totals and starts a search. SearchAsync
 * copies the TempDataArray rows that match strSearch into its own list, which becomes DataArray
 * and feeds a new District_Outstanding_List_Adapter. callData and callSearch each cancel the
 * previous task of their kind before starting a new one, and onDestroy cancels both.
 */
package com.fenmemex.Report;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.pumps.R;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class District_Outstanding_Wise extends AppCompatActivity {
    ImageView imgLeft, imgRight;
    TextView txtTitle;

    /**
     * The Name keys are the JSON fields and map keys of the column heading rows. The DB keys
     * below, together with the district and state keys, are those of the report rows, and the
     * adapter reads rows through the same keys.
     */
    public static final String Key_Slab1Name = "Slab1Name";
    public static final String Key_Slab2Name = "Slab2Name";
    public static final String Key_Slab3Name = "Slab3Name";
    public static final String Key_Slab4Name = "Slab4Name";
    public static final String Key_Slab5Name = "Slab5Name";
    public static final String Key_Slab6Name = "Slab6Name";
    public static final String Key_Slab7Name = "Slab7Name";
    public static final String Key_Slab1DB = "Slab1DB";
    public static final String Key_Slab2DB = "Slab2DB";
    public static final String Key_Slab3DB = "Slab3DB";
    public static final String Key_Slab4DB = "Slab4DB";
    public static final String Key_Slab5DB = "Slab5DB";
    public static final String Key_Slab6DB = "Slab6DB";
    public static final String Key_Slab7DB = "Slab7DB";
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_StateName = "StateName";

    /**
     * DataAsync.onPreExecute replaces ColumnArray and TempDataArray with new lists, which its
     * background step then fills. Each finished search replaces DataArray, the list held by the
     * adapter on screen.
     */
    ArrayList<HashMap<String, String>> ColumnArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();

    DataAsync dataAsync;
    SearchAsync searchAsync;
    String strSearch = "";
    LinearLayout layBottom;

    ListView listView;
    TextView txtS1, txtS2, txtS3, txtS4, txtS5, txtS6, txtS7;
    TextView txtTS1, txtTS2, txtTS3, txtTS4, txtTS5, txtTS6, txtTS7;
    EditText edSearch;

    /**
     * Holds every loaded row unfiltered; searches read from it and never change it.
     */
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.district_outstanding_wise);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText("Outstanding My District");

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtS1 = (TextView) findViewById(R.id.txtS1);
        txtS2 = (TextView) findViewById(R.id.txtS2);
        txtS3 = (TextView) findViewById(R.id.txtS3);
        txtS4 = (TextView) findViewById(R.id.txtS4);
        txtS5 = (TextView) findViewById(R.id.txtS5);
        txtS6 = (TextView) findViewById(R.id.txtS6);
        txtS7 = (TextView) findViewById(R.id.txtS7);
        listView = (ListView) findViewById(R.id.listView);

        layBottom = (LinearLayout) findViewById(R.id.layBottom);
        // The totals bar stays hidden until a load returns at least one row.
        layBottom.setVisibility(View.GONE);

        txtTS1 = (TextView) findViewById(R.id.txtTS1);
        txtTS2 = (TextView) findViewById(R.id.txtTS2);
        txtTS3 = (TextView) findViewById(R.id.txtTS3);
        txtTS4 = (TextView) findViewById(R.id.txtTS4);
        txtTS5 = (TextView) findViewById(R.id.txtTS5);
        txtTS6 = (TextView) findViewById(R.id.txtTS6);
        txtTS7 = (TextView) findViewById(R.id.txtTS7);

        // Both fields start out holding unstarted tasks, so onDestroy, callData and callSearch can
        // call isCancelled and cancel on them before any real task has run.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch = (EditText) findViewById(R.id.edSearch);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search on the full current text and cancels the one
                // before it. A search cancelled before it finishes gets onCancelled instead of
                // onPostExecute, so its rows are never shown.
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        // The first load is started last, after the views and listeners that its onPostExecute
        // uses are in place.
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isCancelled is also false for a finished task, but cancelling a finished task returns
        // false and changes nothing. The check skips only tasks that are already cancelled.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    /**
     * Replaces any running load. Cancelling the old task dismisses its dialog through onCancelled,
     * and a fresh DataAsync is handed to MyAsync.callAsync. An AsyncTask instance can run only
     * once, so a new one is created each time.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // Lowercasing once here lets SearchAsync compare the text against lowercased names; for
        // example, "PUN" becomes "pun" and matches "Pune".
        strSearch = strSearch.toLowerCase();
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        /**
         * The totals belong to the task, so each load sums from zero.
         */
        double dS1 = 0, dS2 = 0, dS3 = 0, dS4 = 0, dS5 = 0, dS6 = 0, dS7 = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user and stays up until onPostExecute or onCancelled.
            pd = new ProgressDialog(District_Outstanding_Wise.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            TempDataArray = new ArrayList<HashMap<String, String>>();
            ColumnArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<String> M = new ArrayList<String>();
            // The request list holds the single result of OB.SetData for "UID" and the session
            // UID. Its toString form goes with the district report call, while the column call
            // passes an empty string.
            M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            // Prefixing "" turns a null result into "null". The JSONObject constructor rejects
            // that with JSONException, which is caught below and leaves the list empty.
            String OutColum = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetOutStandingColumnName");
            Log.e("OutColum", "-" + OutColum);
            String OutDistrict = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetOutStandingDistrictWiseReport");
            Log.e("OutParty", "-" + OutDistrict);

            try {
                JSONObject jsonObject = new JSONObject(OutColum);
                if (jsonObject != null) {
                    // A response without an ECOUNT array leaves ColumnArray empty, so the headings
                    // keep the text they already had.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // getString throws JSONException when a field is missing, and that
                            // ends the loop: rows added before it stay and the remaining rows are
                            // skipped.
                            map.put(Key_Slab1Name, jsonobjData.getString(Key_Slab1Name));
                            map.put(Key_Slab2Name, jsonobjData.getString(Key_Slab2Name));
                            map.put(Key_Slab3Name, jsonobjData.getString(Key_Slab3Name));
                            map.put(Key_Slab4Name, jsonobjData.getString(Key_Slab4Name));
                            map.put(Key_Slab5Name, jsonobjData.getString(Key_Slab5Name));
                            map.put(Key_Slab6Name, jsonobjData.getString(Key_Slab6Name));
                            map.put(Key_Slab7Name, jsonobjData.getString(Key_Slab7Name));

                            ColumnArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(OutDistrict);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(Key_Slab1DB, jsonobjData.getString(Key_Slab1DB));
                            map.put(Key_Slab2DB, jsonobjData.getString(Key_Slab2DB));
                            map.put(Key_Slab3DB, jsonobjData.getString(Key_Slab3DB));
                            map.put(Key_Slab4DB, jsonobjData.getString(Key_Slab4DB));
                            map.put(Key_Slab5DB, jsonobjData.getString(Key_Slab5DB));
                            map.put(Key_Slab6DB, jsonobjData.getString(Key_Slab6DB));
                            map.put(Key_Slab7DB, jsonobjData.getString(Key_Slab7DB));
                            map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                            map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                            map.put(Key_StateName, jsonobjData.getString(Key_StateName));

                            // The row is stored before its slabs are summed. A value that fails to
                            // parse therefore still appears in its row, shown as 0, but adds
                            // nothing to the total; for example, slab 1 values "100.5", "abc" and
                            // "20" total 120.5.
                            TempDataArray.add(map);

                            try {
                                double ddS1 = Double.parseDouble(map.get(Key_Slab1DB));
                                dS1 += ddS1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS2 = Double.parseDouble(map.get(Key_Slab2DB));
                                dS2 += ddS2;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS3 = Double.parseDouble(map.get(Key_Slab3DB));
                                dS3 += ddS3;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS4 = Double.parseDouble(map.get(Key_Slab4DB));
                                dS4 += ddS4;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS5 = Double.parseDouble(map.get(Key_Slab5DB));
                                dS5 += ddS5;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS6 = Double.parseDouble(map.get(Key_Slab6DB));
                                dS6 += ddS6;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                double ddS7 = Double.parseDouble(map.get(Key_Slab7DB));
                                dS7 += ddS7;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("DataArray Size", "-" + DataArray.size());

            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled load never reaches onPostExecute, so its dialog is closed here; the
            // task made in onCreate and cancelled unstarted by callData showed none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The search runs after the rows have loaded, so text typed during the load is applied
            // to the new rows; an empty search keeps every row.
            callSearch();

            // An empty result hides the totals bar, which an earlier load may have shown.
            if (TempDataArray.size() == 0) {
                layBottom.setVisibility(View.GONE);
            } else {
                layBottom.setVisibility(View.VISIBLE);
                // Totals use the same "##.##" format as the rows; for example, 120.5 shows "120.5"
                // and 1000.456 shows "1000.46".
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                txtTS1.setText("" + decimalFormat.format(dS1));
                txtTS2.setText("" + decimalFormat.format(dS2));
                txtTS3.setText("" + decimalFormat.format(dS3));
                txtTS4.setText("" + decimalFormat.format(dS4));
                txtTS5.setText("" + decimalFormat.format(dS5));
                txtTS6.setText("" + decimalFormat.format(dS6));
                txtTS7.setText("" + decimalFormat.format(dS7));
            }

            // Only the first heading row is used. When there is none, the headings keep their
            // earlier text.
            if (ColumnArray.size() > 0) {
                HashMap<String, String> map = ColumnArray.get(0);
                txtS1.setText(map.get(Key_Slab1Name));
                txtS2.setText(map.get(Key_Slab2Name));
                txtS3.setText(map.get(Key_Slab3Name));
                txtS4.setText(map.get(Key_Slab4Name));
                txtS5.setText(map.get(Key_Slab5Name));
                txtS6.setText(map.get(Key_Slab6Name));
                txtS7.setText(map.get(Key_Slab7Name));
            }
        }
    }


    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        // The search's own list: a cancelled search still looping fills only this one.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < TempDataArray.size(); i++) {
                HashMap<String, String> map = TempDataArray.get(i);

                // District and state are joined with no separator before matching, so "Pune" and
                // "MH" give "punemh", and the search text "nemh" matches it.
                String name = map.get(Key_DistrictName) + map.get(Key_StateName);

                // Empty search text, or the exact text "null", keeps every row. Otherwise a row is
                // kept when its lowercased joined name contains the search text anywhere.
                if (name.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")) {
                    list.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // A new adapter is built on every search and bound to the new list, which DataArray
            // takes here.
            DataArray = list;
            District_Outstanding_List_Adapter district_outstanding_list_adapter = new District_Outstanding_List_Adapter(District_Outstanding_Wise.this, DataArray);
            district_outstanding_list_adapter.notifyDataSetChanged();
            listView.setAdapter(district_outstanding_list_adapter);
        }
    }
}
