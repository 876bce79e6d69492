/*
 * Shows the signed-in user's parties, each with yearly and monthly sales and collection targets
 * and actuals, plus a footer of column totals and a search box. onCreate wires the views and
 * starts DataAsync. DataAsync fetches the report for the session UID, parses each row into a
 * string map in TempDataArray and sums the six figures; when it finishes it runs SearchAsync and
 * fills the footer. SearchAsync filters TempDataArray by the lowercased query into a fresh list,
 * which becomes DataArray and backs a new MyParties_List_Adapter. A row click stores the chosen
 * map in TempData.mapParty and opens PartyWise_Report.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.pumps.R;
import com.fenmemex.pumps.TempData;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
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

public class MyParties extends AppCompatActivity {

    /**
     * Every row parsed by the latest load, unfiltered; DataAsync refills it and SearchAsync reads
     * it.
     */
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<>();
    /**
     * The rows now shown, in list order; click positions index into it, so it must be the list
     * handed to the current adapter.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    /**
     * JSON field names of each report row, reused as map keys here and by MyParties_List_Adapter
     * to read the same maps.
     */
    public static final String Key_ClientId = "ClientId";
    public static final String Key_CompanyName = "CompanyName";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_BranchName = "BranchName";
    public static final String Key_StateName = "StateName";
    public static final String Key_Y_TGT = "Y_TGT";
    public static final String Key_Y_ACT = "Y_ACT";
    public static final String Key_SALES_M_TGT = "SALES_M_TGT";
    public static final String Key_SALES_M_ACT = "SALES_M_ACT";
    public static final String Key_COLLECTION_M_TGT = "COLLECTION_M_TGT";
    public static final String Key_COLLECTION_M_ACT = "COLLECTION_M_ACT";

    TextView txtTitle,txtTY_TGT, txtTY_ACT, txtTSM_TGT, txtTSM_ACT, txtTCM_TGT, txtTCM_ACT;
    ListView listView;
    LinearLayout layBottom;
    EditText edSearch;
    ImageView imgLeft, imgRight;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Last query typed, lowercased by callSearch before a search reads it; empty means every row
     * is shown.
     */
    String strSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parties);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My Parties");

        // Both tasks exist from the start, so onDestroy, callData and callSearch can call
        // isCancelled on them before any load or search has run.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        listView = (ListView) findViewById(R.id.listView);

        txtTY_TGT = (TextView) findViewById(R.id.txtTY_TGT);
        txtTY_ACT = (TextView) findViewById(R.id.txtTY_ACT);
        txtTSM_TGT = (TextView) findViewById(R.id.txtTSM_TGT);
        txtTSM_ACT = (TextView) findViewById(R.id.txtTSM_ACT);
        txtTCM_TGT = (TextView) findViewById(R.id.txtTCM_TGT);
        txtTCM_ACT = (TextView) findViewById(R.id.txtTCM_ACT);

        layBottom = (LinearLayout) findViewById(R.id.layBottom);
        edSearch = (EditText) findViewById(R.id.edSearch);

        // The totals footer stays hidden until a load returns at least one row.
        layBottom.setVisibility(View.GONE);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the filtered DataArray, not TempDataArray, so the map passed on
                // through the shared TempData field is the row the user tapped.
                TempData.mapParty = DataArray.get(position);
                MyIntent.Goto(MyParties.this, PartyWise_Report.class);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Every edit restarts the search, so the list follows the text as it is typed; a
                // query typed before the load finishes is applied again when the load's
                // onPostExecute calls callSearch.
                strSearch = edSearch.getText().toString();
                callSearch();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling both tasks keeps their onPostExecute from touching this activity's views once
        // it is destroyed.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    public void callData() {
        // Cancel the running load first. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so an older load can't set totals after a newer one starts.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // Lowercasing here matches the lowercased row text in SearchAsync, so "NORTH" and "north"
        // find the same rows.
        strSearch = strSearch.toLowerCase();
        // Same cancel-then-replace pattern as callData: only the newest search reaches
        // onPostExecute and sets the adapter.
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Fetches the report and builds TempDataArray and the six column totals off the main thread,
     * then shows them on the main thread.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String DataResult;
        /**
         * Running totals of the six figures over every parsed row; they start at 0 for each load
         * because callData makes a new DataAsync every time.
         */
        double dTGT = 0, dACT = 0, dSALES_M_TGT = 0, dSALES_M_ACT = 0, dCOLLECTION_M_TGT = 0, dCOLLECTION_M_ACT = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(MyParties.this);
            pd.setMessage("Please Wait...");
            // The user can't dismiss the dialog, so it closes only in onPostExecute or
            // onCancelled.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Each load starts from an empty list, so rows from an earlier load are never summed
            // or shown again.
            TempDataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<String> M = new ArrayList<>();
            // The session UID is the only parameter sent with the request.
            M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            DataResult = "";
            // Prefixing with "" turns a null reply into the text "null", which the JSONObject
            // constructor rejects; the JSONException is caught and the load ends with no rows.
            DataResult += GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetMyPartiesReport");
            Log.e("DataReport", "-" + DataResult);
            try {

                JSONArray jsonarray;
                JSONObject jsonObject = new JSONObject(DataResult);
                if (jsonObject != null) {
                    // Rows come only from an ECOUNT array; a reply without it gives an empty list
                    // and a hidden footer.
                    if (jsonObject.has("ECOUNT")) {
                        jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject JSONObjData = jsonarray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();

                            // getString throws JSONException if a row lacks any of these keys, and
                            // the outer catch then ends the whole loop: earlier rows stay listed
                            // and counted, later ones are dropped.
                            map.put(Key_ClientId, JSONObjData.getString(Key_ClientId));
                            map.put(Key_CompanyName, JSONObjData.getString(Key_CompanyName));
                            map.put(Key_DistrictName, JSONObjData.getString(Key_DistrictName));
                            map.put(Key_BranchName, JSONObjData.getString(Key_BranchName));
                            map.put(Key_StateName, JSONObjData.getString(Key_StateName));
                            map.put(Key_Y_TGT, JSONObjData.getString(Key_Y_TGT));
                            map.put(Key_Y_ACT, JSONObjData.getString(Key_Y_ACT));
                            map.put(Key_SALES_M_TGT, JSONObjData.getString(Key_SALES_M_TGT));
                            map.put(Key_SALES_M_ACT, JSONObjData.getString(Key_SALES_M_ACT));
                            map.put(Key_COLLECTION_M_TGT, JSONObjData.getString(Key_COLLECTION_M_TGT));
                            map.put(Key_COLLECTION_M_ACT, JSONObjData.getString(Key_COLLECTION_M_ACT));

                            // Each figure that fails to parse, such as the text "null" or an empty
                            // string, adds 0. For Y_TGT values "100", "abc" and "50.5" over three
                            // rows, dTGT ends at 150.5.
                            double dTemp1 = 0, dTemp2 = 0, dTemp3 = 0, dTemp4 = 0, dTemp5 = 0, dTemp6 = 0;

                            try {
                                dTemp1 = Double.parseDouble(map.get(Key_Y_TGT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dTGT += dTemp1;

                            try {
                                dTemp2 = Double.parseDouble(map.get(Key_Y_ACT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dACT += dTemp2;

                            try {
                                dTemp3 = Double.parseDouble(map.get(Key_SALES_M_TGT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dSALES_M_TGT += dTemp3;

                            try {
                                dTemp4 = Double.parseDouble(map.get(Key_SALES_M_ACT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dSALES_M_ACT += dTemp4;

                            try {
                                dTemp5 = Double.parseDouble(map.get(Key_COLLECTION_M_TGT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dCOLLECTION_M_TGT += dTemp5;

                            try {
                                dTemp6 = Double.parseDouble(map.get(Key_COLLECTION_M_ACT));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            dCOLLECTION_M_ACT += dTemp6;

                            // The map keeps the raw strings; the adapter parses them again for
                            // display.
                            TempDataArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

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
        protected void onPostExecute(Void aVoid) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Runs the current query over the new rows, so the list is filled even when the search
            // box is empty.
            callSearch();

            if (TempDataArray.size() == 0) {
                layBottom.setVisibility(View.GONE);
            } else {
                layBottom.setVisibility(View.VISIBLE);

                // At most two decimals, with trailing zeros dropped, so 150.5 shows as 150.5 and
                // 300.0 as 300.
                DecimalFormat decimalFormat = new DecimalFormat("##.##");

                txtTY_TGT.setText("" + decimalFormat.format(dTGT));
                txtTY_ACT.setText("" + decimalFormat.format(dACT));
                txtTSM_TGT.setText("" + decimalFormat.format(dSALES_M_TGT));
                txtTSM_ACT.setText("" + decimalFormat.format(dSALES_M_ACT));
                txtTCM_TGT.setText("" + decimalFormat.format(dCOLLECTION_M_TGT));
                txtTCM_ACT.setText("" + decimalFormat.format(dCOLLECTION_M_ACT));
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        // Each search builds a list of its own rather than clearing the one the current adapter
        // holds, so a cancelled search still looping fills only its own list.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // TempDataArray is read on a background thread, and the bound is checked against its
            // size on each pass.
            for (int i = 0; i < TempDataArray.size(); i++) {

                HashMap<String, String> map = TempDataArray.get(i);

                // The searchable text joins company, district, branch and state, and a query may
                // match anywhere in it, including across the joins.
                String name = map.get(Key_CompanyName) + map.get(Key_DistrictName) + " " + map.get(Key_BranchName) + " " + map.get(Key_StateName);

                // An empty query, or the literal text "null", keeps every row. Otherwise the
                // lowercased text must contain the query: "north" matches a row whose district is
                // "North".
                if (name.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")) {

                    list.add(map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // DataArray takes this search's list where the adapter is set, so a row click reads the
            // list shown. A new adapter is made for every search.
            DataArray = list;
            // The adapter holds this search's list itself, so later loads don't reach the shown
            // rows until the next search runs.
            MyParties_List_Adapter adapter = new MyParties_List_Adapter(MyParties.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }


}
