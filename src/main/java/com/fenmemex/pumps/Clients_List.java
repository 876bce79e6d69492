/*
 * Shows the clients held in the session cache as a searchable list, filtered by a state spinner
 * and by free text. A tap either hands the client back to the caller or opens its details.
 * onCreate wires the views and starts a background download of every client page into the session
 * cache. It also starts the state task, which fills the spinner from the cached state list and
 * again after fetching that list. Each spinner change or search edit goes through setClientsList,
 * which cancels the running search and starts a new one; that search reads the cache off the UI
 * thread and swaps in a new adapter when it finishes. Downloaded clients reach the list only
 * through the cache that a later search reads.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clients_List extends AppCompatActivity {

    ImageView imgLeft, imgRight, imgClear, imgAdd;
    LinearLayout layRight;
    TextView txtTitle;
    ListView listView;
    Clients_List_Adapter clients_list_adapter;
    /**
     * Rows of the list now shown. Each finished search replaces this list as a whole, and a tap
     * reads it by position. It starts empty, so no row exists until the first search completes.
     */
    ArrayList<HashMap<String, String>> ClientListArray = new ArrayList<HashMap<String, String>>();
    EditText edSearch;
    /**
     * Current search text. The text watcher writes it on the UI thread, and the search task reads
     * it in its background work.
     */
    String strSearch = "";
    /**
     * Always holds a task object, started or not, so setClientsList and onDestroy can check and
     * cancel it without a null test.
     */
    SearchClientAsync searchClientAsync;
    ConnectionDetector cn;
    StateListAsync stateListAsync;
    ClientListAsync clientListAsync;
    int RequestCode = 18;
    Spinner spnState;
    /**
     * The chosen state, seeded from the session in onCreate. The spinner listener sets both, or
     * clears both to "" for the placeholder, and isShowDetails compares against mStateID.
     */
    String mStateID = "", mStateName = "";
    /**
     * StateArray and StateArray_name run in parallel: entry p of each is spinner position p, and
     * position 0 is the placeholder.
     */
    ArrayList<HashMap<String, String>> StateArray = new ArrayList<HashMap<String, String>>();
    ArrayList<String> StateArray_name = new ArrayList<String>();

    /**
     * Set when the extra UKN is "1". Each search then puts an "Unknown" row with ClientId "0"
     * first.
     */
    boolean isUnknown = false;
    /**
     * Set when the extra ISCD is "1". A tap then opens details instead of returning a result, and
     * isShowDetails applies the permitted-state check.
     */
    boolean isClientDetails = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_list);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText("Clients List");

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgRight.setImageResource(R.drawable.addeventicon);
        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Clients_List.this, AddClient.class);
            }
        });

        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                // A missing extra gives null, and "" + null is "null", so only the exact string
                // "1" turns either flag on.
                if (("" + b.getString("UKN")).equals("1")) {
                    isUnknown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (("" + b.getString("ISCD")).equals("1")) {
                    isClientDetails = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);
        spnState = (Spinner) findViewById(R.id.spnState);

        cn = new ConnectionDetector(getApplicationContext());
        // Both tasks are created here but not run. setClientsList and setStateAsync cancel these
        // and run fresh ones.
        searchClientAsync = new SearchClientAsync();
        stateListAsync = new StateListAsync();

        // Seeds the state from the session; setState later preselects the spinner position whose
        // id matches.
        mStateID = MySession.getStateId(getApplicationContext());
        mStateName = MySession.getStateName(getApplicationContext());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Position indexes ClientListArray, which the last finished search set to the
                // adapter's own list. In picker mode the client's id, company, contact, mobile and
                // district go back under CID, CNM, CPNM, MO and DN with RESULT_OK. Otherwise only
                // CID is passed to ClientDetails, and this screen stays open.
                if (!isClientDetails) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("CID", ClientListArray.get(position).get("ClientId"));
                    returnIntent.putExtra("CNM", ClientListArray.get(position).get("CompanyName"));
                    returnIntent.putExtra("CPNM", ClientListArray.get(position).get("ContactPersonName"));
                    returnIntent.putExtra("MO", ClientListArray.get(position).get("MobileNo"));
                    returnIntent.putExtra("DN", ClientListArray.get(position).get("DistrictName"));

                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    Intent detailsIntent = new Intent(Clients_List.this, ClientDetails.class);
                    Bundle b = new Bundle();
                    b.putString("CID", ClientListArray.get(position).get("ClientId"));
                    detailsIntent.putExtras(b);
                    startActivity(detailsIntent);
                }
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edSearch.setText("");
            }
        });
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Clients_List.this, AddClient.class);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing through imgClear, restarts the search with the
                // whole text.
                strSearch = "" + edSearch.getText().toString();
                setClientsList();
            }
        });

        // Downloads every client page into the session cache in the background. Its result is not
        // applied to the list directly.
        clientListAsync = new ClientListAsync();
        MyAsync.callAsync(clientListAsync);

        // Position 0 is the placeholder and clears the state, so the search covers all states. The
        // listener is registered before setStateAsync fills the spinner, so selections made in
        // setState also run a search.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spnState.getSelectedItemPosition() != 0) {
                    mStateID = StateArray.get(spnState.getSelectedItemPosition()).get("StateId");
                    mStateName = StateArray.get(spnState.getSelectedItemPosition()).get("StateName");
                } else {
                    mStateID = "";
                    mStateName = "";
                }

                setClientsList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setStateAsync();
    }

    /**
     * Decides whether the search may list any cached clients, and in picker mode it is always
     * true. In details mode it reads the permitted-state JSON from the session and is true when an
     * entry under ECOUNT has the current mStateID or "0", where "0" allows any state. Example:
     * with entries "3" and "5", mStateID "5" gives true, while "4" or "" gives false. A missing
     * list or bad JSON is logged and gives false.
     */
    public boolean isShowDetails() {
        boolean isShow = false;
        if (isClientDetails) {

            try {
                String PermittedStateResult = "" + MySession.getPermittedState(getApplicationContext());
                JSONObject jsonObject = new JSONObject(PermittedStateResult);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            String mSSSID = "" + jsonobjData.getString("StateId");

                            if (mStateID.equals(mSSSID) || mSSSID.equals("0")) {
                                isShow = true;
                                break;
                            }

                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Error Clients", e.toString());
            }
        } else {
            isShow = true;
        }

        return isShow;
    }

    /**
     * Asks all three tasks to stop; a cancelled task skips its onPostExecute, so none touches this
     * screen afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!clientListAsync.isCancelled()) {
            clientListAsync.cancel(true);
        }
        if (!searchClientAsync.isCancelled()) {
            searchClientAsync.cancel(true);
        }
        if (!stateListAsync.isCancelled()) {
            stateListAsync.cancel(true);
        }
    }

    /**
     * Restarts the search. Cancelling the old task makes its row loop return early and keeps its
     * onPostExecute from running, so only the newest search replaces the list.
     */
    public void setClientsList() {
        if (!searchClientAsync.isCancelled()) {
            searchClientAsync.cancel(true);
        }
        searchClientAsync = new SearchClientAsync();
        MyAsync.callAsync(searchClientAsync);
    }


    /**
     * Same restart pattern for the state task, called once from onCreate.
     */
    public void setStateAsync() {
        if (!stateListAsync.isCancelled()) {
            stateListAsync.cancel(true);
        }
        stateListAsync = new StateListAsync();
        MyAsync.callAsync(stateListAsync);
    }

    /**
     * Fills the spinner from the cached state list at once, then fetches the list from the server
     * and, on a usable reply, caches it and builds the spinner again. setState touches views, so
     * both calls are posted to the UI thread. Without a connection only the cached list is used.
     */
    private class StateListAsync extends AsyncTask<Void, Void, Void> {

        String str = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setState();
                }
            });

            if (cn.isConnectingToInternet()) {
                try {
                    String StateResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetStateList");
                    Log.e("StateResult", "-" + StateResult);

                    // A reply without "StateId" leaves both the cached list and the spinner as
                    // they were.
                    if (StateResult.contains("StateId")) {
                        MySession.setStateList(getApplicationContext(), StateResult);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setState();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Builds the spinner while it lists no state beyond the placeholder. Index 0 is a placeholder
     * with an empty id, followed by the states in server order, so spinner position p is JSON
     * entry p-1.
     */
    public void setState() {
        String StateResult = MySession.getStateList(getApplicationContext());

        Log.e("StateResult", "-" + StateResult);
        Log.e("mStateID", "-" + mStateID);

        // Once states are listed, later calls do nothing. A first call on an empty cache lists
        // only the placeholder, so the call after the fetch builds the spinner again.
        if (StateArray.size() <= 1) {
            StateArray.clear();
            StateArray_name.clear();
            // Nothing but the placeholder could be chosen until now, so the saved state is
            // preselected as when the cache is filled.
            mStateID = MySession.getStateId(getApplicationContext());
            int selectedPoss = 0;
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("StateId", "");
            map1.put("StateName", "");
            StateArray_name.add("Select State");
            StateArray.add(map1);

            try {
                JSONObject jsonObject = new JSONObject(StateResult);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            String sID = "" + jsonobjData.getString("StateId");

                            // Spinner position is the JSON index plus one for the placeholder: a
                            // saved id "9" at entry 2 selects position 3. With no match the
                            // placeholder stays selected, and if an id repeats, the last match
                            // wins.
                            if (mStateID.equals(sID)) {
                                selectedPoss = i;
                                selectedPoss++;
                            }
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("StateId", "" + jsonobjData.getString("StateId"));
                            map.put("StateName", "" + jsonobjData.getString("StateName"));
                            StateArray_name.add("" + jsonobjData.getString("StateName"));
                            StateArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // After a parse error the spinner is still built from the states read so far; an
            // unusable cache gives only the placeholder.
            ArrayAdapter<String> dataAdapterState = new ArrayAdapter<String>(this, R.layout.spinner_text_text, StateArray_name);
            dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(dataAdapterState);

            // The selection reaches the spinner listener, which sets mStateID and mStateName and
            // starts a search.
            spnState.setSelection(selectedPoss);
        }
    }


    /**
     * Filters the cached clients by state and search text off the UI thread and then shows the
     * result. mCount counts the rows in the chosen state before the text filter and is only
     * logged.
     */
    private class SearchClientAsync extends AsyncTask<Void, Void, Void> {
        String sSID = "";
        int mCount = 0;
        // The task's own list shadows the screen's field, so a search cancelled by a newer one
        // fills only its own list, and a tap reads the list the adapter shows.
        ArrayList<HashMap<String, String>> ClientListArray = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the spinner on the UI thread before the background work starts. A position of
            // 0, or -1 while no adapter is set, means no state filter.
            if (spnState.getSelectedItemPosition() <= 0) {
                sSID = "";
            } else {
                sSID = StateArray.get(spnState.getSelectedItemPosition()).get("StateId");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ClientListArray = new ArrayList<HashMap<String, String>>();

                // The Unknown row is added before filtering, so it shows whatever the state or
                // text, and it counts toward the title.
                if (isUnknown) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ClientId", "0");
                    map.put("ContactPersonName", "Unknown Person");
                    map.put("MobileNo", "");
                    map.put("CompanyName", "Unknown Company");
                    map.put("Town", "");
                    map.put("DistrictId", "0");
                    map.put("DistrictName", "");

                    ClientListArray.add(map);
                }

                try {
                    ArrayList<HashMap<String, String>> TempDataArray = new ArrayList<HashMap<String, String>>();
                    // When isShowDetails is false, nothing is read, and the list holds at most the
                    // Unknown row.
                    if (isShowDetails()) {
                        TempDataArray = MySession.getClientsArray(getApplicationContext());
                    }
                    Log.e("TempDataArray S", "-" + TempDataArray.size());
                    for (int i = 0; i < TempDataArray.size(); i++) {
                        HashMap<String, String> dataMap = TempDataArray.get(i);
                        // Checked on each row, so a search replaced by a newer one stops early.
                        if (isCancelled()) return null;
                        String strStateID = dataMap.get("StateId");

                        // This is an exact match. With no state selected, sSID is "" and every
                        // state passes. A null StateId throws, and the inner catch keeps the rows
                        // gathered so far.
                        if (sSID.equals("") || strStateID.equals(sSID)) {
                            mCount++;
                            // The text filter is a case-insensitive substring test over contact,
                            // mobile, town, company and district joined by spaces. For example,
                            // "ab" matches a CompanyName "Abc Ltd", and an empty search passes
                            // every row.
                            String mSearch = dataMap.get("ContactPersonName") + " " + dataMap.get("MobileNo") + " " + dataMap.get("Town") + " " + dataMap.get("CompanyName") + " " + dataMap.get("DistrictName");
                            if (strSearch.equals("") || mSearch.toLowerCase().contains(strSearch.toLowerCase())) {
                                // Only the seven keys the adapter and the tap handler use are
                                // copied.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ClientId", dataMap.get("ClientId"));
                                map.put("ContactPersonName", dataMap.get("ContactPersonName"));
                                map.put("MobileNo", dataMap.get("MobileNo"));
                                map.put("CompanyName", dataMap.get("CompanyName"));
                                map.put("Town", dataMap.get("Town"));
                                map.put("DistrictId", dataMap.get("DistrictId"));
                                map.put("DistrictName", dataMap.get("DistrictName"));
                                ClientListArray.add(map);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Error Clients", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Runs only for a search that was not cancelled. It publishes this task's list as the
            // screen's list so taps and the adapter agree. The title count includes the Unknown
            // row.
            Clients_List.this.ClientListArray = ClientListArray;
            clients_list_adapter = new Clients_List_Adapter(Clients_List.this, ClientListArray);
            clients_list_adapter.notifyDataSetChanged();
            listView.setAdapter(clients_list_adapter);

            Log.e("mCount", "-" + mCount);
            txtTitle.setText("Clients List (" + ClientListArray.size() + ")");
        }
    }

    /**
     * Downloads the full client list page by page for the session's user id and stores it in the
     * session cache for later searches. It changes nothing on screen.
     */
    private class ClientListAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without a connection nothing is fetched, and the cached clients stay as they are.
            if (cn.isConnectingToInternet()) {
                try {
                    // This local list shadows the screen's field, so the download never touches
                    // the rows on screen.
                    ArrayList<HashMap<String, String>> ClientListArray = new ArrayList<HashMap<String, String>>();

                    // Fetch pages of 100 clients until a page comes back without clients
                    int m = 0;
                    // At most 200 pages of 100 are requested, so at most 20,000 clients. m is the
                    // 1-based page number.
                    for (int j = 0; j < 200; j++) {
                        m = m + 1;

                        List<String> MC = new ArrayList<String>();
                        MC.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        MC.add(OB.SetData("PageNumber", "" + m));
                        MC.add(OB.SetData("PageSize", "100"));

                        Log.e("ClientPag Para", "-" + MC.toString());

                        String ClientResult = "" + GetDataFromSVC.GetData("ED", MC.toString(), "storeA_GetNewClientList");

                        Log.e("ClientPage " + m, "-" + ClientResult);

                        // A reply without "ClientId" ends the loop. A reply that fails to parse,
                        // or has a row missing one of the thirteen fields, keeps the rows read
                        // before the error and moves on to the next page.
                        if (ClientResult.contains("ClientId")) {
                            try {
                                JSONObject jsonObject = new JSONObject(ClientResult);
                                if (jsonObject != null) {
                                    if (jsonObject.has("ECOUNT")) {
                                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                        for (int i = 0; i < jsonarray.length(); i++) {

                                            JSONObject jsonobjData = jsonarray.getJSONObject(i);

                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("ClientId", "" + jsonobjData.getString("ClientId"));
                                            map.put("ContactPersonName", jsonobjData.getString("ContactPersonName"));
                                            map.put("MobileNo", jsonobjData.getString("MobileNo"));
                                            map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                            map.put("Town", jsonobjData.getString("Town"));
                                            map.put("DistrictId", jsonobjData.getString("DistrictId"));
                                            map.put("DistrictName", jsonobjData.getString("DistrictName"));
                                            map.put("ClientTypeId", jsonobjData.getString("ClientTypeId"));
                                            map.put("ClientType", jsonobjData.getString("ClientType"));
                                            map.put("ClientTypeCode", jsonobjData.getString("ClientTypeCode"));
                                            map.put("StateId", jsonobjData.getString("StateId"));
                                            map.put("OnParentList", jsonobjData.getString("OnParentList"));
                                            map.put("IsParent", jsonobjData.getString("IsParent"));
                                            ClientListArray.add(map);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }

                    Log.e("Client Size", "-" + ClientListArray.size());
                    // The cache is replaced only by a download at least as large as it. With 350
                    // cached, a fetch of 300 is dropped, while one of 350 or more is stored. An
                    // empty download never replaces it.
                    if (ClientListArray.size() > 0) {
                        ArrayList<HashMap<String, String>> ClientListArraySession = MySession.getClientsArray(getApplicationContext());
                        if (ClientListArray.size() >= ClientListArraySession.size()) {
                            MySession.addClientsArray(getApplicationContext(), ClientListArray);
                        }
                    }


                } catch (Exception e) {
                    // Any other failure, such as an error from the service call, ends the download
                    // with nothing stored, since the cache write comes after the loop.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {


        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
