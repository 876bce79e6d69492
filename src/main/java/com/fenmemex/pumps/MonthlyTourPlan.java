/*
 * Shows one month's tour plan as a date-sorted list, merging the server's rows for that month with
 * rows kept on the device through OfflineStore until the server accepts them. Adding a row writes
 * it into both TourPlanArrayOffline (persisted) and TourPlanArray (shown); SaveTourAsync then
 * sends every offline row, drops those answered with "success" and reloads through TourListAsync.
 * Edit and delete branch on CalanderId: "", "null" or "0" marks a local row that is found again by
 * its TimeStamp, and any other value goes to the server. DownloadAsync writes the shown rows to an
 * .xls sheet. The dialogs, the tasks and onActivityResult share finalSelectDate, both lists and
 * the picked district fields.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmemex.Month_Year_Picker.SimpleDatePickerDialog;
import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.GetDetails;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.fenmemex.utils.URLString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyTourPlan extends AppCompatActivity {
    ImageView imgLeft;
    TextView txtTitle;
    LinearLayout layDownload;
    TextView txtDate;
    RelativeLayout layDate, layAdd;
    ListView listView;
    ConnectionDetector cn;
    /**
     * These constants are keys in the row maps. Most of them are also the parameter names passed
     * to OB.SetData and the JSON field names read from the server reply, so changing a value here
     * changes all of those uses at once.
     */
    public static final String Key_UID = "UID";
    public static final String Key_Date = "Date";
    public static final String Key_PlanMonth = "PlanMonth";
    public static final String Key_CalanderId = "CalanderId";
    public static final String Key_IsPlaning = "IsPlaning";
    public static final String Key_IsFreeze = "IsFreeze";
    public static final String Key_Day = "Day";
    public static final String Key_IsOfficeWork = "IsOfficeWork";
    public static final String Key_IsHoliday = "IsHoliday";
    public static final String Key_IsLeave = "IsLeave";
    public static final String Key_IsHalfLeave = "IsHalfLeave";
    /**
     * Rows the list shows, keyed by the Key_ constants plus "DistrictId", "DistrictName",
     * "StateId", "StateName" and "TimeStamp". TourListAsync and DeleteTourAsync swap in a new
     * empty list in onPreExecute, and TourListAsync hands the filled list to a new adapter. The
     * add dialog and callDelete change the list in place and notify the current adapter. Server
     * rows carry TimeStamp "", while local rows carry their creation time in milliseconds.
     */
    ArrayList<HashMap<String, String>> TourPlanArray = new ArrayList<HashMap<String, String>>();
    /**
     * Rows saved on the device that the server has not yet accepted.
     * OfflineStore.addMonthlyTourPlan stores the whole list after every change, and TourListAsync
     * reloads it from OfflineStore on each run. Rows written by this class hold the day under
     * "PlanDate" and CalanderId "0", and their "TimeStamp" is the only key used to find one again.
     */
    ArrayList<HashMap<String, String>> TourPlanArrayOffline = new ArrayList<HashMap<String, String>>();
    AddTourDialog addTourDialog;
    EditTourDialog editTourDialog;
    EditDeleteDialog editDeleteDialog;
    /**
     * Each task is created in onCreate and replaced by a fresh instance before each run, so
     * onDestroy and the call methods can test and cancel these fields directly. editTourAsync is
     * set only when an edit is sent, which is why it needs a null check.
     */
    DeleteTourAsync deleteTourAsync;
    TourListAsync tourListAsync;
    SaveTourAsync saveTourAsync;
    EditTourDialog.EditTourAsync editTourAsync;
    DownloadAsync downloadAsync;
    /**
     * These point to the date and district labels of whichever add or edit dialog last ran
     * onCreate. onActivityResult writes the picked district into txtDDistrict, so the text lands
     * in the dialog that is open.
     */
    TextView txtDDate, txtDDistrict;
    /**
     * Ties the launch of District_List in both dialogs to the branch in onActivityResult that
     * reads the picked district.
     */
    int RequestCode = 18;
    /**
     * The picked district and state, shared by both dialogs. They are set by onActivityResult or
     * by the edit dialog's lookup, cleared in each dialog's onCreate, and read when the dialog
     * saves. An empty sDistrictID blocks saving a Planning row.
     */
    String sDistrictID = "";
    String sDistrictName = "";
    String sStateID = "";
    String sStateName = "";
    Monthly_Tour_List_Adapter monthly_tour_list_adapter;
    /**
     * Indexed by the 0-based iMonth to build the "Month-year" label shown in txtDate.
     */
    String[] months = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * iMonth is 0-based, as Calendar and the month picker use it. finalSelectDate is the first
     * day of that month as "yyyy-MM-01".
     */
    int iMonth = 0;
    int iYear = 0;
    String finalSelectDate = "";

    /**
     * Copied from the row by callDelete just before DeleteTourAsync runs; DeleteTourAsync sends
     * only selectedCalanderId.
     */
    String selectedDistrictId = "";
    String selectedCalanderId = "";
    String selectedDate = "";
    String selectedPlanMonth = "";
    /**
     * True from DownloadAsync.onPreExecute until its onPostExecute; while it is set, callDownload
     * refuses to start a second export.
     */
    boolean isInDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_tour_plan);
        SetStatusBar.set(MonthlyTourPlan.this, R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layDownload = (LinearLayout) findViewById(R.id.layDownload);
        txtTitle.setText("Monthly Tour Plan");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The screen starts on the current month of the device calendar, and getFinalSelectDate at
        // the end of onCreate loads that month.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        iMonth = calendar.get(Calendar.MONTH);
        iYear = calendar.get(Calendar.YEAR);
        cn = new ConnectionDetector(getApplicationContext());
        txtDate = (TextView) findViewById(R.id.txtDate);
        layDate = (RelativeLayout) findViewById(R.id.layDate);
        layAdd = (RelativeLayout) findViewById(R.id.layAdd);
        listView = (ListView) findViewById(R.id.listView);
        // The tasks are built here but not started, only so the later isCancelled checks always
        // have an instance to test.
        tourListAsync = new TourListAsync();
        saveTourAsync = new SaveTourAsync();
        deleteTourAsync = new DeleteTourAsync();
        downloadAsync = new DownloadAsync();
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a month and year only updates iMonth and iYear. getFinalSelectDate then
                // relabels the screen, rebuilds finalSelectDate and reloads the list for that
                // month.
                SimpleDatePickerDialog simpleDatePickerDialog = new SimpleDatePickerDialog(MonthlyTourPlan.this, new SimpleDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear) {
                        iYear = year;
                        iMonth = monthOfYear;
                        getFinalSelectDate();
                    }
                }, iYear, iMonth);
                simpleDatePickerDialog.show();
            }
        });
        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its date and flag fields start empty every
                // time.
                addTourDialog = new AddTourDialog(MonthlyTourPlan.this);
                addTourDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addTourDialog.setCanceledOnTouchOutside(true);
                addTourDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addTourDialog.show();
            }
        });
        layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the rows currently shown; callDownload turns away taps while an export
                // is still running.
                callDownload();
            }
        });
        // This must run after the views and tasks above exist, because it writes txtDate and
        // starts TourListAsync.
        getFinalSelectDate();
    }

    /**
     * Turns iMonth/iYear into the label and the plan month, then reloads. For example, iMonth 2
     * shows "March-<year>" and sets finalSelectDate to "<year>-03-01".
     */
    public void getFinalSelectDate() {
        txtDate.setText(months[iMonth] + "-" + iYear);
        // Calendar months are 0-based, so one is added and a single digit gets a leading zero:
        // iMonth 8 gives "09", while iMonth 10 gives "11" unchanged.
        int mMonth = iMonth + 1;
        String strMonth = "" + mMonth;
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        finalSelectDate = iYear + "-" + strMonth + "-01";
        callTourPlan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption keeps the tasks from reaching onPostExecute, which would
        // otherwise touch dialogs, adapters and views of this finished activity.
        if (!tourListAsync.isCancelled()) {
            tourListAsync.cancel(true);
        }
        if (!saveTourAsync.isCancelled()) {
            saveTourAsync.cancel(true);
        }
        if (!deleteTourAsync.isCancelled()) {
            deleteTourAsync.cancel(true);
        }
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        if (editTourAsync != null && !editTourAsync.isCancelled()) {
            editTourAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each reload cancels the previous task and starts
     * a new instance through MyAsync.callAsync. The cancelled task skips its onPostExecute, so it
     * does not install its adapter over the newer one. callDeleteTourPlan, callSaveTourPlan and
     * callDownload follow the same pattern.
     */
    public void callTourPlan() {
        if (!tourListAsync.isCancelled()) {
            tourListAsync.cancel(true);
        }
        tourListAsync = new TourListAsync();
        MyAsync.callAsync(tourListAsync);
    }

    public void callDeleteTourPlan() {
        if (!deleteTourAsync.isCancelled()) {
            deleteTourAsync.cancel(true);
        }
        deleteTourAsync = new DeleteTourAsync();
        MyAsync.callAsync(deleteTourAsync);
    }

    public void callSaveTourPlan() {
        if (!saveTourAsync.isCancelled()) {
            saveTourAsync.cancel(true);
        }
        saveTourAsync = new SaveTourAsync();
        MyAsync.callAsync(saveTourAsync);
    }

    /**
     * Add dialog. The user picks a day of the shown month and a type (Planning, office work,
     * holiday, leave or half leave), plus a district when the type is Planning. Saving builds the
     * local row, shows it at once and starts SaveTourAsync.
     */
    public class AddTourDialog extends Dialog {
        public Context c;
        RadioButton rdPlaning, rdOfficeWork, rdHoliday, rdLeave, rdHalfLeave;
        RelativeLayout layDDate, layDClient, layAddTourPlan;
        String strDDate = "";
        String sIsOfficeWork = "";
        String sIsHoliday = "";
        String sIsLeave = "";
        String sIsHalfLeave = "";

        public AddTourDialog(Activity a) {
            super(a, R.style.MYDIALOG_Orange);
            this.c = a;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.monthly_tour_add_dialog);
            rdPlaning = (RadioButton) findViewById(R.id.rdPlaning);
            rdOfficeWork = (RadioButton) findViewById(R.id.rdOfficeWork);
            rdHoliday = (RadioButton) findViewById(R.id.rdHoliday);
            rdLeave = (RadioButton) findViewById(R.id.rdLeave);
            rdHalfLeave = (RadioButton) findViewById(R.id.rdHalfLeave);
            layDDate = (RelativeLayout) findViewById(R.id.layDDate);
            layDClient = (RelativeLayout) findViewById(R.id.layDClient);
            layAddTourPlan = (RelativeLayout) findViewById(R.id.layAddTourPlan);
            // These assign the activity's shared label fields rather than dialog fields, so that
            // onActivityResult can update this dialog's district label.
            txtDDate = (TextView) findViewById(R.id.txtDDate);
            txtDDistrict = (TextView) findViewById(R.id.txtDDistrict);
            layDDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker();
                }
            });
            layDClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The district picker returns its result to the activity, not to the dialog.
                    // onActivityResult fills sDistrictID and the other shared fields that the save
                    // step below reads.
                    Intent intent = new Intent(MonthlyTourPlan.this, District_List.class);
                    startActivityForResult(intent, RequestCode);
                }
            });
            // Planning is the default type. The listener hides the district row when Planning
            // becomes unchecked; this first call runs before the listener is set, so it triggers
            // nothing.
            rdPlaning.setChecked(true);
            rdPlaning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        layDClient.setVisibility(View.VISIBLE);
                    } else {
                        layDClient.setVisibility(View.GONE);
                    }
                }
            });
            layAddTourPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each flag becomes "1" or "0". Planning has no flag of its own, and both rows
                    // below set Key_IsPlaning to "1" whatever type is chosen.
                    AddTourDialog.this.sIsHalfLeave = rdHalfLeave.isChecked() ? "1" : "0";
                    AddTourDialog.this.sIsHoliday = rdHoliday.isChecked() ? "1" : "0";
                    AddTourDialog.this.sIsLeave = rdLeave.isChecked() ? "1" : "0";
                    AddTourDialog.this.sIsOfficeWork = rdOfficeWork.isChecked() ? "1" : "0";
                    // A date is required first. Planning also needs a district, while the other
                    // types save DistrictId and StateId "0" with empty names.
                    if (!strDDate.equals("")) {
                        if (rdPlaning.isChecked()) {
                            if (!sDistrictID.equals("")) {
                                // The same TimeStamp goes into both maps below. It is the only
                                // link between the shown row and its offline copy, and edit,
                                // delete and SaveTourAsync use it to find the offline row.
                                String TimeStamp = "" + System.currentTimeMillis();
                                try {
                                    // The offline row keeps the day under "PlanDate" and gets
                                    // CalanderId "0" to mark it as not yet on the server. The
                                    // whole list is persisted before any send is tried, so the row
                                    // survives a failed or skipped upload.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                    map.put(Key_PlanMonth, finalSelectDate);
                                    map.put("PlanDate", strDDate);
                                    map.put("DistrictId", sDistrictID);
                                    map.put("DistrictName", sDistrictName);
                                    map.put("StateId", sStateID);
                                    map.put("StateName", sStateName);
                                    map.put("TimeStamp", TimeStamp);
                                    map.put(Key_IsOfficeWork, sIsOfficeWork);
                                    map.put(Key_IsHoliday, sIsHoliday);
                                    map.put(Key_IsHalfLeave, sIsHalfLeave);
                                    map.put(Key_IsLeave, sIsLeave);
                                    map.put(Key_CalanderId, "0");
                                    TourPlanArrayOffline.add(map);
                                    OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The shown row keeps the day under Key_Date and gets its
                                    // weekday from ConvertDate.GetDayInString. The list is
                                    // re-sorted before the adapter is told, so the new row appears
                                    // in date order straight away.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("DistrictName", sDistrictName);
                                    map.put(Key_Date, strDDate);
                                    map.put(Key_PlanMonth, finalSelectDate);
                                    map.put("DistrictId", sDistrictID);
                                    map.put("StateId", sStateID);
                                    map.put("StateName", sStateName);
                                    map.put(Key_IsFreeze, "0");
                                    map.put(Key_IsPlaning, "1");
                                    map.put(Key_Day, ConvertDate.GetDayInString(strDDate));
                                    map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                    map.put("TimeStamp", TimeStamp);
                                    map.put(Key_IsOfficeWork, sIsOfficeWork);
                                    map.put(Key_IsHoliday, sIsHoliday);
                                    map.put(Key_IsHalfLeave, sIsHalfLeave);
                                    map.put(Key_IsLeave, sIsLeave);
                                    map.put(Key_CalanderId, "0");
                                    TourPlanArray.add(map);
                                    TourPlanArray = setListOrderByDate(TourPlanArray);
                                    monthly_tour_list_adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // SaveTourAsync uploads every offline row, not just this one, and
                                // its reload then replaces the rows shown here with what the
                                // server and the offline store hold.
                                callSaveTourPlan();
                                dismiss();
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select District", 1);
                            }
                        } else {
                            // Non-Planning types build the same two rows with no district:
                            // DistrictId and StateId "0" and empty names.
                            String TimeStamp = "" + System.currentTimeMillis();
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                map.put(Key_PlanMonth, finalSelectDate);
                                map.put("PlanDate", strDDate);
                                map.put("DistrictId", "0");
                                map.put("DistrictName", "");
                                map.put("StateId", "0");
                                map.put("StateName", "");
                                map.put("TimeStamp", TimeStamp);
                                map.put(Key_IsOfficeWork, sIsOfficeWork);
                                map.put(Key_IsHoliday, sIsHoliday);
                                map.put(Key_IsHalfLeave, sIsHalfLeave);
                                map.put(Key_IsLeave, sIsLeave);
                                map.put(Key_CalanderId, "0");
                                TourPlanArrayOffline.add(map);
                                OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("DistrictName", "");
                                map.put(Key_Date, strDDate);
                                map.put(Key_PlanMonth, finalSelectDate);
                                map.put("DistrictId", "0");
                                map.put("StateId", "0");
                                map.put("StateName", "");
                                map.put(Key_IsFreeze, "0");
                                map.put(Key_IsPlaning, "1");
                                map.put(Key_Day, ConvertDate.GetDayInString(strDDate));
                                map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                map.put("TimeStamp", TimeStamp);
                                map.put(Key_IsOfficeWork, sIsOfficeWork);
                                map.put(Key_IsHoliday, sIsHoliday);
                                map.put(Key_IsHalfLeave, sIsHalfLeave);
                                map.put(Key_IsLeave, sIsLeave);
                                map.put(Key_CalanderId, "0");
                                TourPlanArray.add(map);
                                TourPlanArray = setListOrderByDate(TourPlanArray);
                                monthly_tour_list_adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callSaveTourPlan();
                            dismiss();
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date", 1);
                    }
                }
            });
            // This runs once, when the dialog is first shown, so a district picked in an earlier
            // dialog does not carry over into this one.
            sDistrictID = "";
            sDistrictName = "";
            sStateID = "";
            sStateName = "";
        }

        /**
         * Opens a day picker whose lower limit is the first day of the shown month. The limit is
         * skipped when the API level string contains "19", which leaves the month check in the Ok
         * handler as the only limit.
         */
        public void myDatePicker() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MonthlyTourPlan.this);
            final DatePicker datePicker = new DatePicker(MonthlyTourPlan.this);
            String sApiLevel = GetDetails.getAPILEVEL();
            Log.e("sDevice", "" + sApiLevel);
            if (!sApiLevel.contains("19")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(finalSelectDate);
                    datePicker.setMinDate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int mYear = datePicker.getYear();
                    int mMonth = datePicker.getMonth();
                    int mDay = datePicker.getDayOfMonth();
                    // DatePicker months are 0-based. After the increment, mMonth runs 1 to 12.
                    mMonth++;
                    // dt is the label "d-M-yyyy" and strDDate the stored "yyyy-M-d", both without
                    // zero padding. For example, day 5 of month 3 gives dt "5-3-<year>" and
                    // strDDate "<year>-3-5". Only s, which is used for the month check, is padded.
                    String dt = mDay + "-" + mMonth + "-" + mYear;
                    String strMonth = "" + mMonth;
                    if (strMonth.length() == 1) {
                        strMonth = "0" + strMonth;
                    }
                    String s = mYear + "-" + strMonth + "-01";
                    // A pick is accepted only in the shown month of the shown year, whose first
                    // day finalSelectDate holds. Otherwise strDDate keeps its previous value.
                    if (s.equals(finalSelectDate)) {
                        txtDDate.setText(dt);
                        strDDate = mYear + "-" + mMonth + "-" + mDay;
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Current Month Date Only.", 1);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Edit dialog. callEdit opens it with one shown row's values, and it preselects that row's
     * type, district and date. Saving rewrites the matching offline row when the row is local, or
     * sends EditTourAsync when the row is on the server.
     */
    public class EditTourDialog extends Dialog {
        public Context c;
        RadioButton rdPlaning, rdOfficeWork, rdHoliday, rdLeave, rdHalfLeave;
        RelativeLayout layDDate, layDClient, layAddTourPlan;
        String strDDate = "";
        String bDistrictId = "";
        String bCalanderId = "";
        String bDate = "";
        String bPlanMonth = "";
        String bTimeStamp = "";
        String sIsOfficeWork = "";
        String sIsHoliday = "";
        String sIsLeave = "";
        String sIsHalfLeave = "";

        /**
         * Every argument comes from callEdit as a string, so a key missing from the row arrives
         * here as "null".
         */
        public EditTourDialog(Activity a, String aDistrictId, String aCalanderId, String aDate, String aPlanMonth, String aTimeStamp, String mIsOfficeWork,
                              String mIsHoliday, String mIsLeave, String mIsHalfLeave) {
            super(a, R.style.MYDIALOG_Orange);
            this.c = a;
            this.bDistrictId = aDistrictId;
            this.bCalanderId = aCalanderId;
            this.bDate = aDate;
            this.bPlanMonth = aPlanMonth;
            this.bTimeStamp = aTimeStamp;
            this.sIsOfficeWork = mIsOfficeWork;
            this.sIsHoliday = mIsHoliday;
            this.sIsLeave = mIsLeave;
            this.sIsHalfLeave = mIsHalfLeave;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.monthly_tour_edit_dialog);
            layDDate = (RelativeLayout) findViewById(R.id.layDDate);
            rdPlaning = (RadioButton) findViewById(R.id.rdPlaning);
            rdOfficeWork = (RadioButton) findViewById(R.id.rdOfficeWork);
            rdHoliday = (RadioButton) findViewById(R.id.rdHoliday);
            rdLeave = (RadioButton) findViewById(R.id.rdLeave);
            rdHalfLeave = (RadioButton) findViewById(R.id.rdHalfLeave);
            layDClient = (RelativeLayout) findViewById(R.id.layDClient);
            layAddTourPlan = (RelativeLayout) findViewById(R.id.layAddTourPlan);
            txtDDate = (TextView) findViewById(R.id.txtDDate);
            txtDDistrict = (TextView) findViewById(R.id.txtDDistrict);
            layDDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker();
                }
            });
            layDClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MonthlyTourPlan.this, District_List.class);
                    startActivityForResult(intent, RequestCode);
                }
            });
            // Planning is checked first and then unchecked below if any stored flag is set. By
            // then the listener exists, so the district row is hidden for non-Planning rows.
            rdPlaning.setChecked(true);
            rdPlaning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        layDClient.setVisibility(View.VISIBLE);
                    } else {
                        layDClient.setVisibility(View.GONE);
                    }
                }
            });
            // A flag counts as set when it reads "1" or "true" in any letter case, which covers
            // the "1"/"0" strings this class writes as well as "true"/"false" text. The flags are
            // tested in the order office work, holiday, leave, half leave.
            if (sIsOfficeWork.toLowerCase().equals("1") || sIsOfficeWork.toLowerCase().equals("true")) {
                rdOfficeWork.setChecked(true);
                rdPlaning.setChecked(false);
            } else {
                rdOfficeWork.setChecked(false);
            }
            if (sIsHoliday.toLowerCase().equals("1") || sIsHoliday.toLowerCase().equals("true")) {
                rdHoliday.setChecked(true);
                rdPlaning.setChecked(false);
            } else {
                rdHoliday.setChecked(false);
            }
            if (sIsLeave.toLowerCase().equals("1") || sIsLeave.toLowerCase().equals("true")) {
                rdLeave.setChecked(true);
                rdPlaning.setChecked(false);
            } else {
                rdLeave.setChecked(false);
            }
            if (sIsHalfLeave.toLowerCase().equals("1") || sIsHalfLeave.toLowerCase().equals("true")) {
                rdHalfLeave.setChecked(true);
                rdPlaning.setChecked(false);
            } else {
                rdHalfLeave.setChecked(false);
            }
            layAddTourPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The radio states are read again on save, so the stored flags follow the
                    // user's final choice rather than the values passed to the constructor.
                    EditTourDialog.this.sIsHalfLeave = rdHalfLeave.isChecked() ? "1" : "0";
                    EditTourDialog.this.sIsHoliday = rdHoliday.isChecked() ? "1" : "0";
                    EditTourDialog.this.sIsLeave = rdLeave.isChecked() ? "1" : "0";
                    EditTourDialog.this.sIsOfficeWork = rdOfficeWork.isChecked() ? "1" : "0";
                    if (!strDDate.equals("")) {
                        if (rdPlaning.isChecked()) {
                            if (!sDistrictID.equals("")) {
                                Log.e("bCalanderId", "-" + bCalanderId);
                                // CalanderId "", "null" or "0" marks a row that exists only on the
                                // device. It is found in TourPlanArrayOffline by the TimeStamp it
                                // was opened with and replaced, keeping its plan month and
                                // TimeStamp; the list is then persisted and the screen reloaded.
                                // Nothing is sent to the server here. If no offline row matches,
                                // nothing is saved and the dialog still closes.
                                if (bCalanderId.equals("") || bCalanderId.equals("null") || bCalanderId.equals("0")) {
                                    int mp = 0;
                                    boolean isEdit = false;
                                    for (int i = 0; i < TourPlanArrayOffline.size(); i++) {
                                        HashMap<String, String> mapGet2 = TourPlanArrayOffline.get(i);
                                        String sTS = "" + mapGet2.get("TimeStamp");
                                        if (sTS.equals(bTimeStamp)) {
                                            isEdit = true;
                                            mp = i;
                                            break;
                                        }
                                    }
                                    if (isEdit) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                        map.put(Key_PlanMonth, bPlanMonth);
                                        map.put("PlanDate", strDDate);
                                        map.put("DistrictId", sDistrictID);
                                        map.put("DistrictName", sDistrictName);
                                        map.put("StateId", sStateID);
                                        map.put("StateName", sStateName);
                                        map.put("TimeStamp", bTimeStamp);
                                        map.put(Key_IsOfficeWork, sIsOfficeWork);
                                        map.put(Key_IsHoliday, sIsHoliday);
                                        map.put(Key_IsHalfLeave, sIsHalfLeave);
                                        map.put(Key_IsLeave, sIsLeave);
                                        map.put(Key_CalanderId, "0");
                                        TourPlanArrayOffline.set(mp, map);
                                        OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
                                        callTourPlan();
                                    }
                                    EditTourDialog.this.dismiss();
                                } else {
                                    // A server row can be edited only online. The request carries
                                    // the row's CalanderId with the new date, district and flags,
                                    // and the dialog closes only once EditTourAsync gets a success
                                    // reply.
                                    if (cn.isConnectingToInternet()) {
                                        List<String> M = new ArrayList<String>();
                                        M.add(OB.SetData(Key_CalanderId, bCalanderId));
                                        M.add(OB.SetData(Key_UID, MySession.getUID(getApplicationContext())));
                                        M.add(OB.SetData(Key_PlanMonth, bPlanMonth));
                                        M.add(OB.SetData("PlanDate", strDDate));
                                        M.add(OB.SetData("DistrictId", sDistrictID));
                                        M.add(OB.SetData(Key_IsOfficeWork, EditTourDialog.this.sIsOfficeWork));
                                        M.add(OB.SetData(Key_IsHoliday, EditTourDialog.this.sIsHoliday));
                                        M.add(OB.SetData(Key_IsLeave, EditTourDialog.this.sIsLeave));
                                        M.add(OB.SetData(Key_IsHalfLeave, EditTourDialog.this.sIsHalfLeave));
                                        Log.e("editResult Para", "" + M.toString());
                                        editTourAsync = new EditTourAsync(M);
                                        MyAsync.callAsync(editTourAsync);
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
                                    }
                                }
                            } else {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Select District", 1);
                            }
                        } else {
                            // Non-Planning edits follow the same two paths, with DistrictId "0"
                            // and empty names.
                            if (bCalanderId.equals("") || bCalanderId.equals("null") || bCalanderId.equals("0")) {
                                int mp = 0;
                                boolean isEdit = false;
                                for (int i = 0; i < TourPlanArrayOffline.size(); i++) {
                                    HashMap<String, String> mapGet2 = TourPlanArrayOffline.get(i);
                                    String sTS = "" + mapGet2.get("TimeStamp");
                                    if (sTS.equals(bTimeStamp)) {
                                        isEdit = true;
                                        mp = i;
                                        break;
                                    }
                                }
                                if (isEdit) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(Key_UID, MySession.getUID(getApplicationContext()));
                                    map.put(Key_PlanMonth, bPlanMonth);
                                    map.put("PlanDate", strDDate);
                                    map.put("DistrictId", "0");
                                    map.put("DistrictName", "");
                                    map.put("StateId", "0");
                                    map.put("StateName", "");
                                    map.put("TimeStamp", bTimeStamp);
                                    map.put(Key_IsOfficeWork, sIsOfficeWork);
                                    map.put(Key_IsHoliday, sIsHoliday);
                                    map.put(Key_IsHalfLeave, sIsHalfLeave);
                                    map.put(Key_IsLeave, sIsLeave);
                                    map.put(Key_CalanderId, "0");
                                    TourPlanArrayOffline.set(mp, map);
                                    OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
                                    callTourPlan();
                                }
                                EditTourDialog.this.dismiss();
                            } else {
                                if (cn.isConnectingToInternet()) {
                                    List<String> M = new ArrayList<String>();
                                    M.add(OB.SetData(Key_CalanderId, bCalanderId));
                                    M.add(OB.SetData(Key_UID, MySession.getUID(getApplicationContext())));
                                    M.add(OB.SetData(Key_PlanMonth, bPlanMonth));
                                    M.add(OB.SetData("PlanDate", strDDate));
                                    M.add(OB.SetData("DistrictId", "0"));
                                    M.add(OB.SetData(Key_IsOfficeWork, EditTourDialog.this.sIsOfficeWork));
                                    M.add(OB.SetData(Key_IsHoliday, EditTourDialog.this.sIsHoliday));
                                    M.add(OB.SetData(Key_IsLeave, EditTourDialog.this.sIsLeave));
                                    M.add(OB.SetData(Key_IsHalfLeave, EditTourDialog.this.sIsHalfLeave));
                                    Log.e("editResult Para", "" + M.toString());
                                    editTourAsync = new EditTourAsync(M);
                                    MyAsync.callAsync(editTourAsync);
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
                                }
                            }
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date", 1);
                    }
                }
            });
            // strDDate starts as the row's own date, so saving without picking a new day keeps
            // that date.
            sDistrictID = "";
            sDistrictName = "";
            sStateID = "";
            sStateName = "";
            strDDate = bDate;
            try {
                // Finds the row's district in the district list cached in the session, under
                // "ECOUNT", to refill the shared district fields and the label. If no entry
                // matches, sDistrictID stays "" and a Planning save asks for a district. A cached
                // value that is not JSON is caught and has the same effect.
                String DistrictResult = "" + MySession.getDistrictList(getApplicationContext());
                JSONObject jsonObject = new JSONObject(DistrictResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        String mDis = jsonobjData.getString("DistrictId");
                        if (bDistrictId.equals(mDis)) {
                            sDistrictID = jsonobjData.getString("DistrictId");
                            sDistrictName = jsonobjData.getString("DistrictName");
                            sStateID = jsonobjData.getString("StateId");
                            sStateName = jsonobjData.getString("StateName");
                            txtDDistrict.setText(sDistrictName + ", " + sStateName);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stored date is shown through ConvertDate.yyTOdd2 until the user picks another
            // day.
            txtDDate.setText(ConvertDate.yyTOdd2(strDDate));
        }

        /**
         * Uses the same picker and month check as the add dialog. The month compared is the shown
         * finalSelectDate; for rows of this list it equals the row's plan month, because
         * TourListAsync keeps only rows of that month.
         */
        public void myDatePicker() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MonthlyTourPlan.this);
            final DatePicker datePicker = new DatePicker(MonthlyTourPlan.this);
            String sApiLevel = GetDetails.getAPILEVEL();
            Log.e("sDevice", "" + sApiLevel);
            if (!sApiLevel.contains("19")) {
                try {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(finalSelectDate);
                        datePicker.setMinDate(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int mYear = datePicker.getYear();
                    int mMonth = datePicker.getMonth();
                    int mDay = datePicker.getDayOfMonth();
                    mMonth++;
                    String dt = mDay + "-" + mMonth + "-" + mYear;
                    String strMonth = "" + mMonth;
                    if (strMonth.length() == 1) {
                        strMonth = "0" + strMonth;
                    }
                    String s = mYear + "-" + strMonth + "-01";
                    if (s.equals(finalSelectDate)) {
                        txtDDate.setText(dt);
                        strDDate = mYear + "-" + mMonth + "-" + mDay;
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Current Month Date Only.", 1);
                    }
                }
            });
            builder.show();
        }

        /**
         * Sends the edit of a server row. The reply must contain "success"; otherwise the dialog
         * stays open for another try.
         */
        private class EditTourAsync extends AsyncTask<Void, Void, Void> {
            List<String> M;
            String editResult = "";

            EditTourAsync(List<String> M) {
                this.M = M;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // M.toString() joins the parameters built with OB.SetData into one string for
                // GetDataFromSVC.GetData. The "" + turns a null reply into "null", which fails the
                // success check.
                editResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SetMonthlyTourPlan");
                Log.e("editResult Result", "" + editResult);
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                if (editResult.contains("success")) {
                    // Clearing the session copy means the reload in callTourPlan cannot fall back
                    // to the old plan. If that fetch lacks "CalanderId", the empty string fails to
                    // parse and only offline rows show.
                    MySession.setTourPlan(getApplicationContext(), "");
                    callTourPlan();
                    EditTourDialog.this.dismiss();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }
    }

    /**
     * Chooser for one list position, Poss. Edit opens callEdit, delete asks for confirmation in
     * callDelete, and layAdd only closes the chooser.
     */
    public class EditDeleteDialog extends Dialog {
        public Context c;
        LinearLayout layEditPlan, layDeletePlan, layAdd;
        String strDDate = "";
        int Poss = 0;

        public EditDeleteDialog(Activity a, int mPoss) {
            super(a, R.style.MYDIALOG_Orange);
            this.c = a;
            this.Poss = mPoss;
            Log.e("Call", "EditDelete 2");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.edit_delete_plan_dialog);
            layEditPlan = (LinearLayout) findViewById(R.id.layEditPlan);
            layDeletePlan = (LinearLayout) findViewById(R.id.layDeletePlan);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDeleteDialog.this.dismiss();
                }
            });
            layEditPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callEdit(Poss);
                    EditDeleteDialog.this.dismiss();
                }
            });
            layDeletePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDelete(Poss);
                    EditDeleteDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Opens the chooser for row Poss of TourPlanArray. Poss must still be a valid index into that
     * list when edit or delete is tapped.
     */
    public void callEditDeleteDialog(int Poss) {
        Log.e("Call", "EditDelete");
        editDeleteDialog = new EditDeleteDialog(MonthlyTourPlan.this, Poss);
        editDeleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDeleteDialog.setCanceledOnTouchOutside(true);
        editDeleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editDeleteDialog.show();
    }

    /**
     * Reads the row by literal keys that equal the Key_ constants and passes the values to the
     * edit dialog. Server rows carry TimeStamp "" and a real CalanderId, while local rows carry
     * CalanderId "0" and their TimeStamp; this difference decides which save path the edit dialog
     * takes.
     */
    public void callEdit(int Poss) {
        HashMap<String, String> mapGet = TourPlanArray.get(Poss);
        String sDistrictId = "" + mapGet.get("DistrictId");
        String sCalanderId = "" + mapGet.get("CalanderId");
        String sDate = "" + mapGet.get("Date");
        String sPlanMonth = "" + mapGet.get("PlanMonth");
        String sTimeStamp = "" + mapGet.get("TimeStamp");
        String sIsOfficeWork = "" + mapGet.get("IsOfficeWork");
        String sIsHoliday = "" + mapGet.get("IsHoliday");
        String sIsLeave = "" + mapGet.get("IsLeave");
        String sIsHalfLeave = "" + mapGet.get("IsHalfLeave");
        editTourDialog = new EditTourDialog(MonthlyTourPlan.this, sDistrictId, sCalanderId, sDate, sPlanMonth, sTimeStamp, sIsOfficeWork, sIsHoliday, sIsLeave, sIsHalfLeave);
        editTourDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTourDialog.setCanceledOnTouchOutside(true);
        editTourDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTourDialog.show();
    }

    public void callDelete(int Poss) {
        // Asks for confirmation and then deletes the row at Poss. The row is read inside the YES
        // handler, so Poss is resolved against TourPlanArray as it stands at that moment.
        new AlertDialog.Builder(MonthlyTourPlan.this)
                .setTitle("Delete Plan")
                .setMessage("Are you sure, Do you want to delete this plan?")
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> mapGet = TourPlanArray.get(Poss);
                                String sCalanderId = "" + mapGet.get("CalanderId");
                                String sDistrictId = "" + mapGet.get("DistrictId");
                                String sDate = "" + mapGet.get("Date");
                                String sPlanMonth = "" + mapGet.get("PlanMonth");
                                String sTimeStamp = "" + mapGet.get("TimeStamp");
                                String sIsOfficeWork = "" + mapGet.get("IsOfficeWork");
                                String sIsHoliday = "" + mapGet.get("IsHoliday");
                                String sIsLeave = "" + mapGet.get("IsLeave");
                                String sIsHalfLeave = "" + mapGet.get("IsHalfLeave");
                                // A local row is removed at once from the shown list and, when a
                                // row with the same TimeStamp exists, from the offline list, which
                                // is then persisted. Nothing is sent to the server and no reload
                                // follows.
                                if (sCalanderId.equals("") || sCalanderId.equals("null") || sCalanderId.equals("0")) {
                                    TourPlanArray.remove(Poss);
                                    TourPlanArray = setListOrderByDate(TourPlanArray);
                                    monthly_tour_list_adapter.notifyDataSetChanged();
                                    int mp = 0;
                                    boolean isDelete = false;
                                    for (int i = 0; i < TourPlanArrayOffline.size(); i++) {
                                        HashMap<String, String> mapGet2 = TourPlanArrayOffline.get(i);
                                        String sTS = "" + mapGet2.get("TimeStamp");
                                        if (sTS.equals(sTimeStamp)) {
                                            isDelete = true;
                                            mp = i;
                                            break;
                                        }
                                    }
                                    if (isDelete) {
                                        TourPlanArrayOffline.remove(mp);
                                        OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
                                    }
                                } else {
                                    // A server row needs a connection. Its fields are copied to
                                    // the selected fields for DeleteTourAsync, which reloads the
                                    // list after the reply.
                                    if (cn.isConnectingToInternet()) {
                                        selectedDistrictId = sDistrictId;
                                        selectedCalanderId = sCalanderId;
                                        selectedDate = sDate;
                                        selectedPlanMonth = sPlanMonth;
                                        callDeleteTourPlan();
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
                                    }
                                }
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the district picker's request code with a RESULT_OK result, so a cancelled
        // pick leaves the shared district fields and the label unchanged. The four extras fill the
        // state and district names and ids, and the label shows "District, State".
        if (requestCode == RequestCode) {
            if (resultCode == RESULT_OK) {
                sStateName = data.getStringExtra("SN");
                sStateID = data.getStringExtra("SI");
                sDistrictName = data.getStringExtra("DN");
                sDistrictID = data.getStringExtra("DI");
                txtDDistrict.setText(sDistrictName + ", " + sStateName);
            }
        }
    }

    /**
     * Sorts the given list in place by its "Date" value and returns the same list object. A value
     * with a time part after a space is cut to the part before the space, so "<day> 00:00:00"
     * compares as "<day>". The "yyyy-MM-dd" parser also reads the unpadded "yyyy-M-d" dates made
     * by the dialogs. Rows with equal dates keep their order because Collections.sort is stable,
     * and an unparsable date leaves the sort as an IllegalArgumentException.
     */
    protected ArrayList<HashMap<String, String>> setListOrderByDate(ArrayList<HashMap<String, String>> planRows) {
        Collections.sort(planRows,
                new Comparator<HashMap<String, String>>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd");

                    @Override
                    public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2) {
                        try {
                            String mDate1 = mapping1.get("Date");
                            String mDate2 = mapping2.get("Date");

                            if (mDate1.contains(" ")) {
                                try {
                                    mDate1 = mDate1.substring(0, mDate1.indexOf(" "));
                                } catch (Exception e) {
                                    mDate1 = mapping1.get("Date");
                                    e.printStackTrace();
                                }
                            }
                            if (mDate2.contains(" ")) {
                                try {
                                    mDate2 = mDate2.substring(0, mDate2.indexOf(" "));
                                } catch (Exception e) {
                                    mDate2 = mapping2.get("Date");
                                    e.printStackTrace();
                                }
                            }
                            return f.parse(mDate1).compareTo(f.parse(mDate2));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                });
        return planRows;
    }

    /**
     * Rebuilds TourPlanArray for finalSelectDate from the server or session copy plus the offline
     * rows, then installs a new adapter over it.
     */
    private class TourListAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String DistrictPlanResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The adapter still refers to the old list until onPostExecute sets a new one, so the
            // screen keeps showing the previous rows while this task runs.
            TourPlanArray = new ArrayList<HashMap<String, String>>();
            pd = new ProgressDialog(MonthlyTourPlan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The offline list is reloaded from OfflineStore on every run, replacing the in-memory
            // copy that the dialogs changed.
            TourPlanArrayOffline = OfflineStore.getMonthlyTourPlan(getApplicationContext());
            if (cn.isConnectingToInternet()) {
                List<String> M = new ArrayList<String>();
                M.add(OB.SetData(Key_UID, MySession.getUID(getApplicationContext())));
                M.add(OB.SetData(Key_PlanMonth, finalSelectDate));
                Log.e("DistrictPlan Para", "" + M.toString());
                // Online, the month's plan is requested with UID and PlanMonth. The reply is
                // cached in the session only when it contains "CalanderId", that is when it holds
                // at least one row. Otherwise, and whenever the device is offline, the cached
                // session copy is used instead, which may belong to another month.
                DistrictPlanResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetDistrictPlan");
                Log.e("DistrictPlan Result", "" + DistrictPlanResult);
                if (DistrictPlanResult.contains("CalanderId")) {
                    MySession.setTourPlan(getApplicationContext(), DistrictPlanResult);
                } else {
                    DistrictPlanResult = MySession.getTourPlan(getApplicationContext());
                }
            } else {
                DistrictPlanResult = MySession.getTourPlan(getApplicationContext());
            }
            try {
                JSONObject jsonObject = new JSONObject(DistrictPlanResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        // Once cancelled, the loop stops between server rows; the offline rows
                        // below are still appended.
                        if (isCancelled()) {
                            break;
                        }
                        String sPlanMonth = "" + jsonobjData.getString(Key_PlanMonth);
                        // Only rows of the shown month are kept, which also filters out a cached
                        // copy from another month. The match is on exact text, so the server's
                        // PlanMonth must read like finalSelectDate, such as "<year>-03-01".
                        if (finalSelectDate.equals(sPlanMonth)) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("DistrictName", jsonobjData.getString("DistrictName"));
                            map.put("StateName", jsonobjData.getString("StateName"));
                            map.put("StateId", jsonobjData.getString("StateId"));
                            map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                            map.put(Key_Date, jsonobjData.getString(Key_Date));
                            map.put(Key_PlanMonth, jsonobjData.getString(Key_PlanMonth));
                            map.put("DistrictId", jsonobjData.getString("DistrictId"));
                            map.put(Key_IsFreeze, jsonobjData.getString(Key_IsFreeze));
                            map.put(Key_IsPlaning, jsonobjData.getString(Key_IsPlaning));
                            map.put(Key_UID, jsonobjData.getString(Key_UID));
                            map.put(Key_IsOfficeWork, jsonobjData.getString(Key_IsOfficeWork));
                            map.put(Key_IsHoliday, jsonobjData.getString(Key_IsHoliday));
                            map.put(Key_IsLeave, jsonobjData.getString(Key_IsLeave));
                            map.put(Key_IsHalfLeave, jsonobjData.getString(Key_IsHalfLeave));
                            map.put(Key_Day, ConvertDate.GetDayInString(jsonobjData.getString(Key_Date)));
                            // TimeStamp "" marks this as a server row, so edit and delete go by
                            // its CalanderId.
                            map.put("TimeStamp", "");
                            TourPlanArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("TourPlanArrayOffline", "-" + TourPlanArrayOffline.size());
            // Offline rows for the month are appended after the server rows and converted to the
            // shown form: "PlanDate" becomes Key_Date, CalanderId becomes "0", IsFreeze "0" and
            // IsPlaning "1", and the weekday is computed.
            for (int i = 0; i < TourPlanArrayOffline.size(); i++) {
                HashMap<String, String> mapGet = TourPlanArrayOffline.get(i);
                String sUID = "" + mapGet.get(Key_UID);
                String sPlanMonth = "" + mapGet.get(Key_PlanMonth);
                String sPlanDate = "" + mapGet.get("PlanDate");
                String sDistrictId = "" + mapGet.get("DistrictId");
                String sDistrictName = "" + mapGet.get("DistrictName");
                String sStateId = "" + mapGet.get("StateId");
                String sStateName = "" + mapGet.get("StateName");
                String sTimeStamp = "" + mapGet.get("TimeStamp");
                String sIsOfficeWork = "" + mapGet.get(Key_IsOfficeWork);
                String sIsHoliday = "" + mapGet.get(Key_IsHoliday);
                String sIsLeave = "" + mapGet.get(Key_IsLeave);
                String sIsHalfLeave = "" + mapGet.get(Key_IsHalfLeave);
                if (finalSelectDate.equals(sPlanMonth)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("DistrictName", "" + sDistrictName);
                    map.put(Key_CalanderId, "0");
                    map.put(Key_Date, "" + sPlanDate);
                    map.put(Key_PlanMonth, "" + sPlanMonth);
                    map.put("DistrictId", "" + sDistrictId);
                    map.put("StateId", "" + sStateId);
                    map.put("StateName", "" + sStateName);
                    map.put(Key_IsFreeze, "0");
                    map.put(Key_IsPlaning, "1");
                    map.put(Key_Day, ConvertDate.GetDayInString(sPlanDate));
                    map.put(Key_UID, "" + sUID);
                    map.put(Key_IsOfficeWork, "" + sIsOfficeWork);
                    map.put(Key_IsHoliday, "" + sIsHoliday);
                    map.put(Key_IsLeave, "" + sIsLeave);
                    map.put(Key_IsHalfLeave, "" + sIsHalfLeave);
                    map.put("TimeStamp", "" + sTimeStamp);
                    TourPlanArray.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here;
            // one cancelled before it ran has none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The merged rows are sorted here, on the main thread, and a new adapter is made for
            // each load rather than the old one being updated.
            TourPlanArray = setListOrderByDate(TourPlanArray);
            monthly_tour_list_adapter = new Monthly_Tour_List_Adapter(MonthlyTourPlan.this, TourPlanArray);
            monthly_tour_list_adapter.notifyDataSetChanged();
            listView.setAdapter(monthly_tour_list_adapter);
        }
    }

    /**
     * Deletes the server row chosen in callDelete and then reloads the list whatever the reply.
     */
    private class DeleteTourAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String deleteResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the field is replaced here; the list adapter keeps the old list until the
            // reload started in onPostExecute installs a new one.
            TourPlanArray = new ArrayList<HashMap<String, String>>();
            pd = new ProgressDialog(MonthlyTourPlan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Connectivity is checked again because it may have dropped since callDelete. With no
            // connection nothing is sent and the reload shows the existing data. A "success" reply
            // clears the session copy so the reload cannot bring the deleted row back from the
            // cache.
            if (cn.isConnectingToInternet()) {
                List<String> M = new ArrayList<String>();
                M.add(OB.SetData(Key_UID, MySession.getUID(getApplicationContext())));
                M.add(OB.SetData(Key_CalanderId, selectedCalanderId));
                Log.e("deleteResult Para", "" + M.toString());
                deleteResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_DeleteCalander");
                Log.e("deleteResult Result", "" + deleteResult);
                if (deleteResult.contains("success")) {
                    MySession.setTourPlan(getApplicationContext(), "");
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here;
            // one cancelled before it ran has none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callTourPlan();
        }
    }

    /**
     * Uploads every offline row, whatever its month, with one request per row, and then reloads
     * the list.
     */
    private class SaveTourAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MonthlyTourPlan.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (cn.isConnectingToInternet()) {
                // The rows are first copied to a second list because successful sends remove
                // entries from TourPlanArrayOffline inside the loop. Walking the copy visits each
                // row exactly once.
                ArrayList<HashMap<String, String>> TourPlanArrayOffline2 = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < TourPlanArrayOffline.size(); i++) {
                    HashMap<String, String> map = TourPlanArrayOffline.get(i);
                    TourPlanArrayOffline2.add(map);
                }
                for (int i = 0; i < TourPlanArrayOffline2.size(); i++) {
                    HashMap<String, String> map = TourPlanArrayOffline2.get(i);
                    String sUID = "" + map.get(Key_UID);
                    String sPlanMonth = "" + map.get(Key_PlanMonth);
                    String sPlanDate = "" + map.get("PlanDate");
                    String sDistrictId = "" + map.get("DistrictId");
                    String sTimeStamp = "" + map.get("TimeStamp");
                    String sCalanderId = "" + map.get(Key_CalanderId);

                    String sIsOfficeWork = "" + map.get(Key_IsOfficeWork);
                    String sIsHoliday = "" + map.get(Key_IsHoliday);
                    String sIsLeave = "" + map.get(Key_IsLeave);
                    String sIsHalfLeave = "" + map.get(Key_IsHalfLeave);

                    // Sends the same parameters as an online edit, but with the row's own
                    // CalanderId, which is "0" for rows written by this class.
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData(Key_CalanderId, sCalanderId));
                    M.add(OB.SetData(Key_UID, sUID));
                    M.add(OB.SetData(Key_PlanMonth, sPlanMonth));
                    M.add(OB.SetData("PlanDate", sPlanDate));
                    M.add(OB.SetData("DistrictId", sDistrictId));
                    M.add(OB.SetData(Key_IsOfficeWork, sIsOfficeWork));
                    M.add(OB.SetData(Key_IsHoliday, sIsHoliday));
                    M.add(OB.SetData(Key_IsLeave, sIsLeave));
                    M.add(OB.SetData(Key_IsHalfLeave, sIsHalfLeave));
                    Log.e("Plan Save Para", "" + M.toString());
                    String DistrictPlanResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SetMonthlyTourPlan");
                    Log.e("Plan Save Result", "" + DistrictPlanResult);
                    // On success the first offline row with the same TimeStamp is removed. A
                    // failed send leaves its row for the next SaveTourAsync, and only the add
                    // dialog starts one.
                    if (DistrictPlanResult.contains("success")) {
                        for (int j = 0; j < TourPlanArrayOffline.size(); j++) {
                            HashMap<String, String> map2 = TourPlanArrayOffline.get(j);
                            String sTimeStamp2 = "" + map2.get("TimeStamp");
                            if (sTimeStamp.equals(sTimeStamp2)) {
                                TourPlanArrayOffline.remove(j);
                                break;
                            }
                        }
                    }
                }
                // The remaining rows are persisted once, after all sends. Offline, nothing is sent
                // or written and the stored rows stay as they are.
                OfflineStore.addMonthlyTourPlan(getApplicationContext(), TourPlanArrayOffline);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here;
            // one cancelled before it ran has none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A reload always follows, so the list shows the server rows together with any offline
            // rows still waiting.
            callTourPlan();
        }
    }

    public void callDownload() {
        // Starts a new export unless one is already running; in that case the toast asks the user
        // to wait.
        if (!isInDownload) {
            if (!downloadAsync.isCancelled()) {
                downloadAsync.cancel(true);
            }
            downloadAsync = new DownloadAsync();
            MyAsync.callAsync(downloadAsync);
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Wait While Create Excel File", 1);
        }
    }

    private class DownloadAsync extends AsyncTask<Void, Void, Void> {
        String sPathName = "";
        boolean isDownload = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Above API 9, this sets the calling thread's StrictMode policy to one that permits
            // everything, and the setting stays after the task ends.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            isInDownload = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<HashMap<String, String>> ExcelArrayTemp = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> ExcelArrayFinal = new ArrayList<HashMap<String, String>>();
            String Key_X_Date = "Date";
            String Key_X_Day = "Day";
            String Key_X_Plan = "Plan";
            String Key_OfficeWork = "OfficeWork";
            String Key_Holiday = "Holiday";
            String Key_Leave = "Leave";
            String Key_HalfLeave = "HalfLeave";
            // Reads the shown list itself, which is already in date order, so the sheet rows
            // follow the order on screen.
            ArrayList<HashMap<String, String>> allEventsArray = TourPlanArray;
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Monthly Tour Plan Report");
            for (int j = 0; j < allEventsArray.size(); j++) {
                HashMap<String, String> map = allEventsArray.get(j);
                String rDistrictName = "" + map.get("DistrictName");
                if (rDistrictName.toLowerCase().equals("null")) {
                    rDistrictName = "";
                }
                String rStateName = "" + map.get("StateName");
                if (rStateName.toLowerCase().equals("null")) {
                    rStateName = "";
                }
                // The Plan column defaults to "District, State" with any "null" part blanked, so a
                // row with empty names gives ", " unless a flag replaces it. The flags are checked
                // in the order office work, holiday, leave, half leave, and a later set flag wins:
                // holiday and leave both set gives "Leave".
                String rPlan = rDistrictName + ", " + rStateName;
                String rDate = "" + map.get(Key_Date);
                if (rDate.toLowerCase().equals("null")) {
                    rDate = "";
                }
                String rPlanMonth = "" + map.get(Key_PlanMonth);
                if (rPlanMonth.toLowerCase().equals("null")) {
                }
                String rDay = "" + map.get(Key_Day);
                if (rDay.toLowerCase().equals("null")) {
                    rDay = "";
                }
                String rOfficeWork = "" + map.get(Key_IsOfficeWork);
                if (rOfficeWork.toLowerCase().equals("1") || rOfficeWork.toLowerCase().equals("true")) {
                    rPlan = Key_OfficeWork;
                }
                String rHoliday = "" + map.get(Key_IsHoliday);
                if (rHoliday.toLowerCase().equals("1") || rHoliday.toLowerCase().equals("true")) {
                    rPlan = Key_Holiday;
                }
                String rLeave = "" + map.get(Key_IsLeave);
                if (rLeave.toLowerCase().equals("1") || rLeave.toLowerCase().equals("true")) {
                    rPlan = Key_Leave;
                }
                String rHalfLeave = "" + map.get(Key_IsHalfLeave);
                if (rHalfLeave.toLowerCase().equals("1") || rHalfLeave.toLowerCase().equals("true")) {
                    rPlan = Key_HalfLeave;
                }
                HashMap<String, String> mapd = new HashMap<String, String>();
                // The date cell shows the stored date converted through ConvertDate.yyTOdd2,
                // matching the form the edit dialog shows.
                mapd.put(Key_X_Date, ConvertDate.yyTOdd2(rDate));
                mapd.put(Key_X_Day, "" + rDay);
                mapd.put(Key_X_Plan, "" + rPlan);
                ExcelArrayTemp.add(mapd);
            }
            // Five header rows come first: a blank row, "Date" with ConvertDate.getMonthFromYMD of
            // the plan month, "Name" with the session user's name, another blank row, and then the
            // column titles Date, Day and Plan. Data rows start at sheet row 5.
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "");
                mapt.put(Key_X_Day, "");
                mapt.put(Key_X_Plan, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "Date");
                mapt.put(Key_X_Day, ConvertDate.getMonthFromYMD(finalSelectDate));
                mapt.put(Key_X_Plan, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "Name");
                mapt.put(Key_X_Day, MySession.getName(getApplicationContext()));
                mapt.put(Key_X_Plan, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "");
                mapt.put(Key_X_Day, "");
                mapt.put(Key_X_Plan, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "" + Key_X_Date);
                mapt.put(Key_X_Day, "" + Key_X_Day);
                mapt.put(Key_X_Plan, "" + Key_X_Plan);
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int j = 0; j < ExcelArrayTemp.size(); j++) {
                ExcelArrayFinal.add(ExcelArrayTemp.get(j));
            }
            // Each map becomes one sheet row of three cells in Date, Day, Plan order; sheet row j
            // matches list index j.
            for (int j = 0; j < ExcelArrayFinal.size(); j++) {
                HashMap<String, String> map = ExcelArrayFinal.get(j);
                Row row = sheet.createRow(j);
                int cellnum = 0;
                // the first five rows are header rows and get a bold style
                if (j < 5) {
                    CellStyle style = workbook.createCellStyle();
                    Font font = workbook.createFont();
                    font.setColor(IndexedColors.BLACK.getIndex());
                    font.setBold(true);
                    style.setFont(font);
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Date));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Day));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Plan));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Day));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Cell cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Plan));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The file is written to URLString.RootDownloadPath, with the folder created if
                // needed, and named from ConvertDate.getMonthFromYMD(finalSelectDate), "_", the
                // current milliseconds and ".xls". The millisecond part keeps repeated exports of
                // one month from overwriting each other. isDownload is set only after the workbook
                // is written and the stream closed, so any file error leaves it false.
                String sPath = URLString.RootDownloadPath;
                File fP = new File(sPath);
                if (!fP.exists()) {
                    fP.mkdirs();
                }
                sPathName = sPath + "/" + ConvertDate.getMonthFromYMD(finalSelectDate) + "_" + System.currentTimeMillis() + ".xls";
                FileOutputStream out = new FileOutputStream(new File(sPathName));
                workbook.write(out);
                out.close();
                isDownload = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The flag is reset whether or not the file was written. If writing failed, no message
            // is shown.
            isInDownload = false;
            if (isDownload) {
                ToastMsg.mToastMsg(getApplicationContext(), "Current Month Planing Created To Excel\n" + sPathName, 1);
                // Registering the file with the media scanner lets other apps find it; the user is
                // then asked whether to open it now.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{sPathName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the file through a file Uri with the Excel MIME type. If
                                // no viewer can handle it, the ActivityNotFoundException becomes a
                                // toast.
                                File file = new File(sPathName);
                                Uri path = Uri.fromFile(file);
                                Intent excelIntent = new Intent(Intent.ACTION_VIEW);
                                excelIntent.setDataAndType(path, "application/vnd.ms-excel");
                                excelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(excelIntent);
                                } catch (ActivityNotFoundException e) {
                                    ToastMsg.mToastMsg(getApplicationContext(), "No Application available to viewExcel", 1);
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MonthlyTourPlan.this);
                builder.setMessage("Are you sure do you want to open excel file?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        }
    }
}
