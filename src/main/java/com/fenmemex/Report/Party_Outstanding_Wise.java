/*
 * Loads the party outstanding report for the session's user and shows it as a list that can be
 * filtered, with seven slab columns and a row of totals. DataAsync makes two service calls, one
 * for column titles and one for party rows, parses each reply into maps and sums each slab; then,
 * on the UI thread, it sets the headers and totals and starts a search. SearchAsync filters the
 * full rows in TempDataArray by strSearch into a new list and binds a fresh
 * Party_Outstanding_List_Adapter to it. Every edit in the search box starts a new search. callData
 * and callSearch each cancel the previous task of their kind before starting a new one, and
 * onDestroy cancels both.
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

public class Party_Outstanding_Wise extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    TextView txtTitle,txtS1,txtS2,txtS3,txtS4,txtS5,txtS6,txtS7,txtTS1,txtTS2,txtTS3,txtTS4,txtTS5,txtTS6,txtTS7;
    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Rows of column titles; only the first row is read, to fill the seven headers.
     */
    ArrayList<HashMap<String, String>> ColumnArray = new ArrayList<>();
    /**
     * The rows now shown; each finished search replaces this list.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    EditText edSearch;
    /**
     * The search text, lowercased in callSearch before a search reads it.
     */
    String strSearch = "";
    LinearLayout layBottom;

    /**
     * Keys shared by the JSON replies, the row maps and the adapter: the SlabNName keys hold
     * column titles and the SlabNDB keys hold the amounts for each party.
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
    public static final String Key_ClientId = "ClientId";
    public static final String Key_CompanyName = "CompanyName";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_BranchName = "BranchName";
    public static final String Key_StateName = "StateName";
    /**
     * Every party row from the last load, unfiltered; each search reads from it, and DataAsync
     * replaces it in onPreExecute.
     */
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_outstanding_wise);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView)findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Outstanding My Party");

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

        listView = (ListView)findViewById(R.id.listView);

        layBottom = (LinearLayout) findViewById(R.id.layBottom);
        // The totals stay hidden until a load returns at least one party row.
        layBottom.setVisibility(View.GONE);

        txtTS1 = (TextView) findViewById(R.id.txtTS1);
        txtTS2 = (TextView) findViewById(R.id.txtTS2);
        txtTS3 = (TextView) findViewById(R.id.txtTS3);
        txtTS4 = (TextView) findViewById(R.id.txtTS4);
        txtTS5 = (TextView) findViewById(R.id.txtTS5);
        txtTS6 = (TextView) findViewById(R.id.txtTS6);
        txtTS7 = (TextView) findViewById(R.id.txtTS7);


        // Both tasks exist before any call, so callData, callSearch and onDestroy can call
        // isCancelled and cancel on them without null checks.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        edSearch = (EditText) findViewById(R.id.edSearch);
        // Each edit starts a new search over the current rows and cancels the search before it.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });
        callData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both tasks here means neither reaches onPostExecute, so neither touches the
        // views of a destroyed activity.
        if(!dataAsync.isCancelled())dataAsync.cancel(true);
        if(!searchAsync.isCancelled())searchAsync.cancel(true);
    }
    public void callData() {
        // An AsyncTask can run only once, so each call makes a fresh DataAsync; the old task is
        // cancelled first so its results are dropped.
        if(!dataAsync.isCancelled())dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);

    }
    public void callSearch() {
        // Lowercasing here matches the lowercased row text in SearchAsync, so the filter ignores
        // case.
        strSearch = strSearch.toLowerCase();
        if(!searchAsync.isCancelled())searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);

    }
    /**
     * Fetches and parses the report off the UI thread and keeps a total for each slab in its own
     * fields for onPostExecute to show.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        double dS1 = 0;
        double dS2 = 0;
        double dS3 = 0;
        double dS4 = 0;
        double dS5 = 0;
        double dS6 = 0;
        double dS7 = 0;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Party_Outstanding_Wise.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The lists are replaced before the fetch so that rows from an earlier load are not
            // mixed in.
            TempDataArray = new ArrayList<HashMap<String, String>>();
            ColumnArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... p) {
            List<String> prmList = new ArrayList<String>();
            // The user id from the session is the only parameter sent to the party report call;
            // the column call sends none.
            prmList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            //Column
            String OutColum = "" + GetDataFromSVC.GetData("ED","", "storeA_GetOutStandingColumnName");
            Log.e("OutColum", "-"+OutColum);

            //Party
            String OutParty = "" + GetDataFromSVC.GetData("ED",prmList.toString(), "storeA_GetOutStandingPartyWiseReport");
            Log.e("OutParty", "-"+OutParty);

            try {
                // A reply that is not a JSON object throws JSONException and leaves ColumnArray
                // empty; a title row missing any of the seven keys also throws, which ends the
                // loop while keeping the rows already added.
                JSONObject jsonObject = new JSONObject(OutColum);
                if (jsonObject != null)//IF NOT NULL
                {
                    // Getting JSON Array
                    if (jsonObject.has("ECOUNT")) {

                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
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
            } catch (JSONException e) {   e.printStackTrace(); }

            try {
                // Handled the same way as the titles: unparsable text gives no rows, and a row
                // missing any of the twelve keys ends the loop, keeping earlier rows and their
                // totals.
                JSONObject jsonObject = new JSONObject(OutParty);
                if (jsonObject != null)//IF NOT NULL
                {
                    // Getting JSON Array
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
                            map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                            map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                            map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                            map.put(Key_BranchName, jsonobjData.getString(Key_BranchName));
                            map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                            TempDataArray.add(map);

                            // Each slab adds to its own total separately, and a value that does
                            // not parse adds nothing. For example, two rows with Slab1DB 100.5 and
                            // 20 give dS1 = 120.5.
                            try {
                                double ddS1 = Double.parseDouble(map.get(Key_Slab1DB));
                                dS1 = dS1 + ddS1;
                            } catch (Exception e) { e.printStackTrace();}
                            try {
                                double ddS2 = Double.parseDouble(map.get(Key_Slab2DB));
                                dS2 = dS2 + ddS2;
                            } catch (Exception e) { e.printStackTrace();}
                            try {
                                double ddS3 = Double.parseDouble(map.get(Key_Slab3DB));
                                dS3 = dS3 + ddS3;
                            } catch (Exception e) { e.printStackTrace();}
                            try {
                                double ddS4 = Double.parseDouble(map.get(Key_Slab4DB));
                                dS4 = dS4 + ddS4;
                            } catch (Exception e) { e.printStackTrace(); }
                             try {
                                double ddS5 = Double.parseDouble(map.get(Key_Slab5DB));
                                dS5 = dS5 + ddS5;
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                double ddS6 = Double.parseDouble(map.get(Key_Slab6DB));
                                dS6 = dS6 + ddS6;
                            } catch (Exception e) { e.printStackTrace(); }
                            try {
                                double ddS7 = Double.parseDouble(map.get(Key_Slab7DB));
                                dS7 = dS7 + ddS7;
                            } catch (Exception e) { e.printStackTrace(); }

                        }
                    }
                }
            } catch (JSONException e) {   e.printStackTrace(); }

            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled load never reaches onPostExecute, so its dialog is closed here; the
            // task made in onCreate and cancelled unstarted by callData showed none.
            if (pd != null && pd.isShowing()) pd.dismiss();
        }

        @Override
        protected void onPostExecute(Void args) {
            // The dialog is dismissed before the search starts so the list can fill right after
            // loading.
            if (pd.isShowing()) pd.dismiss();

            // Runs the current search text over the new rows, so a filter typed while loading
            // still applies.
            callSearch();

            // With no party rows the totals bar is hidden; otherwise it shows the sums with at
            // most two decimals.
            if(TempDataArray.size() == 0){
                layBottom.setVisibility(View.GONE);
            }else{
                layBottom.setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                txtTS1.setText("" + decimalFormat.format(dS1));
                txtTS2.setText("" + decimalFormat.format(dS2));
                txtTS3.setText("" + decimalFormat.format(dS3));
                txtTS4.setText("" + decimalFormat.format(dS4));
                txtTS5.setText("" + decimalFormat.format(dS5));
                txtTS6.setText("" + decimalFormat.format(dS6));
                txtTS7.setText("" + decimalFormat.format(dS7));
            }


            // Headers come from the first title row only; when there are none, the headers keep
            // the layout's text.
            if(ColumnArray.size() > 0){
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

    /**
     * Copies into a new DataArray each row whose combined text contains the lowercased search string.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        // A list of each search's own, so an adapter built by an earlier search keeps its list
        // and a cancelled search still looping fills only its own.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... p) {
            for (int v = 0; v < TempDataArray.size(); v++) {
                HashMap<String, String> data = TempDataArray.get(v);
                // The district follows the company with no space between them, so a search for
                // "ad" matches company A with district D; missing values are joined in as "null".
                String str = data.get(Key_CompanyName) + data.get(Key_DistrictName) + " " + data.get(Key_BranchName) + " " + data.get(Key_StateName);
                // An empty search, or the text "null", keeps every row.
                if (str.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")) {
                    list.add(data);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // A new adapter per search. It is attached only here in onPostExecute, on the UI
            // thread, and DataArray takes this search's list with it.
            DataArray = list;
            Party_Outstanding_List_Adapter adapter = new Party_Outstanding_List_Adapter(Party_Outstanding_Wise.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }

}
