/*
 * Shows a district-wise sales and collection report. onCreate wires the views and starts
 * DataAsync, which fetches rows for the session user from the service, parses them into
 * TempDataArray and sums six totals for the bottom bar. After each load, and on each edit of the
 * search box, SearchAsync filters TempDataArray by state plus district name into a new list that
 * becomes DataArray and backs a new MyDistrict_List_Adapter. A row tap passes that row's map
 * through TempData.mapDistrict to DistrictWise_Report. Both tasks read and replace the shared
 * activity fields, and each call cancels the previous task before starting a new one.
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

public class MyDistrict extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    TextView txtTitle;
    EditText edSearch;
    LinearLayout layBottom;
    TextView txtTY_TGT, txtTY_ACT, txtTSM_TGT, txtTSM_ACT, txtTCM_TGT, txtTCM_ACT;
    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * These keys are both the JSON field names read from each ECOUNT entry and the map keys of
     * every row, and MyDistrict_List_Adapter reads rows through the same constants.
     */
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_StateName = "StateName";
    public static final String Key_SALES_Y_TGT = "SALES_Y_TGT";
    public static final String Key_SALES_Y_ACT = "SALES_Y_ACT";
    public static final String Key_SALES_M_TGT = "SALES_M_TGT";
    public static final String Key_SALES_M_ACT = "SALES_M_ACT";
    public static final String Key_COLLECTION_M_TGT = "COLLECTION_M_TGT";
    public static final String Key_COLLECTION_M_ACT = "COLLECTION_M_ACT";
    /**
     * TempDataArray holds every parsed row and is replaced at the start of each load. DataArray is
     * the filtered subset given to the current adapter, so list positions index into it.
     */
    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    /**
     * Filter text, lowercased by callSearch before each search; an empty value matches every row.
     */
    String strSearch="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_district);
        SetStatusBar.set(MyDistrict.this, R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My District");

        // These two instances are only ever cancelled, never run. Without them the first callData,
        // callSearch or onDestroy would call isCancelled on a null task.
        dataAsync=new DataAsync();
        searchAsync = new SearchAsync();

        listView= (ListView) findViewById(R.id.listView);
        txtTY_TGT = (TextView) findViewById(R.id.txtTY_TGT);
        txtTY_ACT = (TextView) findViewById(R.id.txtTY_ACT);
        txtTSM_TGT= (TextView) findViewById(R.id.txtTSM_TGT);
        txtTSM_ACT= (TextView) findViewById(R.id.txtTSM_ACT);
        txtTCM_TGT= (TextView) findViewById(R.id.txtTCM_TGT);
        txtTCM_ACT= (TextView) findViewById(R.id.txtTCM_ACT);
        layBottom= (LinearLayout) findViewById(R.id.layBottom);
        edSearch = (EditText) findViewById(R.id.edSearch);

        // The totals bar stays hidden until a load returns at least one row.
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
                // position indexes DataArray, the filtered list on screen, not TempDataArray; e.g.
                // if search "sur" leaves two rows, position 1 is the second match.
                TempData.mapDistrict=DataArray.get(position);
                MyIntent.Goto(MyDistrict.this,DistrictWise_Report.class);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke restarts the search, cancelling the SearchAsync before it.
                strSearch=edSearch.getText().toString();
                callSearch();
            }
        });

        // Initial load; its onPostExecute runs the first search, and that search is what fills the
        // list.
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling means a finished activity's tasks get onCancelled instead of onPostExecute,
        // so they never touch its views.
        if(!dataAsync.isCancelled())
            dataAsync.cancel(true);
        if(!searchAsync.isCancelled())
            searchAsync.cancel(true);
    }

    public void callData() {
        // Cancelling a running load triggers its onCancelled, which closes its dialog; on the
        // first call this cancels the unstarted instance from onCreate.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // The filter text is lowercased once here, and SearchAsync lowercases each row's text, so
        // matching ignores case.
        strSearch=strSearch.toLowerCase();
        if (!searchAsync.isCancelled())
            searchAsync.cancel(true);
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Running totals over the parsed rows, held per task so each new load starts from zero.
         */
        double dTGT = 0, dACT = 0, dSALES_M_TGT = 0, dSALES_M_ACT = 0, dCOLLECTION_M_TGT = 0, dCOLLECTION_M_ACT = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyDistrict.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A new list rather than a cleared one, so rows from an earlier load are dropped; the
            // background step fills it.
            TempDataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> M = new ArrayList<>();
            // The request parameters are a one-item list holding the session UID, sent in its
            // toString form.
            M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            Log.e("DistricReport Para", "-" + M.toString());
            // Prefixing "" turns a null result into the text "null". JSONObject rejects that text,
            // so the catch below leaves TempDataArray empty and the totals at zero.
            String DataResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetDistrictWiseReport");
            Log.e("DistricReport", "-" + DataResult);
            Log.e("DistricReport Query", "-" + "storeA_GetDistrictWiseReport");

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(DataResult);
                // A response without ECOUNT gives no rows and zero totals, which keeps the totals
                // bar hidden.
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // getString throws JSONException on a missing key and ends the loop.
                        // Earlier rows stay, along with their totals. The failing row is dropped
                        // whole, because nothing is summed or added before these puts finish.
                        map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                        map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                        map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                        map.put(Key_SALES_Y_TGT, jsonobjData.getString(Key_SALES_Y_TGT));
                        map.put(Key_SALES_Y_ACT, jsonobjData.getString(Key_SALES_Y_ACT));
                        map.put(Key_SALES_M_TGT, jsonobjData.getString(Key_SALES_M_TGT));
                        map.put(Key_SALES_M_ACT, jsonobjData.getString(Key_SALES_M_ACT));
                        map.put(Key_COLLECTION_M_TGT, jsonobjData.getString(Key_COLLECTION_M_TGT));
                        map.put(Key_COLLECTION_M_ACT, jsonobjData.getString(Key_COLLECTION_M_ACT));

                        // Per-row values start at 0, so a non-numeric field adds nothing to its
                        // total instead of failing the load; e.g. SALES_Y_TGT "abc" contributes 0
                        // while the map still holds "abc".
                        double dTGT2 = 0, dACT2 = 0, dSALES_M_TGT2 = 0, dSALES_M_ACT2 = 0, dCOLLECTION_M_TGT2 = 0, dCOLLECTION_M_ACT2 = 0;

                        try {
                            dTGT2 = Double.parseDouble(map.get(Key_SALES_Y_TGT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dTGT += dTGT2;
                        try {
                            dACT2 = Double.parseDouble(map.get(Key_SALES_Y_ACT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dACT += dACT2;
                        try {
                            dSALES_M_TGT2 = Double.parseDouble(map.get(Key_SALES_M_TGT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dSALES_M_TGT += dSALES_M_TGT2;
                        try {
                            dSALES_M_ACT2 = Double.parseDouble(map.get(Key_SALES_M_ACT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dSALES_M_ACT += dSALES_M_ACT2;
                        try {
                            dCOLLECTION_M_TGT2 = Double.parseDouble(map.get(Key_COLLECTION_M_TGT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dCOLLECTION_M_TGT += dCOLLECTION_M_TGT2;
                        try {
                            dCOLLECTION_M_ACT2 = Double.parseDouble(map.get(Key_COLLECTION_M_ACT));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        dCOLLECTION_M_ACT += dCOLLECTION_M_ACT2;
                        TempDataArray.add(map);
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
        protected void onPostExecute(Void args) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The filter runs again over the new TempDataArray with the current search text, and
            // its result replaces DataArray and the adapter.
            callSearch();
            if (TempDataArray.size() == 0) {
                layBottom.setVisibility(View.GONE);
            } else {
                layBottom.setVisibility(View.VISIBLE);
                // "##.##" keeps at most two decimals and drops trailing zeros: 1234.567 shows as
                // 1234.57, 1500.0 as 1500, and 0.5 as .5, since no integer digit is required.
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
        // A list of this run's own leaves the adapter from the previous run holding its list,
        // and a cancelled run still looping fills only its own.
        ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads TempDataArray as it stands when this task runs; if there are no rows the list
            // stays empty and the new adapter shows nothing.
            for(int i=0;i<TempDataArray.size();i++){
                HashMap<String, String> map=TempDataArray.get(i);
                // The state and district names are joined with no separator, and a missing value
                // becomes "null". A query can therefore match across the join: state "Goa" with
                // district "North" gives "goanorth", which "anor" matches.
                String str=map.get(Key_StateName)+""+map.get(Key_DistrictName);
                // Empty text, or the literal text "null", keeps every row.
                if(str.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.equals("null")){
                    list.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // DataArray takes that run's list where the adapter is set, so a row click reads the
            // list shown. Each search builds a new adapter over it.
            DataArray=list;
            MyDistrict_List_Adapter myDistrict_list_adapter=new MyDistrict_List_Adapter(MyDistrict.this,DataArray);
            myDistrict_list_adapter.notifyDataSetChanged();
            listView.setAdapter(myDistrict_list_adapter);
        }
    }
}
