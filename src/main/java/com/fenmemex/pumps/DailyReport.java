/*
 * Loads a day's plan rows from a web service and shows them in a list, one row per Guid, with the
 * date picked from the title bar. onCreate sets strDate to today. onStart and every date pick call
 * getDatList, which starts a fresh GetDataAsync unless one is already running. The task clears
 * DailyPlan_Array on the UI thread and reads strDate and fills the list in the background.
 * onPostExecute then binds that list to a new Daily_Report_List_Adapter. The isAsync flag is set
 * in onPreExecute and cleared in onPostExecute, and while it is set getDatList does nothing.
 */
package com.fenmemex.pumps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReport extends AppCompatActivity{
    GetDataAsync getDataAsync;
    ConnectionDetector cn;
    ImageView imgLeft, imgRight;
    TextView txtTitle;
    ListView listView;
    LinearLayout layTitle;
    private Calendar calendar;
    private int year, month, day;
    public static ArrayList<HashMap<String, String>> DailyPlan_Save_Array = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced by a new list in onPreExecute, filled in doInBackground, and handed to the adapter
     * in onPostExecute, so each load binds its own list.
     */
    ArrayList<HashMap<String, String>> DailyPlan_Array = new ArrayList<HashMap<String, String>>();
    /**
     * Starts as the current date and is changed by the picker; doInBackground converts it with
     * ConvertDate.ddTOyy2 before posting it.
     */
    String strDate = "";
    boolean isAsync = false;

    /**
     * Exactly on KitKat this uses the sliding picker, opened at the current time; on every other
     * version it shows a DatePicker in an AlertDialog. Both paths set strDate and the title, then
     * call getDatList.
     */
    public void myDatePicker(final TextView txt) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date)
                {
                    // strDate must be set before getDatList, because the background task reads it
                    // when it builds the request.
                    strDate = ConvertDate.getDateToDMY(date);
                    txt.setText("Daily Report : "+ConvertDate.getDateToDMY(date));
                    getDatList();

                }
            }).setInitialDate(new Date()).build().show();
        } else {
            AlertDialog.Builder builder=new AlertDialog.Builder(DailyReport.this);
            final DatePicker datePicker = new DatePicker(DailyReport.this);
            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    int mYear = datePicker.getYear();
                    int mMonth = datePicker.getMonth();
                    int mDay = datePicker.getDayOfMonth();

                    // DatePicker months are zero-based. For day 5 of the third month, getMonth
                    // returns 2, so dt becomes "5-3-" plus the year, with no zero padding.
                    mMonth = mMonth + 1;
                    String dt = mDay + "-" + mMonth + "-" + mYear;

                    txt.setText("Daily Report : "+ConvertDate.sameDMY(dt));
                    // The title and strDate both take the sameDMY form of dt, so the two stay in
                    // step.
                    strDate = ConvertDate.sameDMY(dt);
                    getDatList();
                }

            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_report);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layTitle = (LinearLayout) findViewById(R.id.layTitle);
        // This default makes the first load, run from onStart, fetch today's plan.
        strDate = ConvertDate.getCurrendDate();
        txtTitle.setText("Daily Report : "+ConvertDate.getCurrendDate());

        imgLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created but not run, so getDatList and onDestroy can call isCancelled and cancel on it
        // without a null check.
        getDataAsync = new GetDataAsync();

        cn = new ConnectionDetector(getApplicationContext());
        listView = (ListView) findViewById(R.id.listView);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Tapping the title bar is the only way to change the date.
        layTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtTitle);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the list is fetched again on return from
        // another screen.
        getDatList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts a running background step; onCancelled then closes the progress
        // dialog instead of onPostExecute.
        if (!getDataAsync.isCancelled()) {
            getDataAsync.cancel(true);
        }
    }

    public void getDatList()
    {
        // While a load is running, calls are ignored, so a date picked mid-load does not start a
        // second request.
        if(!isAsync) {
            if (!getDataAsync.isCancelled()) {
                getDataAsync.cancel(true);
            }
            // An AsyncTask instance runs only once, so each load needs a new one.
            getDataAsync = new GetDataAsync();
            MyAsync.callAsync(getDataAsync);
        }
    }

    public class GetDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground starts, so getDatList is already blocked
            // during the network call.
            isAsync = true;
            pd = new ProgressDialog(DailyReport.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, which keeps the screen locked until the
            // load ends.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            DailyPlan_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Holds the raw server rows. It stays empty when there is no connection or when the
            // request or parsing throws, which leaves an empty list on screen.
            ArrayList<HashMap<String, String>> OnlineTempArray = new ArrayList<HashMap<String, String>>();

            if (cn.isConnectingToInternet()) {

                try {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("PostDate", ConvertDate.ddTOyy2(strDate)));

                    Log.e("DailyPlanResult Para", "-" + M.toString());
                    // The "" prefix turns a null result into the text "null". JSONObject cannot
                    // parse that, so the catch below handles it.
                    String DailyPlanResult = "" + GetDataFromSVC.GetData("ED", M.toString(),
                            "storeA_GetDailyPlan");

                    Log.e("DailyPlanResult", "-" + DailyPlanResult);

                    JSONObject jsonObject = new JSONObject(DailyPlanResult);
                    if (jsonObject != null) {
                        // A response without ECOUNT yields no rows.
                        if (jsonObject.has("ECOUNT")) {
                            JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // getString throws if a key is missing. That ends the loop, but
                                // rows already added stay in OnlineTempArray.
                                map.put("District", jsonobjData.getString("District"));
                                map.put("State", jsonobjData.getString("State"));
                                map.put("ClientName", jsonobjData.getString("ClientName"));
                                map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                map.put("Objective", jsonobjData.getString("Objective"));
                                map.put("ObjId", jsonobjData.getString("ObjId"));
                                map.put("Target", jsonobjData.getString("Target"));
                                map.put("CashReport", jsonobjData.getString("CashReport"));
                                map.put("MemoReport", jsonobjData.getString("MemoReport"));
                                map.put("PostDate", jsonobjData.getString("PostDate"));
                                map.put("CalanderId", jsonobjData.getString("CalanderId"));
                                map.put("DistrictId", jsonobjData.getString("DistrictId"));
                                map.put("StateId", jsonobjData.getString("StateId"));
                                map.put("ClientId", jsonobjData.getString("ClientId"));
                                map.put("ClientTypeId", jsonobjData.getString("ClientTypeId"));
                                map.put("Guid", jsonobjData.getString("Guid"));
                                map.put("IsNumeric", jsonobjData.getString("IsNumeric"));

                                OnlineTempArray.add(map);

                                Log.e("sMemoReport 32", "-" + jsonobjData.getString("MemoReport"));
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Keep the first row of each Guid
            ArrayList<HashMap<String, String>> UniqArray_ID = new ArrayList<HashMap<String, String>>();
            // Keeps the first map seen for each Guid. The map is kept by reference, not copied, so
            // the same object is also still in OnlineTempArray.
            for (int i = 0; i < OnlineTempArray.size(); i++) {
                HashMap<String, String> mapData = OnlineTempArray.get(i);
                String sGUID = "" + OnlineTempArray.get(i).get("Guid");
                boolean isAdd = true;
                for (int j = 0; j < UniqArray_ID.size(); j++) {
                    String sGUID2 = "" + UniqArray_ID.get(j).get("Guid");
                    if (sGUID.equals(sGUID2)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    UniqArray_ID.add(mapData);
                }

            }
            // Join the per-objective values of rows sharing a Guid with "#"
            for (int j = 0; j < UniqArray_ID.size(); j++) {
                // Because mapData is the very map held in OnlineTempArray, the == test below finds
                // the group's first row. Writing the joined values into mapData replaces that
                // row's own values.
                HashMap<String, String> mapData = UniqArray_ID.get(j);
                String sGUID = "" + UniqArray_ID.get(j).get("Guid");
                String sObjective = "";
                String sObjectiveID = "";
                String sTarget = "";
                String sCashReport = "";
                String sMemoReport = "";
                String sIsNumeric = "";
                String sCalanderID = "";
                // Stays true only if every row of the group has MemoReport empty or "null". It is
                // stored as IsReport "1" or "0".
                boolean isReport = true;
                for (int i = 0; i < OnlineTempArray.size(); i++) {
                    String sGUID2 = "" + OnlineTempArray.get(i).get("Guid");
                    if (sGUID.equals(sGUID2)) {
                        // The group's first row (the map mapData holds) starts the joined values,
                        // even when its Objective is empty.
                        if (OnlineTempArray.get(i) == mapData) {
                            sObjective = OnlineTempArray.get(i).get("Objective");
                            sObjectiveID = OnlineTempArray.get(i).get("ObjId");
                            sTarget = OnlineTempArray.get(i).get("Target");
                            sCashReport = OnlineTempArray.get(i).get("CashReport");
                            sMemoReport = OnlineTempArray.get(i).get("MemoReport");
                            sIsNumeric = OnlineTempArray.get(i).get("IsNumeric");
                            sCalanderID = OnlineTempArray.get(i).get("CalanderId");
                        } else {
                            // Values are joined in server order. For rows with Objective A, B, C
                            // and MemoReport "", "x", "", the result is Objective "A#B#C",
                            // MemoReport "#x#" and IsReport "0".
                            sObjective = sObjective + "#" + OnlineTempArray.get(i).get("Objective");
                            sObjectiveID = sObjectiveID + "#" + OnlineTempArray.get(i).get("ObjId");
                            sTarget = sTarget + "#" + OnlineTempArray.get(i).get("Target");
                            sCashReport = sCashReport + "#" + OnlineTempArray.get(i).get("CashReport");
                            sMemoReport = sMemoReport + "#" + OnlineTempArray.get(i).get("MemoReport");
                            sIsNumeric = sIsNumeric + "#" + OnlineTempArray.get(i).get("IsNumeric");
                            sCalanderID = sCalanderID + "#" + OnlineTempArray.get(i).get("CalanderId");
                        }

                        // The "" prefix makes a missing MemoReport read as "null", which counts
                        // the same as empty.
                        String s = "" + OnlineTempArray.get(i).get("MemoReport");
                        if (s.equals("") || s.toLowerCase().equals("null")) {
                        } else {
                            isReport = false;
                        }
                    }
                }

                // Only the per-objective fields are joined. District, client and the other fields
                // come from the group's first row alone.
                mapData.put("Objective", sObjective);
                mapData.put("ObjId", sObjectiveID);
                mapData.put("Target", sTarget);
                mapData.put("CashReport", sCashReport);
                mapData.put("MemoReport", sMemoReport);
                mapData.put("IsNumeric", sIsNumeric);
                mapData.put("CalanderId", sCalanderID);
                if (isReport) {
                    mapData.put("IsReport", "1");
                } else {
                    mapData.put("IsReport", "0");
                }

                DailyPlan_Array.add(mapData);
            }

            return null;
        }
        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here; pd
            // is still null when the task was cancelled before it ran.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            try{
               // Wrapped so that a failed dismiss does not stop the list from being bound below.
               if(pd.isShowing()){pd.dismiss();}
            }catch (Exception e)
            {e.printStackTrace();}

            // A new adapter over the freshly filled list replaces the previous one, so no old rows
            // carry over.
            Daily_Report_List_Adapter plan_list_adapter = new Daily_Report_List_Adapter(DailyReport.this, DailyPlan_Array);
            plan_list_adapter.notifyDataSetChanged();
            listView.setAdapter(plan_list_adapter);

            // Cleared last, so a getDatList call from a date pick is blocked until the list is
            // bound.
            isAsync = false;
        }
    }

}
