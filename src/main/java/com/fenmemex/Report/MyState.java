/*
 * Loads a per-state, per-branch sales and collection report for the session user, shows it as a
 * filterable list with grand totals, and opens a detail screen for a tapped row. DataAsync fetches
 * the rows off the UI thread into TempDataArray and sums six figures. When it finishes it runs
 * SearchAsync, which filters TempDataArray by strSearch into a fresh list that becomes DataArray
 * and the adapter's data. Typing in the search box reruns only SearchAsync, so filtering never
 * refetches. Each task is cancelled and replaced by a new instance before another run, because an
 * AsyncTask instance runs once.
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

public class MyState extends AppCompatActivity {

    /**
     * Keys used both as the JSON field names read from the service reply and as the row map keys
     * that MyState_List_Adapter looks up; one string serves both roles.
     */
    public static final String Key_StateId = "StateId";
    public static final String Key_StateName = "StateName";
    public static final String Key_BranchName = "BranchName";
    public static final String Key_BranchId = "BranchId";

    /**
     * Six figure keys; each value is parsed as a double for the grand totals here and again for
     * display in the adapter.
     */
    public static final String Key_SALES_Y_TGT = "SALES_Y_TGT";
    public static final String Key_SALES_Y_ACT = "SALES_Y_ACT";
    public static final String Key_SALES_M_TGT = "SALES_M_TGT";
    public static final String Key_SALES_M_ACT = "SALES_M_ACT";
    public static final String Key_COLLECTION_M_TGT = "COLLECTION_M_TGT";
    public static final String Key_COLLECTION_M_ACT = "COLLECTION_M_ACT";

    ListView listView;
    TextView txtTitle;
    ImageView imgRight, imgLeft;
    LinearLayout layBottom;
    EditText edSearch;

    DataAsync dataAsync;
    SearchAsync searchAsync;

    TextView txtTY_TGT, txtTY_ACT, txtTSM_TGT, txtTSM_ACT, txtTCM_TGT, txtTCM_ACT;

    /**
     * DataArray holds the filtered rows now shown, and a row click indexes into it. TempDataArray
     * holds every row of the last load and is only read by the filter.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<>();
    /**
     * Search text, lowercased by callSearch before each filter run; when empty, every row is
     * shown.
     */
    String strSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_state);
        SetStatusBar.set(MyState.this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My State");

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

        // The totals bar stays hidden until a load returns at least one row.
        layBottom.setVisibility(View.GONE);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes DataArray, the list the adapter shows, so the map handed over
                // through TempData.mapState is the tapped row even after filtering.
                TempData.mapState = DataArray.get(position);
                MyIntent.Goto(MyState.this, StateWise_Report.class);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // Each edit reruns the filter on the rows already loaded; it does not fetch again.
                strSearch = edSearch.getText().toString();

                callSearch();
            }
        });

        callData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still running when the activity goes is cancelled, so Android calls its
        // onCancelled in place of onPostExecute and it never touches the views or dialog of the
        // destroyed activity.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    public void callData() {
        // An AsyncTask instance can run only once, so a reload cancels any running load and builds
        // a new task, which is then passed to MyAsync.callAsync.
        if (!dataAsync.isCancelled()){ dataAsync.cancel(true);}
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // Lowercasing here pairs with the lowercased row text in SearchAsync, making the match
        // case-insensitive: "GOA" becomes "goa" and matches state "Goa".
        strSearch = strSearch.toLowerCase();

        // A filter still running is cancelled, so its onPostExecute never runs and cannot
        // overwrite the newer run's list.
        if (!searchAsync.isCancelled()){ searchAsync.cancel(true);}
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Grand totals of the six figures over every parsed row. They are summed in doInBackground
         * and shown in onPostExecute, and each new task starts them at zero.
         */
        double dTGT = 0;
        double dACT = 0;
        double dSALES_M_TGT = 0;
        double dSALES_M_ACT = 0;
        double dCOLLECTION_M_TGT = 0;
        double dCOLLECTION_M_ACT = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyState.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // A new list for each load, so rows from an earlier load are not mixed in; the filter
            // reads this list.
            TempDataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<String> Parameter = new ArrayList<>();
            // The only parameter is the session user's UID; the list's toString text is what gets
            // sent.
            Parameter.add(OB.SetData("UID", MySession.getUID(MyState.this.getApplicationContext())));
            Log.e("StateReport Para","-"+Parameter.toString());
            // Prefixing "" turns a null reply into the text "null", which new JSONObject rejects
            // with a JSONException, leaving no rows.
            String DataResult = "" + GetDataFromSVC.GetData(
                    "ED",
                    Parameter.toString(),
                    "storeA_GetStateWiseReport");
            Log.e("StateReport","-"+ DataResult);
            Log.e("Query", "-storeA_GetStateWiseReport");
            try {
                JSONObject jsonObject = new JSONObject(DataResult);
                if (jsonObject != null) {
                    // With no ECOUNT array the load yields no rows and zero totals.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // getString throws if a row lacks any of these ten names, which ends
                            // the whole loop in the catch below. Rows added before that one stay,
                            // and the totals include them.
                            map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                            map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                            map.put(Key_BranchName, jsonobjData.getString(Key_BranchName));
                            map.put(Key_BranchId, jsonobjData.getString(Key_BranchId));
                            map.put(Key_SALES_Y_TGT, jsonobjData.getString(Key_SALES_Y_TGT));
                            map.put(Key_SALES_Y_ACT, jsonobjData.getString(Key_SALES_Y_ACT));
                            map.put(Key_SALES_M_TGT, jsonobjData.getString(Key_SALES_M_TGT));
                            map.put(Key_SALES_M_ACT, jsonobjData.getString(Key_SALES_M_ACT));
                            map.put(Key_COLLECTION_M_TGT, jsonobjData.getString(Key_COLLECTION_M_TGT));
                            map.put(Key_COLLECTION_M_ACT, jsonobjData.getString(Key_COLLECTION_M_ACT));

                            double dTGT2 = 0;
                            double dACT2 = 0;
                            double dSALES_M_TGT2 = 0;
                            double dSALES_M_ACT2 = 0;
                            double dCOLLECTION_M_TGT2 = 0;
                            double dCOLLECTION_M_ACT2 = 0;

                            // A value that is not a number, such as "null" from a JSON null,
                            // leaves its part at 0, so it adds nothing to the total; the row is
                            // still kept with its raw text. Rows "12.5" and "abc" total 12.5.
                            try{dTGT2 = Double.parseDouble(map.get(Key_SALES_Y_TGT));}catch (NumberFormatException e){e.printStackTrace();}dTGT+= dTGT2;
                            try{dACT2 = Double.parseDouble(map.get(Key_SALES_Y_ACT));}catch (NumberFormatException e){e.printStackTrace();}dACT+= dACT2;
                            try{dSALES_M_TGT2 = Double.parseDouble(map.get(Key_SALES_M_TGT));}catch (NumberFormatException e){e.printStackTrace();}dSALES_M_TGT+= dSALES_M_TGT2;
                            try{dSALES_M_ACT2 = Double.parseDouble(map.get(Key_SALES_M_ACT));}catch (NumberFormatException e){e.printStackTrace();}dSALES_M_ACT+= dSALES_M_ACT2;
                            try{dCOLLECTION_M_TGT2 = Double.parseDouble(map.get(Key_COLLECTION_M_TGT));}catch (NumberFormatException e){e.printStackTrace();}dCOLLECTION_M_TGT+= dCOLLECTION_M_TGT2;
                            try{dCOLLECTION_M_ACT2 = Double.parseDouble(map.get(Key_COLLECTION_M_ACT));}catch (NumberFormatException e){e.printStackTrace();}dCOLLECTION_M_ACT+= dCOLLECTION_M_ACT2;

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
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The filter runs against the new rows with whatever search text is typed now, so a
            // query entered during the load still applies.
            callSearch();

            if (TempDataArray.size() == 0) {
                layBottom.setVisibility(View.GONE);
            } else {
                layBottom.setVisibility(View.VISIBLE);

                // The pattern "##.##" prints at most two decimals and no grouping: 1234.567 shows
                // as 1234.57 and 5.0 as 5.
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                txtTY_TGT.setText(""+decimalFormat.format(dTGT));
                txtTY_ACT.setText(""+decimalFormat.format(dACT));
                txtTSM_TGT.setText(""+decimalFormat.format(dSALES_M_TGT));
                txtTSM_ACT.setText(""+decimalFormat.format(dSALES_M_ACT));
                txtTCM_TGT.setText(""+decimalFormat.format(dCOLLECTION_M_TGT));
                txtTCM_ACT.setText(""+decimalFormat.format(dCOLLECTION_M_ACT));
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        // A list of this run's own, so matches from the previous query never carry over and a
        // cancelled run still looping fills only its own list.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread and reads TempDataArray, which only DataAsync replaces.
            for (int i = 0; i < TempDataArray.size(); i++) {
                HashMap<String, String> map = TempDataArray.get(i);

                // State and branch are joined with no separator, so a query can span them: "Goa"
                // and "Panaji" give "goapanaji", which "apan" matches. A missing name joins as the
                // text "null".
                String stateAndBranch = map.get(Key_StateName)+map.get(Key_BranchName);
                // An empty query or the literal text "null" keeps every row.
                if (stateAndBranch.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")) {
                    list.add(map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // DataArray takes the list just built where the adapter is set, so a row click reads the
            // list shown. A new adapter for every filter run.
            DataArray = list;
            MyState_List_Adapter adapter = new MyState_List_Adapter(MyState.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
