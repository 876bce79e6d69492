/*
 * Shows the state-wise outstanding report. One background load fetches the seven slab column
 * titles and the state rows from the service, sums each slab over all rows for a footer, and hands
 * the rows to a filter. The filter runs as a second background task that matches the search text
 * against each row's state and branch names and binds a new State_Outstanding_List_Adapter to the
 * matches. TempDataArray is the full result, which the load replaces and the search reads, while
 * DataArray holds only the current matches. Each run of either task cancels the previous task of
 * its kind first, and both tasks are cancelled when the activity is destroyed.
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

public class State_Outstanding_Wise extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    TextView txtTitle;

    EditText edSearch;
    TextView txtS1, txtS2, txtS3, txtS4, txtS5, txtS6, txtS7;

    TextView txtTS1, txtTS2, txtTS3, txtTS4, txtTS5, txtTS6, txtTS7;
    LinearLayout layBottom;

    ListView listView;

    /**
     * Column title rows from the service; only the first one is used, and it names the seven
     * header views.
     */
    ArrayList<HashMap<String, String>> ColumnArray = new ArrayList<>();
    /**
     * The rows currently listed. Each finished search replaces this list rather than clearing it.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    /**
     * callSearch lower-cases this value before a search reads it.
     */
    String strSearch = "";

    /**
     * Keys of the column title response; each value is both the JSON field that is read and the
     * map key that is stored.
     */
    public static final String Key_Slab1Name = "Slab1Name";
    public static final String Key_Slab2Name = "Slab2Name";
    public static final String Key_Slab3Name = "Slab3Name";
    public static final String Key_Slab4Name = "Slab4Name";
    public static final String Key_Slab5Name = "Slab5Name";
    public static final String Key_Slab6Name = "Slab6Name";
    public static final String Key_Slab7Name = "Slab7Name";


    /**
     * Keys of each state row's slab amounts, used alike for the JSON field, the row map and the
     * adapter's lookups, so changing one value changes all three.
     */
    public static final String Key_Slab1DB = "Slab1DB";
    public static final String Key_Slab2DB = "Slab2DB";
    public static final String Key_Slab3DB = "Slab3DB";
    public static final String Key_Slab4DB = "Slab4DB";
    public static final String Key_Slab5DB = "Slab5DB";
    public static final String Key_Slab6DB = "Slab6CR";
    public static final String Key_Slab7DB = "Slab7DB";


    /**
     * StateId is optional in a row; the load requires StateName and BranchName.
     */
    public static final String Key_StateId = "StateId";
    public static final String Key_StateName = "StateName";
    public static final String Key_BranchName = "BranchName";
    /**
     * Full unfiltered rows of the last load. DataAsync.onPreExecute sets a new list here before
     * that task's background step fills it, and SearchAsync reads it.
     */
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_outstanding_wise);

        SetStatusBar.set(State_Outstanding_Wise.this, R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText("Outstanding State");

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
        // The totals footer stays hidden until a load returns at least one row.
        layBottom.setVisibility(View.GONE);

        txtTS1 = (TextView) findViewById(R.id.txtTS1);
        txtTS2 = (TextView) findViewById(R.id.txtTS2);
        txtTS3 = (TextView) findViewById(R.id.txtTS3);
        txtTS4 = (TextView) findViewById(R.id.txtTS4);
        txtTS5 = (TextView) findViewById(R.id.txtTS5);
        txtTS6 = (TextView) findViewById(R.id.txtTS6);
        txtTS7 = (TextView) findViewById(R.id.txtTS7);


        // Both tasks exist before any call, so callData, callSearch and onDestroy can check and
        // cancel them without null checks; the tasks made here are never started.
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
                // Every edit restarts the search with the whole field text, cancelling any search
                // still running.
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        // The load starts last, after every view is looked up, because its results are written to
        // those views.
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task's onPostExecute never runs, so no result is written to the views of a
        // destroyed activity.
        if (!dataAsync.isCancelled()) {dataAsync.cancel(true);}
        if (!searchAsync.isCancelled()) {searchAsync.cancel(true);}
    }

    DataAsync dataAsync;
    public void callData() {
        // A load still in progress is cancelled so that only the newest load fills the report.
        if (!dataAsync.isCancelled()) {dataAsync.cancel(true);}
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        /**
         * Running slab totals for this load only; because they live on the task, each new task
         * starts them at zero.
         */
        double dS1=0, dS2=0, dS3=0, dS4=0, dS5=0, dS6=0, dS7=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(State_Outstanding_Wise.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // New lists are set here on the main thread before the background step fills them, so
            // an earlier load's rows are dropped rather than appended to.
            TempDataArray = new ArrayList<>();
            ColumnArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<String> parameters = new ArrayList<String>();
            // The user id from the session is the only parameter of the state report, sent as the
            // list's string form; the column call sends no parameters.
            parameters.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            String OutColum = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetOutStandingColumnName");
            Log.e("OutColum", "-" + OutColum);
            String OutState = "" + GetDataFromSVC.GetData("ED", parameters.toString(), "storeA_GetOutStandingStateWiseReport");
            Log.e("OutParty", "-" + OutState);

            // Failures to parse the column response are only printed; the header views then keep
            // their layout text.
            try {
                JSONObject jsonObject = new JSONObject(OutColum);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> LocalData = new HashMap<String, String>();
                            // getString throws when a field is missing, which exits this loop at
                            // the catch below, so title rows read before the faulty one are kept
                            // and later ones are dropped.
                            LocalData.put(Key_Slab1Name, jsonobjData.getString(Key_Slab1Name));
                            LocalData.put(Key_Slab2Name, jsonobjData.getString(Key_Slab2Name));
                            LocalData.put(Key_Slab3Name, jsonobjData.getString(Key_Slab3Name));
                            LocalData.put(Key_Slab4Name, jsonobjData.getString(Key_Slab4Name));
                            LocalData.put(Key_Slab5Name, jsonobjData.getString(Key_Slab5Name));
                            LocalData.put(Key_Slab6Name, jsonobjData.getString(Key_Slab6Name));
                            LocalData.put(Key_Slab7Name, jsonobjData.getString(Key_Slab7Name));

                            ColumnArray.add(LocalData);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject = new JSONObject(OutState);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> LocalData = new HashMap<String, String>();
                            // As with the columns, a missing slab, StateName or BranchName field
                            // ends the whole loop, keeping only the rows read before it.
                            LocalData.put(Key_Slab1DB, jsonobjData.getString(Key_Slab1DB));
                            LocalData.put(Key_Slab2DB, jsonobjData.getString(Key_Slab2DB));
                            LocalData.put(Key_Slab3DB, jsonobjData.getString(Key_Slab3DB));
                            LocalData.put(Key_Slab4DB, jsonobjData.getString(Key_Slab4DB));
                            LocalData.put(Key_Slab5DB, jsonobjData.getString(Key_Slab5DB));
                            LocalData.put(Key_Slab6DB, jsonobjData.getString(Key_Slab6DB));
                            LocalData.put(Key_Slab7DB, jsonobjData.getString(Key_Slab7DB));

                            // StateId alone is read under its own catch, so a row without it is
                            // still kept.
                            try {LocalData.put(Key_StateId, jsonobjData.getString(Key_StateId));} catch (JSONException e) {e.printStackTrace();}
                            LocalData.put(Key_StateName, jsonobjData.getString(Key_StateName));
                            LocalData.put(Key_BranchName, jsonobjData.getString(Key_BranchName));

                            // The row is stored before its amounts are summed, so a row with
                            // amounts that are not numbers is still listed and adds nothing to the
                            // totals.
                            TempDataArray.add(LocalData);


                            // Each slab total adds only amounts that parse: with slab 1 values 100
                            // and "abc" in two rows, dS1 ends at 100 and the footer shows 100.
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab1DB));dS1+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab2DB));dS2+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab3DB));dS3+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab4DB));dS4+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab5DB));dS5+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab6DB));dS6+=ddS1;} catch (Exception e) {e.printStackTrace();}
                            try{double ddS1=Double.parseDouble(LocalData.get(Key_Slab7DB));dS7+=ddS1;} catch (Exception e) {e.printStackTrace();}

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
            if (pd != null && pd.isShowing()){pd.dismiss();}
        }

        @Override
        protected void onPostExecute(Void args) {
            // After the dialog closes, callSearch runs the current search text over the new rows,
            // so the list matches what the field already shows.
            if (pd.isShowing()){pd.dismiss();}

            callSearch();

            // Totals use the same ##.## pattern as the rows: a sum of 1500.5 shows as 1500.5 and
            // 1500.0 as 1500.
            if (TempDataArray.size() == 0) {layBottom.setVisibility(View.GONE);}
            else
            {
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


            // Only the first column row names the headers; if there is none, the headers keep
            // their layout text.
            if (ColumnArray.size() > 0) {
                HashMap<String, String> LocalData = ColumnArray.get(0);
                txtS1.setText(LocalData.get(Key_Slab1Name));
                txtS2.setText(LocalData.get(Key_Slab2Name));
                txtS3.setText(LocalData.get(Key_Slab3Name));
                txtS4.setText(LocalData.get(Key_Slab4Name));
                txtS5.setText(LocalData.get(Key_Slab5Name));
                txtS6.setText(LocalData.get(Key_Slab6Name));
                txtS7.setText(LocalData.get(Key_Slab7Name));
            }
        }
    }



    public void callSearch() {
        // The field itself is lower-cased once here, so each row comparison can use it directly
        // while only the row names are lower-cased per row.
        strSearch = strSearch.toLowerCase();

        if (!searchAsync.isCancelled()) {searchAsync.cancel(true);}
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }
    SearchAsync searchAsync;
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        // Each search builds a list of its own, so the adapter from the previous search keeps its
        // list and a cancelled search still looping fills only its own.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Matching joins the state and branch names with no separator, so the search "ab"
            // matches state "xa" with branch "bc". An empty search, or the text null, keeps every
            // row in load order.
            for (int i = 0; i < TempDataArray.size(); i++) {
                HashMap<String, String> newData = TempDataArray.get(i);

                String StateName = newData.get(Key_StateName);
                String BranchName = newData.get(Key_BranchName);
                StateName += BranchName;

                if (StateName.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")) {
                    list.add(newData);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // A new adapter is built for each finished search, bound to that search's list, which
            // DataArray takes here.
            DataArray = list;
            State_Outstanding_List_Adapter adapter = new State_Outstanding_List_Adapter(State_Outstanding_Wise.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
