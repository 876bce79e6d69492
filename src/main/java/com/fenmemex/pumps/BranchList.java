/*
 * Lets the user pick a branch and hands the choice back to the activity that started this screen.
 * On creation it first shows the branch list saved in the session. A background task then fetches
 * a fresh list from the service, saves it when the reply contains the branch id key, and rebuilds
 * the list from the saved copy. Tapping a row puts that branch's id, name, code and zone id into
 * the result under the short keys "BID", "BNM", "BCD" and "ZID", then finishes with RESULT_OK. The
 * back icon finishes without setting a result.
 */
package com.fenmemex.pumps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchList extends AppCompatActivity {

    /**
     * Keys shared by the JSON entries, the row maps and Branch_List_Adapter, which reads
     * Key_BranchName from here.
     */
    public static String Key_BranchId = "BranchId";
    public static String Key_BranchCode = "BranchCode";
    public static String Key_BranchName = "BranchName";
    public static String Key_ZoneId = "ZoneId";

    ImageView imgLeft;
    ImageView imgRight;
    TextView txtTitle;
    ListView listView;
    ConnectionDetector cn;
    BranchListAsync branchListAsync;

    /**
     * Backing rows of the list. setBranch clears and refills this same object, so the tap handler
     * indexes whatever list was loaded last.
     */
    ArrayList<HashMap<String, String>> BranchListArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.branch_list);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        listView = (ListView) findViewById(R.id.listView);

        cn = new ConnectionDetector(getApplicationContext());

        //set header
        txtTitle.setText("Branch List");
        //Left side back button
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }); //End Function - Left side Back button

        // Created up front so that the isCancelled checks in callBranchLIst and onDestroy always
        // have an instance to call.
        branchListAsync = new BranchListAsync();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View component, int position, long id) {
                Intent returnIntent = new Intent();
                // The position matches BranchListArray because the adapter is built over this same
                // list.
                returnIntent.putExtra("BID", BranchListArray.get(position).get(Key_BranchId));
                returnIntent.putExtra("BNM", BranchListArray.get(position).get(Key_BranchName));
                returnIntent.putExtra("BCD", BranchListArray.get(position).get(Key_BranchCode));
                returnIntent.putExtra("ZID", BranchListArray.get(position).get(Key_ZoneId));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        callBranchLIst();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isCancelled is also false for a task that has already finished, so cancel is called on
        // it too; on a completed task it has no effect.
        if (!branchListAsync.isCancelled()) {
            branchListAsync.cancel(true);
        }
    }

    /**
     * Cancels the current task, then hands a new one to MyAsync.callAsync.
     */
    public void callBranchLIst() {
        if (!branchListAsync.isCancelled()) {
            branchListAsync.cancel(true);
        }
        // A fresh instance is required because an AsyncTask can be executed only once.
        branchListAsync = new BranchListAsync();
        MyAsync.callAsync(branchListAsync);
    }

    /**
     * Must run on the UI thread because it replaces the ListView adapter; doInBackground posts it
     * through runOnUiThread.
     */
    public void setBranch(){

        String strBranchList = MySession.getBranchList(getApplicationContext());
        // rebuilt from the stored list on each call
        BranchListArray.clear();
        try{
            // If the stored text is not valid JSON, or an entry lacks one of the four keys, a
            // JSONException ends the loop. Rows added before the failure are kept, and the adapter
            // is still set below.
            JSONObject jsonObject = new JSONObject(strBranchList);
            if (jsonObject != null) {
                // Branch entries are read from the "ECOUNT" array; without that key the list stays
                // empty.
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_BranchId, jsonobjData.getString(Key_BranchId));
                        map.put(Key_BranchCode, jsonobjData.getString(Key_BranchCode));
                        map.put(Key_BranchName, jsonobjData.getString(Key_BranchName));
                        map.put(Key_ZoneId, jsonobjData.getString(Key_ZoneId));

                        BranchListArray.add(map);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each call builds a new adapter over the same list object.
        Branch_List_Adapter adapter = new Branch_List_Adapter(this, BranchListArray);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

    }

    private class BranchListAsync extends AsyncTask<Void, Void, Void> {

        String text = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Call after onPreExecute method
        @Override
        protected Void doInBackground(Void... unsued) {

            // Shows the saved list at once, before any network call, so the screen has rows
            // offline or while the request is pending.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBranch();
                }
            });

            if (cn.isConnectingToInternet()) {
                try {
                    // Only a reply whose text contains "BranchId" is saved and shown; any other
                    // reply, or an exception, leaves the saved list as it was.
                    String BranchListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetBranchList");
                    Log.e("BranchListResult", "-" + BranchListResult);

                    if(BranchListResult.contains(Key_BranchId)) {
                        MySession.setBranchList(getApplicationContext(), BranchListResult);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBranch();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        // Call after doInBackground finishes
        @Override
        protected void onPostExecute(Void unused) {


        }
    }
}
