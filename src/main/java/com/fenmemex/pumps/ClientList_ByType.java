/*
 * Lets the user pick a client and hands its id, company, contact, mobile and district back to the
 * calling screen as an activity result. Clients come from a list cached in MySession:
 * ClientListAsync downloads every page from the service into that cache, while SearchClientAsync
 * filters the cache by the chosen state, by the search text and, for client type code "MD", by the
 * parent-list flag. Each text edit or state selection cancels the running search and starts a new
 * one, whose result replaces ClientListArray and the list adapter together. StateListAsync fills
 * the state spinner, first from the cached state list and then from the service. AddClientsDialog
 * saves a new client, reloads the cache and reruns the search.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientList_ByType extends AppCompatActivity {
    ImageView imgClear;
    EditText edSearch;
    ConnectionDetector cn;
    ListView listView;
    Clients_List_Adapter clients_list_adapter;
    ClientListAsync clientListAsync;
    SearchClientAsync searchClientAsync;
    /**
     * Rows currently shown; SearchClientAsync.onPostExecute replaces the whole list together with
     * the adapter, so a tapped position indexes the same rows the user sees.
     */
    ArrayList<HashMap<String,String>> ClientListArray = new ArrayList<HashMap<String, String>>();
    /**
     * Search text read by SearchClientAsync on its background thread; an empty string lets every
     * cached client through the text filter.
     */
    String strSearch = "";
    TextView txtTitle,txtDistrict;
    ImageView imgLeft,imgRight;
    ImageView imgAdd;
    AddClientsDialog addClientsDialog;
    /**
     * Ties the District_List launch in AddClientsDialog to the check in onActivityResult; both
     * must use the same value.
     */
    int RequestCode = 18;
    /**
     * Set by onActivityResult from District_List; AddClientsDialog refuses to save while
     * sDistrictID is empty and clears all four each time it is created.
     */
    String sDistrictID = "", sDistrictName = "",sStateID = "", sStateName = "";
    /**
     * State stored in the session, used by setState to preselect the spinner.
     */
    String mStateID = "", mStateName = "";
    StateListAsync stateListAsync;
    Spinner spnState;
    /**
     * Parallel to StateArray_name by index: position 0 is the "Select State" placeholder with an
     * empty StateId, and each later position holds the state whose name is shown at that spinner
     * position.
     */
    ArrayList<HashMap<String, String>> StateArray = new ArrayList<HashMap<String, String>>();
    ArrayList<String> StateArray_name = new ArrayList<String>();

    /**
     * True when the UKN extra equals "1"; every search then puts an "Unknown" row with ClientId
     * "0" first.
     */
    boolean isUnknown  = false ;
    /**
     * Taken from the CTYPE extra; "MD" restricts the list to clients on the parent list.
     */
    String sClientTypeCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_list_bytype);
        SetStatusBar.set(ClientList_ByType.this,R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Clients List");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgRight.setImageResource(R.drawable.addeventicon);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's right icon opens the AddClient screen, the same target as imgAdd.
                MyIntent.Goto(ClientList_ByType.this,AddClient.class);
            }
        });

        Bundle b = getIntent().getExtras();


        if(b != null)
        {
            // Prefixing "" turns a missing CTYPE extra into the string "null", which never equals
            // "MD", so no parent-list filter applies.
            sClientTypeCode = ""+b.getString("CTYPE");

            try
            {   String UKN = ""+b.getString("UKN");

                if(UKN.equals("1"))
                {
                    isUnknown = true;
                }


            }catch(Exception e){
                e.printStackTrace();
            }
        }




        imgAdd = (ImageView)findViewById(R.id.imgAdd);
        imgClear = (ImageView)findViewById(R.id.imgClear);
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);
        spnState = (Spinner) findViewById(R.id.spnState);
        cn = new ConnectionDetector(getApplicationContext());
        // Both tasks exist before any listener can fire, so setClientsList, setStateAsync and
        // onDestroy can call isCancelled on them without a null check.
        searchClientAsync = new SearchClientAsync();
        stateListAsync = new StateListAsync();
        mStateID = MySession.getStateId(getApplicationContext());
        mStateName = MySession.getStateName(getApplicationContext());

        // Returns the tapped row through RESULT_OK extras CID, CNM, CPNM, MO and DN and closes the
        // screen; for the unknown row CID is "0" and DN is empty.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("CID", ClientListArray.get(position).get("ClientId"));
                returnIntent.putExtra("CNM",ClientListArray.get(position).get("CompanyName") );
                returnIntent.putExtra("CPNM",ClientListArray.get(position).get("ContactPersonName"));
                returnIntent.putExtra("MO", ClientListArray.get(position).get("MobileNo"));
                returnIntent.putExtra("DN", ClientListArray.get(position).get("DistrictName"));
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged, which reruns the search with no text
                // filter.
                edSearch.setText("");
            }
        });
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    MyIntent.Goto(ClientList_ByType.this,AddClient.class);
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
                // Every edit, including each typed character, replaces the running search with a
                // new one.
                strSearch = edSearch.getText().toString();
                setClientsList();
            }
        });

        clientListAsync = new ClientListAsync();
        // The download only writes the session cache and never touches the shown list, so its new
        // clients appear once a later search runs.
        MyAsync.callAsync(clientListAsync);
        // Selections made by setState's setSelection reach this listener too, so building the
        // spinner also reruns the search with the new state.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setClientsList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setStateAsync();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels all three tasks so none keeps working for a destroyed screen; cancel(true) may
        // also interrupt a running network call.
        if(!clientListAsync.isCancelled())
        {
            clientListAsync.cancel(true);
        }
        if(!searchClientAsync.isCancelled())
        {
            searchClientAsync.cancel(true);
        }
        if(!stateListAsync.isCancelled())
        {
            stateListAsync.cancel(true);
        }

    }

    /**
     * An AsyncTask instance runs only once, so a fresh one is built for each search. Cancelling
     * the old one first matters because a cancelled AsyncTask does not deliver onPostExecute, so a
     * slower, older search cannot overwrite a newer result.
     */
    public void setClientsList()
    {

        if(!searchClientAsync.isCancelled())
        {
            searchClientAsync.cancel(true);
        }
        searchClientAsync = new SearchClientAsync();
        MyAsync.callAsync(searchClientAsync);
    }

    /**
     * Same cancel-then-recreate pattern as setClientsList, since a finished or cancelled task
     * cannot be executed again.
     */
    public void setStateAsync() {
        if(!stateListAsync.isCancelled())
        {
            stateListAsync.cancel(true);
        }
        stateListAsync = new StateListAsync();
        MyAsync.callAsync(stateListAsync);
    }

    public void setState(){
        // An empty or malformed cached string throws JSONException, which is caught below, leaving
        // only the placeholder in the spinner.
        String StateResult = MySession.getStateList(getApplicationContext());
        int selectedPoss = 0 ;
        // Runs while StateArray holds no state beyond the placeholder; once states are listed,
        // later calls leave the spinner as it is, so a list refreshed by StateListAsync shows on
        // the next launch. A first call on an empty cache lists only the placeholder, so the call
        // after the fetch builds the spinner again.
        if(StateArray.size() <= 1) {
            StateArray.clear();
            StateArray_name.clear();
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("StateId", "");
            map1.put("StateName", "");
            StateArray_name.add("Select State");
            StateArray.add(map1);
            try {
                JSONObject jsonObject = new JSONObject(StateResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        String sID = "" +jsonobjData.getString("StateId");
                        // The spinner position is the JSON index plus one for the placeholder: if
                        // the session state is the third entry (i = 2), selectedPoss becomes 3.
                        // With no match it stays 0, the placeholder, which means all states.
                        if(mStateID.equals(sID))
                        {
                            selectedPoss = i;
                            selectedPoss +=1;
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("StateId", jsonobjData.getString("StateId"));
                        map.put("StateName", jsonobjData.getString("StateName"));
                        StateArray_name.add(jsonobjData.getString("StateName"));
                        StateArray.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter shows StateArray_name, so spinner positions line up with StateArray for
            // the StateId lookup in SearchClientAsync.
            ArrayAdapter<String> dataAdapterState = new ArrayAdapter<String>(this, R.layout.spinner_text_text, StateArray_name);
            dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(dataAdapterState);
            spnState.setSelection(selectedPoss);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from District_List launched by AddClientsDialog are handled; extras SN, SI,
        // DN and DI carry state name, state id, district name and district id.
        if (requestCode == RequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                sStateName = data.getStringExtra("SN");
                sStateID = data.getStringExtra("SI");
                sDistrictName = data.getStringExtra("DN");
                sDistrictID = data.getStringExtra("DI");
                // txtDistrict comes from the dialog's layout, assigned in
                // AddClientsDialog.onCreate, so the chosen district shows inside the open dialog.
                txtDistrict.setText(sDistrictName + ", " + sStateName);
            }
        }
    }

    /**
     * Downloads every client page from the service in the background and stores the full list in
     * the session cache; it does not update the screen.
     */
    private class ClientListAsync extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Without a connection nothing is fetched and the cached list stays as it is.
            if(cn.isConnectingToInternet())
            {
                try
                {
                    // A local list with the field's name, so the download never touches the rows
                    // on screen.
                    ArrayList<HashMap<String,String>> ClientListArray =  new ArrayList<HashMap<String, String>>();


                    // m is the page number, starting at 1, with 100 clients per page and at most
                    // 200 pages. For 250 clients, pages 1 to 3 return 100, 100 and 50 rows; page 4
                    // has no "ClientId", so the loop stops with 250.
                    int m=0;
                    for(int j=0; j<200;j++)
                    {
                        m++;
                        List<String> MC = new ArrayList<String>();
                        MC.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        MC.add(OB.SetData("PageNumber",""+m));
                        MC.add(OB.SetData("PageSize","100"));
                        Log.e("ClientPag Para", "-" + MC.toString());

                        String clientResult = "" + GetDataFromSVC.GetData("ED", MC.toString(), "storeA_GetNewClientList");
                        Log.e("ClientPage "+m, "-" + clientResult);
                        // A page without "ClientId" ends paging. A page that contains it but fails
                        // to parse is skipped, and the loop moves on to the next page.
                        if(clientResult.contains("ClientId"))
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(clientResult);
                                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // getString throws when a key is missing; the rows built
                                        // before the failing one stay in the list, and the rest of
                                        // that page is lost.
                                        map.put("ClientId", jsonobjData.getString("ClientId"));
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


                                        // These two flags are kept only for the "MD" parent-list
                                        // filter in SearchClientAsync.
                                        map.put("OnParentList", jsonobjData.getString("OnParentList"));
                                        map.put("IsParent", jsonobjData.getString("IsParent"));


                                        ClientListArray.add(map);
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        else{
                            break;
                        }

                    }

                    Log.e("Client Size","-"+ClientListArray.size());
                    // The cache is only overwritten when at least as many clients came back as
                    // it holds, so a failed, empty or partial download keeps the previous cache.
                    if(ClientListArray.size() > 0)
                    {
                        ArrayList<HashMap<String,String>> ClientListArraySession =  MySession.getClientsArray(getApplicationContext());
                        if(ClientListArray.size() >= ClientListArraySession.size())
                        {
                            MySession.addClientsArray(getApplicationContext(),ClientListArray);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args)
        {

        }
    }

    /**
     * Builds the filtered list from the session cache off the UI thread and publishes it to the
     * screen in onPostExecute.
     */
    private class SearchClientAsync extends AsyncTask<Void, Void, Void>
    {
        String sSID  = "";
        // The task's own list shadows the screen's field, so a search cancelled by a newer one
        // fills only its own list, and a tap reads the list the adapter shows.
        ArrayList<HashMap<String,String>> ClientListArray = new ArrayList<HashMap<String, String>>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With the placeholder selected, or no state listed yet (position -1), sSID is empty,
            // so cached clients of every state match.
            if(spnState.getSelectedItemPosition() <= 0)
            {
                sSID  = "";
            }else{
                // The spinner position indexes StateArray directly; position 0, or -1 before any
                // states are listed, means no state filter.
                sSID = StateArray.get(spnState.getSelectedItemPosition()).get("StateId");
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // Reset at the start so the unknown row and the filtered rows are always built
                // from scratch.
                ClientListArray =  new ArrayList<HashMap<String, String>>();
                // Added before any filtering, so the unknown row shows whatever the state or
                // search text.
                if(isUnknown)
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ClientId", "0");
                    map.put("ContactPersonName", "Unknown Person");
                    map.put("MobileNo", "");
                    map.put("CompanyName","Unknown Company");
                    map.put("Town", "");
                    map.put("DistrictId", "0");
                    map.put("DistrictName", "");
                    ClientListArray.add(map);
                }

                try
                {
                    // The cache is read again on every search, so clients written by
                    // ClientListAsync or ClientsAddAsync appear in the next search.
                    ArrayList<HashMap<String,String>> TempDataArray =  MySession.getClientsArray(getApplicationContext());
                    Log.e("TempDataArray S","-"+TempDataArray.size());
                    for (int i=0 ; i< TempDataArray.size(); i++)
                    {
                        HashMap<String,String> dataMap=TempDataArray.get(i);


                        // Checked once per record, so a search replaced by a newer keystroke stops
                        // early instead of scanning the whole cache.
                        if(isCancelled())
                        {
                            break;
                        }
                        String strStateID = dataMap.get("StateId");
                        String strOnParentList = "" +dataMap.get("OnParentList");
                        if(sSID.equals("") || strStateID.equals(sSID))
                        {
                            // The search text is matched as a case-insensitive substring of these
                            // fields joined by spaces, so it can span two fields: with contact
                            // "Ram" and mobile "9800000000", mSearch begins "Ram 9800000000",
                            // which contains "ram 98".
                            String mSearch = dataMap.get("ContactPersonName") + " " + dataMap.get("MobileNo") + " " + dataMap.get("Town") + " " + dataMap.get("CompanyName")+ " " + dataMap.get("DistrictName");
                            boolean isParentAdd = true;
                            Log.e("strOnParentList","-" + strOnParentList);
                            Log.e("mSearch","-"+mSearch);

                            // "MD" client types only list clients marked as on the parent list
                            if(sClientTypeCode.equals("MD"))
                            {
                                isParentAdd = false;
                                // Lowercasing also accepts "True" or "TRUE"; a missing flag reads
                                // as the string "null" and is rejected.
                                if(strOnParentList.toLowerCase().equals("true") ||  strOnParentList.toLowerCase().equals("1"))
                                {
                                    isParentAdd = true;
                                }
                            }

                            if(isParentAdd && (strSearch .equals("") || mSearch.toLowerCase().contains(strSearch.toLowerCase())))
                            {
                                // The copy keeps only the fields the item click and the adapter
                                // read; StateId and the parent-list flags are dropped.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ClientId", dataMap.get("ClientId"));
                                map.put("ContactPersonName", dataMap.get("ContactPersonName"));
                                map.put("MobileNo", dataMap.get("MobileNo"));
                                map.put("CompanyName",dataMap.get("CompanyName"));
                                map.put("Town", dataMap.get("Town"));
                                map.put("DistrictId", dataMap.get("DistrictId"));
                                map.put("DistrictName", dataMap.get("DistrictName"));
                                map.put("ClientTypeId", dataMap.get("ClientTypeId"));
                                map.put("ClientType", dataMap.get("ClientType"));
                                map.put("ClientTypeCode", dataMap.get("ClientTypeCode"));

                                ClientListArray.add(map);
                            }

                        }
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            catch (Exception e){
                Log.e("Error Clients 2", e.toString());

            }

            Log.e("ClientListArray","" + ClientListArray.size());

            return null;
        }
        @Override
        protected void onPostExecute(Void args)

        {
            // The field and the adapter get the same list, which keeps item-click positions in
            // step with the visible rows.
            ClientList_ByType.this.ClientListArray = ClientListArray;
            clients_list_adapter = new Clients_List_Adapter(ClientList_ByType.this ,ClientListArray);
            clients_list_adapter.notifyDataSetChanged();
            listView.setAdapter(clients_list_adapter);

            // The count in the title includes the unknown row when isUnknown is set.
            txtTitle.setText("Clients List (" + ClientListArray.size() + ")");
        }
    }

    /**
     * Shows the cached state list in the spinner, then fetches a fresh list from the service and
     * stores it in the session.
     */
    private class StateListAsync extends AsyncTask<Void, Void, Void>
    {   String str = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Show the cached state list first, then refresh it from the service
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setState();
                }
            });

            if(cn.isConnectingToInternet())
            {
                try
                {
                    String StateResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetStateList");
                    Log.e("StateResult", "-" + StateResult);
                    // Only a response containing "StateId" replaces the cached list, so an error
                    // response keeps the previous states.
                    if(StateResult.contains("StateId")){
                        MySession.setStateList(getApplicationContext(),StateResult );
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setState();
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args)
        {

        }
    }



    /**
     * Form dialog for a new client: company name, contact, mobile and town come from its fields,
     * the district from District_List through the activity's onActivityResult, and ClientsAddAsync
     * sends them to the service.
     */
    public class AddClientsDialog extends Dialog {
        public Context c;
        EditText edCompanyName,edPersonName,edMobile,edTown;
        RelativeLayout layDistrict;
        LinearLayout layAdd;
        String strCompanyName = "";
        String strPersonName = "";
        String strMobile = "";
        String strTown = "";
        ClientsAddAsync clientsAddAsync;

        public AddClientsDialog(Activity activity)
        {
            super(activity,R.style.MYDIALOG_Black);
            this.c = activity;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.client_add_dialog);
            edCompanyName = (EditText) findViewById(R.id.edCompanyName);
            edPersonName = (EditText) findViewById(R.id.edPersonName);
            edMobile = (EditText) findViewById(R.id.edMobile);
            edTown = (EditText) findViewById(R.id.edTown);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layDistrict = (RelativeLayout) findViewById(R.id.layDistrict);

            // Assigns the activity's txtDistrict field from the dialog layout, so onActivityResult
            // can write the chosen district into this dialog.
            txtDistrict = (TextView) findViewById(R.id.txtDistrict);
            clientsAddAsync = new ClientsAddAsync();
            layDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClientList_ByType.this, District_List.class);
                    // Launched from the activity, so the result reaches the activity's
                    // onActivityResult, which sets the shared district fields.
                    startActivityForResult(intent, RequestCode);
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strCompanyName = edCompanyName.getText().toString();
                    strPersonName = edPersonName.getText().toString();
                    strMobile = edMobile.getText().toString();
                    strTown = edTown.getText().toString();

                    // Checks run in order: company name required, mobile either empty or at least
                    // 10 characters, district chosen, then a connection. For example, "98765" (5
                    // characters) is rejected, while an empty mobile passes.
                    if(!strCompanyName.equals(""))
                    {
                        if(strMobile.length() < 10 && strMobile.length() != 0){
                            ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Valid Mobile Number",1);
                        }else {
                            if (!sDistrictID.equals("")) {
                                if (cn.isConnectingToInternet()) {
                                    // Replaces any earlier save task, since each AsyncTask
                                    // instance can run only once.
                                    if (!clientsAddAsync.isCancelled()) {
                                        clientsAddAsync.cancel(true);
                                    }
                                    clientsAddAsync = new ClientsAddAsync();
                                    MyAsync.callAsync(clientsAddAsync);
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Please Select District", 1);
                            }
                        }
                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Company Name",1);
                    }
                }
            });
            // Clears the state and district picked for an earlier dialog, so each new dialog must
            // pick its district again.
            sStateName = "";
            sStateID = "";
            sDistrictName = "";
            sDistrictID = "";
        }

        /**
         * Saves the new client, then reloads the full client list into the cache so the follow-up
         * search can find the client.
         */
        private class ClientsAddAsync extends AsyncTask<Void, Void, Void>
        {
            ProgressDialog pd;
            String Result = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog cannot be dismissed by the user, so the form stays blocked
                // until onPostExecute.
                pd = new ProgressDialog(ClientList_ByType.this);
                pd.setMessage("Client Adding...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("CompanyName", strCompanyName));
                    M.add(OB.SetData("ContactPersonName", strPersonName));
                    M.add(OB.SetData("MobileNo", strMobile));
                    M.add(OB.SetData("Town", strTown));
                    M.add(OB.SetData("DistrictId", sDistrictID));
                    Log.e("Clients Para", "=" + Result);
                    // If the call throws, Result stays "" and the failure branch below runs.
                    Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SaveClient");
                    Log.e("Clients Add", "=" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success is any response containing "success" in any letter case; only then is
                // the client list downloaded again.
                if(Result.toLowerCase().contains("success"))
                {
                    try
                    {
                        // Same paging and cache rule as ClientListAsync: pages of 100, stop at the
                        // first page without "ClientId", at most 200 pages.
                        ArrayList<HashMap<String,String>> ClientListArray =  new ArrayList<HashMap<String, String>>();

                        int m=0;
                        for(int j=0; j<200;j++)
                        {
                            m++;
                            List<String> MC = new ArrayList<String>();
                            MC.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                            MC.add(OB.SetData("PageNumber",""+m));
                            MC.add(OB.SetData("PageSize","100"));
                            Log.e("ClientPag Para", "-" + MC.toString());

                            String clientResult = "" + GetDataFromSVC.GetData("ED", MC.toString(), "storeA_GetNewClientList");
                            Log.e("ClientPage "+m, "-" + clientResult);
                            if(clientResult.contains("ClientId"))
                            {
                                try {
                                    JSONObject jsonObject = new JSONObject(clientResult);
                                    if (jsonObject != null && jsonObject.has("ECOUNT")) {
                                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("ClientId", jsonobjData.getString("ClientId"));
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
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            else{
                                break;
                            }

                        }


                        Log.e("Client Size","-"+ClientListArray.size());
                        // An empty download, or one with fewer clients than the cache holds,
                        // leaves the existing cache untouched.
                        if(ClientListArray.size() > 0)
                        {
                            ArrayList<HashMap<String,String>> ClientListArraySession =  MySession.getClientsArray(getApplicationContext());
                            if(ClientListArray.size() >= ClientListArraySession.size())
                            {
                                MySession.addClientsArray(getApplicationContext(),ClientListArray);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void args) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The same case-insensitive "success" test as in doInBackground chooses between
                // refreshing the list and showing the error toast.
                if(Result.toLowerCase().contains("success"))
                {
                    // Clearing strSearch lets the rerun search list clients without a text filter,
                    // so the new client is among the rows.
                    strSearch = "";
                    setClientsList();
                    ToastMsg.mToastMsg(getApplicationContext(),"Clients Successfully Added",1);
                    addClientsDialog.dismiss();
                }
                else{
                    ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",1);
                }
            }
        }

    }
}
