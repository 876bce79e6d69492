/*
 * Shows a user's plan entries for one day plus a list of districts, both fetched from a remote
 * service for the date held in the shared static TempData.strDate. The date starts as today in
 * onCreate and changes through myDatePicker, which stores the pick, updates the title, re-runs
 * checkDate to show or hide the add control, and reloads. GetDataAsync fetches the day's rows off
 * the main thread, merges rows sharing a Guid into one entry with '#'-joined fields, and binds
 * them to listView; its onPostExecute then starts EventListAsync, which fills listViewEvents with
 * districts. The isAsync flag blocks a second plan load while one runs, and onDestroy cancels both
 * tasks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.ExpandableHeightListView;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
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

public class DailyPlan extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    LinearLayout layRight;
    ExpandableHeightListView listView, listViewEvents;
    /**
     * Rows bound to listView; GetDataAsync replaces it with a new list in onPreExecute and fills
     * it in doInBackground with one merged map per Guid.
     */
    ArrayList<HashMap<String, String>> DailyPlan_Array = new ArrayList<HashMap<String, String>>();
    /**
     * JSON field names in the service replies, reused as the map keys the adapters read;
     * Key_IsReport is not read from JSON but computed while merging.
     */
    public static final String Key_Guid = "Guid";
    public static final String Key_CalanderId = "CalanderId";
    public static final String Key_PostDate = "PostDate";
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_ClientId = "ClientId";
    public static final String Key_ClientType = "ClientType";
    public static final String Key_District = "District";
    public static final String Key_State = "State";
    public static final String Key_ClientName = "ClientName";
    public static final String Key_Objective = "Objective";
    public static final String Key_Target = "Target";
    public static final String Key_CashReport = "CashReport";
    public static final String Key_MemoReport = "MemoReport";
    public static final String Key_CompanyName = "CompanyName";
    public static final String Key_ClientTypeId = "ClientTypeId";
    public static final String Key_StateId = "StateId";
    public static final String Key_ObjId = "ObjId";
    public static final String Key_IsNumeric = "IsNumeric";
    public static final String Key_IsReport = "IsReport";
    ConnectionDetector cn;
    /**
     * True from GetDataAsync.onPreExecute until its onPostExecute; while it is set, a getDatList
     * call starts no new task.
     */
    boolean isAsync = false;

    LinearLayout layTop, layViewEvents;
    View listViewEventsColor;

    Calendar _calendar;
    private Calendar calendar;
    private int year, month, day;

    /**
     * Both branches store the pick in TempData.strDate, write it into txt, then call checkDate
     * before getDatList so the add control matches the new date as the reload starts. The slide
     * picker is used only when the SDK level equals KITKAT exactly; every other level gets a
     * DatePicker inside an AlertDialog.
     */
    public void myDatePicker(final TextView txt) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            // Stored before the reload because GetDataAsync reads TempData.strDate
                            // when it runs.
                            TempData.strDate = ConvertDate.getDateToDMY(date);
                            txt.setText("Daily Plan : " + ConvertDate.getDateToDMY(date));
                            checkDate();
                            getDatList();
                        }
                    })
                    .setInitialDate(new Date())
                    .build()
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final DatePicker datePicker = new DatePicker(this);
            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int mYear = datePicker.getYear();
                    int mMonth = datePicker.getMonth();
                    int mDay = datePicker.getDayOfMonth();
                    // DatePicker months count from 0, so a day picked in March gives getMonth() 2
                    // and mMonth 3; the joined string, such as day 5 giving "5-3-" plus the year,
                    // goes through ConvertDate.sameDMY before it is shown or stored.
                    mMonth = mMonth + 1;
                    String dt = mDay + "-" + mMonth + "-" + mYear;
                    txt.setText("Daily Plan : " + ConvertDate.sameDMY(dt));
                    TempData.strDate = ConvertDate.sameDMY(dt);
                    checkDate();
                    getDatList();
                }
            });
            builder.show();
        }
    }

    TextView txtTitle;
    LinearLayout layTitle;

    /**
     * Runs after every date change and calls whichDateGreater up to three times; a result of 0 or
     * 1 shows layRight, 2 hides it, and any other value leaves its visibility as it was.
     */
    public void checkDate() {
        // Show or hide the add button depending on how the selected date compares to today
        if (ConvertDate.whichDateGreater(TempData.strDate, ConvertDate.getCurrendDate()) == 0) {
            layRight.setVisibility(View.VISIBLE);
        } else if (ConvertDate.whichDateGreater(TempData.strDate, ConvertDate.getCurrendDate()) == 1) {
            layRight.setVisibility(View.VISIBLE);
        } else if (ConvertDate.whichDateGreater(TempData.strDate, ConvertDate.getCurrendDate()) == 2) {
            layRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_plan);

        // Set Status bar
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        // SLide Image Section
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        imgRight = (ImageView) findViewById(R.id.imgRight);

        // TxtTitle Section
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layTitle = (LinearLayout) findViewById(R.id.layTitle);
        // Each creation of the activity resets the shared date to today, so checkDate here and the
        // first load in onStart both use today.
        TempData.strDate= ConvertDate.getCurrendDate();
        checkDate();

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgRight.setImageResource(R.drawable.addeventicon);

        // Both tasks are created but not run, so onDestroy, getDatList and getEvents can call
        // isCancelled and cancel on them without a null check.
        getDataAsync = new GetDataAsync();
        eventListAsync = new EventListAsync();
        cn = new ConnectionDetector(this.getApplicationContext());
        // Passes DailyPlanAdd.class to MyIntent.Goto; when this activity comes back to the front,
        // onStart reloads the plan.
        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(DailyPlan.this, DailyPlanAdd.class);
            }
        });

        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        listViewEvents = (ExpandableHeightListView) findViewById(R.id.listViewEvents);
        listViewEventsColor = (View) findViewById(R.id.listViewEventsColor);
        layViewEvents = (LinearLayout) findViewById(R.id.layViewEvents);
        layViewEvents.setVisibility(View.GONE);
        listView.setExpanded(true);
        listViewEvents.setExpanded(true);
        layTop = (LinearLayout) findViewById(R.id.layTop);

        // Get current year, month and day.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Tapping the title opens the date picker, which rewrites txtTitle itself once a date is
        // chosen.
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
        // onStart runs on every return to the foreground as well as after onCreate, so the plan
        // list is fetched again each time the screen becomes visible.
        getDatList();
        txtTitle.setText("Daily Plan : " + TempData.strDate);
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts a running background thread; a cancelled GetDataAsync gets
        // onCancelled instead of onPostExecute, so no adapter is bound to the destroyed views.
        super.onDestroy();
        if (!getDataAsync.isCancelled()) {
            getDataAsync.cancel(true);
        }
        if (!eventListAsync.isCancelled()) {
            eventListAsync.cancel(true);
        }
    }

    /**
     * Cancels any running district task before starting a new one, so a superseded request never
     * reaches its onPostExecute; cancelling a finished task has no effect.
     */
    public void getEvents() {
        if (!eventListAsync.isCancelled()) {
            eventListAsync.cancel(true);
        }

        eventListAsync = new EventListAsync();
        MyAsync.callAsync(eventListAsync);
    }


    /**
     * An AsyncTask instance can execute only once, so every load builds a new GetDataAsync after
     * cancelling the previous one.
     */
    public void getDatList() {
        if (!isAsync) {
            if (!getDataAsync.isCancelled()) {
                getDataAsync.cancel(true);
            }

            getDataAsync = new GetDataAsync();
            MyAsync.callAsync(getDataAsync);
        }
    }

    // ListView
    GetDataAsync getDataAsync;

    /**
     * Runs onPreExecute, doInBackground and onPostExecute in that order; the last step chains into
     * getEvents, so the district list always loads after the plan.
     */
    public class GetDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work begins, so a getDatList call from
            // then on sees the load in progress.
            isAsync = true;
            pd = new ProgressDialog(DailyPlan.this);
            pd.setMessage("Please Wait...");
            // The user cannot dismiss the dialog; only onPostExecute or onCancelled close it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // A new list rather than clear(), so the adapter bound by the previous load keeps its
            // own list while this one fills on the background thread.
            DailyPlan_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<HashMap<String, String>> OnlineTempArray = new ArrayList<HashMap<String, String>>();
            // Without a connection nothing is fetched, OnlineTempArray stays empty, and
            // onPostExecute binds an empty list and hides layTop.
            if (cn.isConnectingToInternet()) {

                try {
                    List<String> M = new ArrayList<String>();

                    // The parameters are strings built by OB.SetData, and the list's toString()
                    // form is what is passed to GetData.
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData(Key_PostDate, ConvertDate.ddTOyy2(TempData.strDate)));
                    Log.e("DailyPlanResult Para", "-" + M.toString());

                    // Prefixing "" turns a null reply into the text "null", which the JSONObject
                    // constructor rejects, so control lands in the catch with no rows.
                    String DailyPlanResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetDailyPlan");
                    Log.e("DailyPlanResult", "-" + DailyPlanResult);

                    JSONObject jsonObject = new JSONObject(DailyPlanResult);
                    if (jsonObject != null) {
                        // A reply without ECOUNT yields no rows and is not treated as an error.
                        if (jsonObject.has("ECOUNT")) {
                            JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobjData = jsonarray.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();

                                // getString throws if any listed field is missing, which ends the
                                // loop; rows added before the bad one are kept and later ones are
                                // dropped.
                                map.put(Key_District, jsonobjData.getString(Key_District));
                                map.put(Key_State, jsonobjData.getString(Key_State));
                                map.put(Key_ClientName, jsonobjData.getString(Key_ClientName));
                                map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                                map.put(Key_ObjId, jsonobjData.getString(Key_ObjId));
                                map.put(Key_Objective, jsonobjData.getString(Key_Objective));
                                map.put(Key_Target, jsonobjData.getString(Key_Target));
                                map.put(Key_CashReport, jsonobjData.getString(Key_CashReport));
                                map.put(Key_MemoReport, jsonobjData.getString(Key_MemoReport));
                                map.put(Key_PostDate, jsonobjData.getString(Key_PostDate));
                                map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                                map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                                map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                                map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                                map.put(Key_ClientTypeId, jsonobjData.getString(Key_ClientTypeId));
                                map.put(Key_Guid, jsonobjData.getString(Key_Guid));
                                map.put(Key_IsNumeric, jsonobjData.getString(Key_IsNumeric));

                                OnlineTempArray.add(map);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // UniqArray_ID holds the first row seen for each Guid, in reply order; the nested scan
            // makes this quadratic in the number of rows.
            ArrayList<HashMap<String, String>> UniqArray_ID = new ArrayList<HashMap<String, String>>();

            // Keep one entry per Guid
            for (int i = 0; i < OnlineTempArray.size(); i++) {
                HashMap<String, String> mapData = OnlineTempArray.get(i);
                // uniq entry
                String sGUID = "" + OnlineTempArray.get(i).get(Key_Guid);
                boolean isAdd = true;
                for (int j = 0; j < UniqArray_ID.size(); j++) {
                    String sGUID2 = "" + UniqArray_ID.get(j).get(Key_Guid);
                    if (sGUID.equals(sGUID2)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    // add in Final Array
                    UniqArray_ID.add(mapData);
                }
            }

            // For rows of one Guid with Objective A, B and C in reply order, Objective becomes
            // "A#B#C", and the other joined fields line up by position, so the k-th piece of each
            // comes from the same row. A group of one row keeps its own values unchanged.
            for (int j = 0; j < UniqArray_ID.size(); j++) {
                HashMap<String, String> mapData = UniqArray_ID.get(j);
                String sGUID = "" + UniqArray_ID.get(j).get(Key_Guid);

                // Join the values of all rows sharing this Guid with '#'
                String sObjectiveID = "", sObjective = "", sTarget = "", sCashReport = "", sMemoReport = "";
                String sIsNumeric = "", sCalanderID = "";
                // Starts true and turns false once any row in the group has a MemoReport that is
                // neither empty nor "null" in any letter case; for memos "" and "done", IsReport
                // ends as "0".
                boolean isReport = true;
                for (int i = 0; i < OnlineTempArray.size(); i++) {
                    String sGUID2 = "" + OnlineTempArray.get(i).get(Key_Guid);
                    if (sGUID.equals(sGUID2)) {
                        // The group's first row (the map mapData holds) starts the joined values,
                        // even when its Objective is empty.
                        if (OnlineTempArray.get(i) == mapData) {
                            sObjectiveID = OnlineTempArray.get(i).get(Key_ObjId);
                            sObjective = OnlineTempArray.get(i).get(Key_Objective);
                            sTarget = OnlineTempArray.get(i).get(Key_Target);
                            sCashReport = OnlineTempArray.get(i).get(Key_CashReport);
                            sMemoReport = OnlineTempArray.get(i).get(Key_MemoReport);
                            sIsNumeric = OnlineTempArray.get(i).get(Key_IsNumeric);
                            sCalanderID = OnlineTempArray.get(i).get(Key_CalanderId);
                        } else {
                            sObjective = sObjective + "#" + OnlineTempArray.get(i).get(Key_Objective);
                            sObjectiveID = sObjectiveID + "#" + OnlineTempArray.get(i).get(Key_ObjId);
                            sTarget = sTarget + "#" + OnlineTempArray.get(i).get(Key_Target);
                            sCashReport = sCashReport + "#" + OnlineTempArray.get(i).get(Key_CashReport);
                            sMemoReport = sMemoReport + "#" + OnlineTempArray.get(i).get(Key_MemoReport);
                            sIsNumeric = sIsNumeric + "#" + OnlineTempArray.get(i).get(Key_IsNumeric);
                            sCalanderID = sCalanderID + "#" + OnlineTempArray.get(i).get(Key_CalanderId);
                        }

                        // check for Report
                        String s = "" + OnlineTempArray.get(i).get(Key_MemoReport);
                        if (s.equals("") || s.toLowerCase().equals("null")) {
                            // No memo report
                        } else {
                            // Memo report present
                            isReport = false;
                        }
                    }
                }
                // The merged values overwrite the kept row's fields in place only after the inner
                // loop has finished reading that same map; fields not joined, such as District or
                // ClientName, keep the first row's values.
                mapData.put(Key_ObjId, sObjectiveID);
                mapData.put(Key_Objective, sObjective);
                mapData.put(Key_Target, sTarget);
                mapData.put(Key_CashReport, sCashReport);
                mapData.put(Key_MemoReport, sMemoReport);
                mapData.put(Key_IsNumeric, sIsNumeric);
                mapData.put(Key_CalanderId, sCalanderID);
                if (isReport) {
                    mapData.put(Key_IsReport, "1");
                } else {
                    mapData.put(Key_IsReport, "0");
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
            try {
                // An error while closing the dialog is printed and does not stop the list from
                // being bound.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A new adapter over DailyPlan_Array is built for each load and replaces the one on
            // listView.
            Daily_Plan_List_Adapter daily_plan_list_adapter = new Daily_Plan_List_Adapter(DailyPlan.this,
                    DailyPlan_Array
            );
            daily_plan_list_adapter.notifyDataSetChanged();
            listView.setAdapter(daily_plan_list_adapter);

            // layTop is hidden whenever the day has no entries, including after an offline or
            // failed fetch.
            if (DailyPlan_Array.size() == 0) {
                layTop.setVisibility(View.GONE);
            } else {
                layTop.setVisibility(View.VISIBLE);
            }
            // Cleared before getEvents, so a date change made while the district list loads can
            // start a new plan load.
            isAsync = false;

            // Load the monthly district list
            getEvents();
        }
    }


    // Monthly list
    public static final String Key_DistrictName = "DistrictName";
    ArrayList<HashMap<String, String>> District_Array = new ArrayList<HashMap<String, String>>();
    EventListAsync eventListAsync;

    /**
     * Unlike GetDataAsync it shows no progress dialog and does not check the connection, so it
     * calls GetDataFromSVC even offline; any exception is caught and leaves District_Array empty
     * or partly filled.
     */
    private class EventListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        boolean isCheckin = false;
        int CheckInPoss = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaced on the main thread before each run so the list held by the previously bound
            // adapter is not changed while this one fills.
            District_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                List<String> M = new ArrayList<String>();
                M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // The date is sent under "Date" here, while the plan request uses PostDate; both
                // come from TempData.strDate through ddTOyy2.
                M.add(OB.SetData("Date", ConvertDate.ddTOyy2(TempData.strDate)));
                Log.e("MonthlyDistrict Para", "-" + M.toString());

                String MonthlyDistrictResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetMonthlyDistrictList");
                Log.e("MonthlyDistrict Result", "-" + MonthlyDistrictResult);

                JSONObject jsonObject = new JSONObject(MonthlyDistrictResult);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // A missing DistrictName or DistrictId throws and ends parsing,
                            // keeping the districts read so far.
                            map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                            map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                            District_Array.add(map);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // call for Setup List
            DistrictMonth_List_Adapter districtMonth_list_adapter = new DistrictMonth_List_Adapter(DailyPlan.this,
                    District_Array
            );
            districtMonth_list_adapter.notifyDataSetChanged();
            listViewEvents.setAdapter(districtMonth_list_adapter);

            // The district section is shown only when at least one district came back.
            if (District_Array.size() > 0) {
                layViewEvents.setVisibility(View.VISIBLE);
            } else {
                layViewEvents.setVisibility(View.GONE);
            }
            // Posted so it runs after the list has been laid out with its new rows; the color
            // strip then gets a fixed width from R.dimen.listSizeWeith and the list's measured
            // height, so it spans the whole expanded list.
            listViewEvents.post(new Runnable() {
                @Override
                public void run() {
                    int iWeith = listViewEvents.getWidth();
                    int iHeith = listViewEvents.getHeight();
                    Log.e("Height", "-" + iHeith);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(getResources().getDimension(R.dimen.listSizeWeith)), iHeith);
                    listViewEventsColor.setLayoutParams(lp);
                }
            });
        }
    }
}
