/*
 * Lets the user pick a district from a searchable list and returns the choice to the caller as
 * result extras. District data lives as a JSON string in MySession: DistrictListAsync refreshes
 * that cache from the web service when online, and each SearchDistrictAsync parses the cache,
 * filters it by the current search text and replaces both DistrictArray and the adapter. Every
 * edit of the search box, including the clear button, cancels the running search and starts a new
 * one, so a superseded search never updates the list. Tapping a row returns its state and district
 * names and ids under SN, SI, DN and DI.
 */
package com.fenmemex.pumps;

import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class District_List extends AppCompatActivity{

    ImageView imgLeft, imgRight, imgClear;
    TextView txtTitle;
    ListView listView;
    District_List_Adapter district_list_adapter;
    ArrayList<HashMap<String,String>>DistrictArray=new ArrayList<HashMap<String, String>>();
    /**
     * These names serve both as JSON field names read from the cache and as keys of each map in
     * DistrictArray.
     */
    public static final String Key_DistrictId="DistrictId",Key_DistrictName="DistrictName";
    public static final String Key_StateId="StateId",Key_StateName="StateName";
    DistrictListAsync districtListAsync;
    SearchDistrictAsync searchDistrictAsync;
    /**
     * Written on the UI thread by the text watcher and read by the search task in the background.
     */
    String strSearch="";
    EditText edSearch;
    ConnectionDetector cn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.district_list);
        SetStatusBar.set(District_List.this, R.color.colorPrimaryDark);
        imgLeft=(ImageView) findViewById(R.id.imgLeft);
        imgRight=(ImageView) findViewById(R.id.imgRight);
        txtTitle=(TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("District List");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgClear = (ImageView) findViewById(R.id.imgClear);

        listView=(ListView) findViewById(R.id.listView);
        edSearch= (EditText) findViewById(R.id.edSearch);
        cn=new ConnectionDetector(getApplicationContext());
        // Creating both tasks up front lets onDestroy and setDistrictList call isCancelled on them
        // without null checks.
        districtListAsync = new DistrictListAsync();
        searchDistrictAsync = new SearchDistrictAsync();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    Intent returnIntent = new Intent();
                    // position indexes DistrictArray, which is the very list handed to the current
                    // adapter, so the extras match the tapped row.
                    returnIntent.putExtra("SN", DistrictArray.get(position).get(Key_StateName));
                    returnIntent.putExtra("SI", DistrictArray.get(position).get(Key_StateId));
                    returnIntent.putExtra("DN", DistrictArray.get(position).get(Key_DistrictName));
                    returnIntent.putExtra("DI", DistrictArray.get(position).get(Key_DistrictId));
                    setResult(RESULT_OK, returnIntent);
                    finish();

            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which reruns the search with an empty
                // string and so restores the full list.
                edSearch.setText("");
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
                strSearch=edSearch.getText().toString();
                setDistrictList();
            }
        });
        districtListAsync = new DistrictListAsync();
        // The refresh and the first search start together, so the first search may read the cache
        // before the refresh stores a new copy; DistrictListAsync reruns the search only when
        // there was no cache before.
        MyAsync.callAsync(districtListAsync);
        setDistrictList();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so neither task touches this activity's views after
        // it is gone.
        if (!districtListAsync.isCancelled()) {
            districtListAsync.cancel(true);
        }
        if (!searchDistrictAsync.isCancelled()) {
            searchDistrictAsync.cancel(true);
        }
    }
    public void setDistrictList(){
        // Cancelling a finished task has no effect; cancelling a running one stops its loop at the
        // next isCancelled check and drops its result.
        if (!searchDistrictAsync.isCancelled())
            searchDistrictAsync.cancel(true);
        searchDistrictAsync = new SearchDistrictAsync();
        MyAsync.callAsync(searchDistrictAsync);
    }
    private class SearchDistrictAsync extends AsyncTask<Void, Void, Void>{
        // Filled by this search alone; the list shown and clicked becomes it in onPostExecute.
        ArrayList<HashMap<String, String>> FoundArray = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // A missing cache becomes the text "null", which fails to parse, so the catch
                // leaves FoundArray empty and an empty list is shown.
                String DistrictResult = "" + MySession.getDistrictList(getApplicationContext());
                JSONObject jsonObject = new JSONObject(DistrictResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        if (isCancelled())
                            return null;

                        // District and state are matched as one lowercase string, e.g. "ha b"
                        // matches district "Alpha" in state "Beta", and typing a state name lists
                        // all its districts.
                        String mSearch = jsonobjData.getString(Key_DistrictName) + " " +
                                jsonobjData.getString(Key_StateName);
                        if (strSearch.equals("") ||
                                mSearch.toLowerCase().contains(strSearch.toLowerCase())) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws when a field is missing, ending the scan; entries
                            // found before that point are still shown by onPostExecute.
                            map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                            map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                            map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                            map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                            FoundArray.add(map);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Error Clients", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DistrictArray = FoundArray;
            district_list_adapter = new District_List_Adapter(District_List.this, DistrictArray);
            district_list_adapter.notifyDataSetChanged();
            listView.setAdapter(district_list_adapter);
        }
    }

    private class DistrictListAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Read before the network call so onPostExecute knows whether the screen started without
         * any districts.
         */
        String sCachedList = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            sCachedList = "" + MySession.getDistrictList(getApplicationContext());

            if (cn.isConnectingToInternet()) {
                try {

                    List<String> parameters = new ArrayList<String>();
                    // The parameter list is sent in its toString form, with the user's UID as its
                    // only entry.
                    parameters.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                    String DistrictResult = "" + GetDataFromSVC.GetData(
                            "ED", parameters.toString(), "storeA_GetDistrict");
                    Log.e("DistrictResult","-"+DistrictResult);
                    // Only a response mentioning DistrictId replaces the cache, so an error reply
                    // or an empty result leaves the old list in place.
                    if (DistrictResult.contains("DistrictId")) {
                        MySession.setDistrictList(getApplicationContext(), DistrictResult);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // called after doInBackground() has finished
            if (sCachedList.equals("") || sCachedList.equals("null")) {
                // With no earlier cache the first search found nothing; rerunning it now shows
                // whatever the refresh stored, or an empty list if the call failed or the device
                // was offline.
                setDistrictList();
            }
        }
    }
}
