/*
 * Shows a month grid of scheduled events, lets the user step from month to month and open a day's
 * events, and exports the shown month's events to an .xls file. The arrows change month and year
 * and call setDate, which copies them into mm and yy and restarts CalendarAsync. That task reads
 * event JSON cached in MySession, fetching it when no cached date falls in that year, builds the
 * cell list and hands it to a new Calendar_Adapter as the static CalendarArray. ClientPurposeAsync
 * runs once at creation and refreshes cached events, clients and lookup lists for today's year.
 * DownloadAsync filters OfflineStore events to the shown month, orders them by day and writes them
 * below a five-row header with Apache POI. Framework GPS updates and fused updates both feed
 * onMyLocationChanged, and onDestroy cancels the tasks and stops location updates.
 */
package com.fenmemex.pumps;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmemex.utils.CheckLocation;
import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyGridview;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.fenmemex.utils.URLString;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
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

/**
 * Implements the Play services connection callbacks and the fused LocationListener, so the
 * activity itself is both the client's callback target and the receiver of fused updates;
 * framework GPS updates arrive through the separate networkLocationListener field instead.
 */
public class CalendarView extends AppCompatActivity implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Keys of each cell map in CalendarArray. Key_ColorType holds "0" for leading previous-month
     * cells, "1" for today, "2" for the other days of the shown month and "3" for trailing
     * next-month cells; only "1" and "2" respond to taps.
     */
    public static final String Key_ColorType = "ColorType";
    /**
     * Key_Events holds the Type value of the first event JSON entry whose Date equals the cell's
     * date, or an empty string. Key_E_Date also names the date field in the event maps and in the
     * service JSON.
     */
    public static final String Key_Events = "Events";
    public static final String Key_E_Type = "Type";
    public static final String Key_E_Date = "Date";

    /**
     * Day, Month and Year hold the cell's day, 1-based month and year as strings; the tap handler
     * copies them into TempData before opening EventView.
     */
    public static final String Key_Day = "Day";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    /**
     * Static, and replaced as a whole by each CalendarAsync run in its onPostExecute. The grid's
     * click handler indexes it by position, so it must be the same list that the current adapter
     * shows.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray;
    /**
     * Today's day, 1-based month and year, captured once in onCreate and never changed afterwards.
     * They mark today's cell, set the year that ClientPurposeAsync loads, and tell CalendarAsync
     * whether the shown year needs a year-view fetch.
     */
    int currentDayTemp, currentMonthTemp, currentYearTemp;
    ImageView imgLeft, imgRight, imgNextMonth, imgPrevMonth;
    LinearLayout layDownload;
    TextView txtTitle, txtCurrentDay, txtCurrentWeekDay, txtCurrentMonth, txtCurrentYear;
    MyGridview calendarView;
    Calendar _calendar;
    /**
     * Added in the leading-cell formula so that the last leading cell lands on the previous
     * month's final day rather than on the day before it.
     */
    private static final int DAY_OFFSET = 1;
    String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    String[] months = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December"};
    /**
     * Indexed by 0-based month. February is stored as 28, and CalendarAsync adds the leap day
     * itself.
     */
    int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Set by setDate from the system clock, not from the shown month, and read back through
     * getCurrentWeekDay.
     */
    int currentWeekDay;
    private final DateFormat mdateFormatter = new DateFormat();
    /**
     * Patterns for DateFormat.format: the full month name and a four-digit year.
     */
    String monthTemplate = "MMMM", yearTemplate = "yyyy";
    /**
     * The shown day, 1-based month and year. month and year move with the arrows, while day stays
     * at today's day. DownloadAsync reads all three from its background thread to choose the month
     * to export.
     */
    int day, month, year;
    Calendar_Adapter calendar_adapter;
    ConnectionDetector cn;
    /**
     * Today's day of month as set by setDate. CalendarAsync compares each day number against it to
     * mark today.
     */
    int currentDayOfMonth;
    /**
     * The 1-based month and year that CalendarAsync builds from. setDate writes them just before
     * it starts a new task.
     */
    int mm, yy;
    /**
     * An AsyncTask instance can run only once, so callers cancel the old instance and create a new
     * one before each run.
     */
    CalendarAsync calendarAsync;
    DownloadAsync downloadAsync;
    protected LocationManager locationManager;
    ClientPurposeAsync clientPurposeAsync;
    /**
     * True from DownloadAsync.onPreExecute until its onPostExecute; callDownload checks it to
     * refuse a second export while one is still writing.
     */
    boolean isInDownload = false;
    private LocationRequest mLocationRequest;
    /**
     * Built only when fine location is granted at creation; otherwise it stays null, which
     * removeLocationListner checks for.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calander_view);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layDownload = (LinearLayout) findViewById(R.id.layDownload);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Schedule");
        imgRight.setImageResource(R.drawable.icon_download);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Location listening starts first and depends only on the permission state at this moment;
        // this screen never asks for the permission.
        setLocationListner();
        cn = new ConnectionDetector(getApplicationContext());
        calendarView = (MyGridview) findViewById(R.id.calendarView);
        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentWeekDay = (TextView) findViewById(R.id.txtCurrentWeekDay);
        txtCurrentMonth = (TextView) findViewById(R.id.txtCurrentMonth);
        txtCurrentYear = (TextView) findViewById(R.id.txtCurrentYear);
        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);
        calendarView.setExpanded(true);
        // Uses the default locale. The day, month and year below are read from it once, with the
        // month turned from 0-based into 1-based.
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;
        // All three tasks are created up front, so onDestroy and setDate can call isCancelled and
        // cancel on them even if they have never run.
        downloadAsync = new DownloadAsync();
        calendarAsync = new CalendarAsync();
        clientPurposeAsync = new ClientPurposeAsync();
        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevMonth();
            }
        });
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();
            }
        });
        // isChange is false here because _calendar already holds the current date; this call sets
        // the labels and starts the first CalendarAsync.
        setDate(month, year, false);
        setCurrentDate(day, month, year);
        // Taps on previous- and next-month cells ("0" and "3") are ignored. A tap on a day of the
        // shown month hands its date to EventView through TempData's static fields, and
        // overridePendingTransition(0, 0) turns off the switch animation.
        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String strType = CalendarArray.get(position).get(Key_ColorType);
                if (strType.equals("1") || strType.equals("2")) {
                    TempData.mDay = CalendarArray.get(position).get(Key_Day);
                    TempData.mMonth = CalendarArray.get(position).get(Key_Month);
                    TempData.mYear = CalendarArray.get(position).get(Key_Year);
                    MyIntent.Goto(CalendarView.this, EventView.class);
                    overridePendingTransition(0, 0);
                }
            }
        });
        // Runs once per creation to refresh cached events, clients and lookup lists for today's
        // year; it does not touch the grid.
        MyAsync.callAsync(clientPurposeAsync);
        layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 6 and later, a first tap without storage permission only raises the
                // request and returns false, so no export starts on that tap.
                if (checkPermission()) {
                    callDownload();
                }
            }
        });
    }

    /**
     * Pads single-digit days for display, so 7 shows as "07" and 17 as "17". The weekday name
     * comes from ConvertDate.GetDayInString, given an unpadded "y-m-d" string such as "2024-3-7".
     */
    public void setCurrentDate(int d, int m, int y) {
        String sDay = d + "";
        if (sDay.length() == 1) {
            txtCurrentDay.setText("0" + d);
        } else {
            txtCurrentDay.setText(d + "");
        }
        String sDate = y + "-" + m + "-" + d;
        txtCurrentWeekDay.setText(ConvertDate.GetDayInString(sDate));
    }

    /**
     * Both labels read _calendar, so they follow the shown month only after setDate has moved it
     * with isChange true.
     */
    public void setSelectedMonthYear() {
        txtCurrentMonth.setText(DateFormat.format(monthTemplate, _calendar.getTime()));
        txtCurrentYear.setText(DateFormat.format(yearTemplate, _calendar.getTime()));
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts a running task's thread. Location teardown follows, so
        // neither the GPS listener nor the fused client keeps reporting to the finished activity.
        super.onDestroy();
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        if (!clientPurposeAsync.isCancelled()) {
            clientPurposeAsync.cancel(true);
        }
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        removeLocationListner();

    }

    /**
     * While an export is running, the tap only shows a toast. Otherwise a fresh DownloadAsync is
     * created, because an AsyncTask that has already run cannot be executed again.
     */
    public void callDownload() {
        if (!isInDownload) {
            if (!downloadAsync.isCancelled()) {
                downloadAsync.cancel(true);
            }
            downloadAsync = new DownloadAsync();
            MyAsync.callAsync(downloadAsync);
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Wait While Create Excel File", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResume() {
        // Redraws the current cells when the activity comes back, for instance from EventView.
        // Before the first CalendarAsync finishes there is no adapter, and nothing is done.
        super.onResume();
        try {
            if (calendar_adapter != null) {
                calendar_adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared refresh path for both arrows and onCreate. The day of month and weekday stored here
     * come from a fresh Calendar, so they are today's whatever month is shown. mm and yy are
     * written before the new task starts because its doInBackground reads them. A still-running
     * older task is cancelled first.
     */
    public void setDate(int month, int year, boolean isChange) {
        if (isChange) {
            // month is 1-based while Calendar months are 0-based. _calendar only drives the month
            // and year labels.
            _calendar.set(year, month - 1, 1);
        }
        Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();
        mm = month;
        yy = year;
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        MyAsync.callAsync(calendarAsync);
    }

    /**
     * Steps back one month and wraps January to December of the year before, so month 1 of 2024
     * becomes month 12 of 2023. The grid is then rebuilt through setDate.
     */
    public void goPrevMonth() {
        if (month <= 1) {
            month = 12;
            year--;
        } else {
            month--;
        }
        setDate(month, year, true);
    }

    /**
     * month > 11 holds only for 12, so December 2024 becomes January 2025; every other month just
     * increments.
     */
    public void goNextMonth() {
        if (month > 11) {
            month = 1;
            year++;
        } else {
            month++;
        }
        setDate(month, year, true);
    }

    /**
     * i is a 0-based month index from 0 to 11, and any other value throws
     * ArrayIndexOutOfBoundsException. The same range applies to getNumberOfDaysOfMonth, and
     * getWeekDayAsString expects 0 to 6.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }
    /**
     * Exports the shown month's events from OfflineStore to an .xls file. sPathName and isDownload
     * are written on the background thread and read in onPostExecute to report the file.
     */
    private class DownloadAsync extends AsyncTask<Void, Void, Void> {
        String sPathName = "";
        boolean isDownload = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so permitAll relaxes the main thread's
            // StrictMode policy, and the policy stays relaxed after this task ends.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy =
                        new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            isInDownload = true;
        }

        @Override
        protected Void doInBackground(Void... Para) {
            // ExcelArrayTemp gathers the matching events in stored order. ExcelArrayFinal receives
            // the header rows and then those events in day order, and becomes the sheet row for
            // row.
            ArrayList<HashMap<String, String>> ExcelArrayTemp = new ArrayList<>();
            ArrayList<HashMap<String, String>> ExcelArrayFinal = new ArrayList<>();
            String Key_X_Date = "Date", Key_X_Day = "Day", Key_X_CompanyName = "CompanyName", Key_X_ContactPerson = "ContactPerson",
                    Key_X_MobileNumber = "MobileNumber", Key_X_Purpose = "Purpose", Key_X_RescheduleDate = "RescheduleDate", Key_X_StatusName = "StatusName",
                    Key_X_Notes = "Notes";
            // Reads the whole offline event list; only entries whose year and month match the
            // shown month are kept below.
            ArrayList<HashMap<String, String>> allEventsArray = OfflineStore.getEventsAll(getApplicationContext());
            ArrayList<String> numberArray = new ArrayList<String>();
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Monthly Report");
            // The month to export is built from the shown year and month plus today's day,
            // normalised by ConvertDate.sameYMD and cut to year and month by YMDToYM. Each event
            // date goes through the same YMDToYM, so the two strings can compare equal.
            String mmDate = ConvertDate.sameYMD(year + "-" + month + "-" + day);
            mmDate = ConvertDate.YMDToYM(mmDate);
            for (int j = 0; j < allEventsArray.size(); j++) {
                HashMap<String, String> map = allEventsArray.get(j);
                // Concatenating with "" turns a missing value into the text "null". That is why
                // each field below is checked against "null" without regard to case and blanked.
                String rDate = "" + map.get(Key_E_Date);
                String rDate2 = "" + ConvertDate.YMDToYM(rDate);
                if (rDate2.equals(mmDate)) {
                    String rDateDay = "" + ConvertDate.getDayFromYMD(rDate);
                    if (rDateDay.toLowerCase().equals("null")) {
                        rDateDay = "";
                    }
                    String rDateDayString = "" + ConvertDate.GetDayInString(rDate);
                    if (rDateDayString.toLowerCase().equals("null")) {
                        rDateDayString = "";
                    }
                    String rCompanyName = "" + map.get("CompanyName");
                    if (rCompanyName.toLowerCase().equals("null")) {
                        rCompanyName = "";
                    }
                    String rContactPersonName = "" + map.get("ContactPersonName");
                    if (rContactPersonName.toLowerCase().equals("null")) {
                        rContactPersonName = "";
                    }
                    String rMobileNumber = "" + map.get("MobileNo");
                    if (rMobileNumber.toLowerCase().equals("null")) {
                        rMobileNumber = "";
                    }
                    String rPurpose = "" + map.get("Purpose");
                    if (rPurpose.toLowerCase().equals("null")) {
                        rPurpose = "";
                    }
                    String rRescheduleDate = "" + map.get("RescheduleDate");
                    if (rRescheduleDate.toLowerCase().equals("null")) {
                        rRescheduleDate = "";
                    }
                    // The conversion runs after the null check, so when no reschedule date was
                    // stored, yyTOdd2 receives an empty string.
                    rRescheduleDate = ConvertDate.yyTOdd2(rRescheduleDate);
                    String rStatus = "" + map.get("StatusName");
                    if (rStatus.toLowerCase().equals("null")) {
                        rStatus = "";
                    }
                    String rNote = "" + map.get("Notes");
                    if (rNote.toLowerCase().equals("null")) {
                        rNote = "";
                    }

                    // One day string is recorded per kept event, so numberArray and ExcelArrayTemp
                    // always have the same size.
                    numberArray.add(rDateDay);
                    HashMap<String, String> mapd = new HashMap<String, String>();
                    mapd.put(Key_X_Date, rDateDay);
                    mapd.put(Key_X_Day, rDateDayString);
                    mapd.put(Key_X_CompanyName, rCompanyName);
                    mapd.put(Key_X_MobileNumber, rMobileNumber);
                    mapd.put(Key_X_ContactPerson, rContactPersonName);
                    mapd.put(Key_X_Purpose, rPurpose);
                    mapd.put(Key_X_RescheduleDate, rRescheduleDate);
                    mapd.put(Key_X_StatusName, rStatus);
                    mapd.put(Key_X_Notes, rNote);
                    ExcelArrayTemp.add(mapd);
                }
            }

            // Strings sort character by character, so "10" comes before "2", and the data rows
            // follow this order.
            Collections.sort(numberArray);

            try {
                // Five fixed rows come before the data: a blank row, the month row, the user's
                // name row, another blank row and the column titles. The bold block below relies
                // on there being exactly five.
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "");
                mapt.put(Key_X_Day, "");
                mapt.put(Key_X_CompanyName, "");
                mapt.put(Key_X_ContactPerson, "");
                mapt.put(Key_X_MobileNumber, "");
                mapt.put(Key_X_Purpose, "");
                mapt.put(Key_X_RescheduleDate, "");
                mapt.put(Key_X_StatusName, "");
                mapt.put(Key_X_Notes, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "Date");
                // The month row holds the literal "Date" in its first cell and, in its second, the
                // month name derived from the shown year and month.
                mapt.put(Key_X_Day, ConvertDate.getMonthFromYMD(year + "-" + month + "-" + day));
                mapt.put(Key_X_CompanyName, "");
                mapt.put(Key_X_ContactPerson, "");
                mapt.put(Key_X_MobileNumber, "");
                mapt.put(Key_X_Purpose, "");
                mapt.put(Key_X_RescheduleDate, "");
                mapt.put(Key_X_StatusName, "");
                mapt.put(Key_X_Notes, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "Name");
                mapt.put(Key_X_Day, MySession.getName(getApplicationContext()));
                mapt.put(Key_X_CompanyName, "");
                mapt.put(Key_X_ContactPerson, "");
                mapt.put(Key_X_MobileNumber, "");
                mapt.put(Key_X_Purpose, "");
                mapt.put(Key_X_RescheduleDate, "");
                mapt.put(Key_X_StatusName, "");
                mapt.put(Key_X_Notes, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                mapt.put(Key_X_Date, "");
                mapt.put(Key_X_Day, "");
                mapt.put(Key_X_CompanyName, "");
                mapt.put(Key_X_ContactPerson, "");
                mapt.put(Key_X_MobileNumber, "");
                mapt.put(Key_X_Purpose, "");
                mapt.put(Key_X_RescheduleDate, "");
                mapt.put(Key_X_StatusName, "");
                mapt.put(Key_X_Notes, "");
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                HashMap<String, String> mapt = new HashMap<String, String>();
                // The title row reuses the key names as column titles, except the status column,
                // which reads "Status".
                mapt.put(Key_X_Date, Key_X_Date);
                mapt.put(Key_X_Day, Key_X_Day);
                mapt.put(Key_X_CompanyName, Key_X_CompanyName);
                mapt.put(Key_X_ContactPerson, Key_X_ContactPerson);
                mapt.put(Key_X_MobileNumber, Key_X_MobileNumber);
                mapt.put(Key_X_Purpose, Key_X_Purpose);
                mapt.put(Key_X_RescheduleDate, Key_X_RescheduleDate);
                mapt.put(Key_X_StatusName, "Status");
                mapt.put(Key_X_Notes, Key_X_Notes);
                ExcelArrayFinal.add(mapt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For each sorted day, the first remaining event with that day moves from the temp
            // list to the final list and is removed. Two events on day 5 are therefore taken by
            // the two "5" entries one after the other, and no event is written twice.
            for (int i = 0; i < numberArray.size(); i++) {
                String sNo1 = numberArray.get(i);
                for (int j = 0; j < ExcelArrayTemp.size(); j++) {
                    HashMap<String, String> map = ExcelArrayTemp.get(j);
                    String sNo2 = map.get(Key_X_Date);
                    if (sNo1.equals(sNo2)) {
                        ExcelArrayFinal.add(map);
                        ExcelArrayTemp.remove(j);
                        break;
                    }
                }
            }
            // Row j of the sheet comes from entry j of ExcelArrayFinal, with nine cells each in a
            // fixed column order: date, day name, company, contact, mobile, purpose, reschedule
            // date, status and notes.
            for (int j = 0; j < ExcelArrayFinal.size(); j++) {
                HashMap<String, String> map = ExcelArrayFinal.get(j);
                Row row = sheet.createRow(j);
                int cellnum = 0;
                Cell cell;
                // The first five rows are the header block and get a bold font
                if (j < 5) {
                    // A new style and font are created for each header row, and all nine cells of
                    // that row share them.
                    CellStyle style = workbook.createCellStyle();
                    Font font = workbook.createFont();
                    font.setColor(IndexedColors.BLACK.getIndex());
                    font.setBold(true);
                    style.setFont(font);
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Date));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Day));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_CompanyName));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_ContactPerson));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_MobileNumber));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Purpose));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_RescheduleDate));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_StatusName));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Notes));
                        cell.setCellStyle(style);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Data rows keep the default style. Each cell has its own try, so one failure
                    // still leaves the other columns written.
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Day));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_CompanyName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_ContactPerson));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_MobileNumber));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Purpose));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_RescheduleDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_StatusName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cell = row.createCell(cellnum++);
                        cell.setCellValue(map.get(Key_X_Notes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // The folder is created when it is absent. The file name joins the shown month and
                // year with the current time in milliseconds, such as "3-2024_" followed by the
                // millis and ".xls", so repeated exports of one month do not overwrite each other.
                String sPath = URLString.RootDownloadPath;
                File fP = new File(sPath);
                if (!fP.exists()) {
                    fP.mkdirs();
                }
                sPathName = sPath + "/" + month + "-" + year + "_" + System.currentTimeMillis() + ".xls";
                FileOutputStream out = new FileOutputStream(new File(sPathName));
                workbook.write(out);
                out.close();
                // Set only after the workbook is written and the stream closed. An IOException
                // leaves it false, and onPostExecute then shows nothing.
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
            // Cleared whether or not the file was written, so the next tap can start another
            // export.
            isInDownload = false;
            if (isDownload) {
                ToastMsg.mToastMsg(getApplicationContext(), "Current Month Schedule Created To Excel" + "\n" + sPathName, Toast.LENGTH_LONG);
                // Tells the media scanner about the new file so that other apps can see it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{sPathName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // "Yes" opens the file with an ACTION_VIEW intent carrying the Excel MIME type and
                // a file Uri, and if no app handles it a toast says so. "No" only closes the
                // dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                File file = new File(sPathName);
                                Uri path = Uri.fromFile(file);
                                Intent excelIntent = new Intent(Intent.ACTION_VIEW);
                                excelIntent.setDataAndType(path,
                                        "application/vnd.ms-excel");
                                excelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(excelIntent);
                                } catch (ActivityNotFoundException e) {
                                    ToastMsg.mToastMsg(getApplicationContext(),
                                            "No Application available to viewExcel",
                                            Toast.LENGTH_LONG);
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(CalendarView.this);
                builder.setMessage("Are you sure do you want to open excel file?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }


        }
    }

    /**
     * Builds the grid cells for mm and yy. It adds leading cells from the previous month, then one
     * cell per day of the shown month tagged with its event type, then trailing cells from the
     * next month.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        // This run's own cells. A cancelled run fills only this list.
        ArrayList<HashMap<String, String>> calendarArray = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same StrictMode relaxation as in DownloadAsync, applied on the main thread each
            // time a grid build starts.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy =
                        new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }

        @Override
        protected Void doInBackground(Void... Para) {
            // EventsResult ends up holding the full-view JSON text used to tag the day cells.
            // isRefresh turns false as soon as any cached entry's Date contains the year, such as
            // "2024" for yy 2024.
            String EventsResult = "";
            boolean isRefresh = true;
            try {
                // An empty or unparsable cached string throws here; the empty catch leaves
                // isRefresh true, so a fetch is tried.
                JSONObject jsonObject = new JSONObject(MySession.getCalendarEvents(getApplicationContext()));
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            String strDate = "" + jsonobjData.getString("Date");
                            if (strDate.contains("" + yy)) {
                                isRefresh = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Fetched data is used for this build but saved to MySession only when the cache is
            // empty, so a cache holding other years stays as it was. When offline, or when the
            // cache already covers yy, the cached JSON is used as it is.
            if (isRefresh && cn.isConnectingToInternet()) {
                try {
                    final List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("Year", yy + ""));
                    EventsResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetFullView");
                    Log.e("Full View", "-" + EventsResult);
                    if (MySession.getCalendarEvents(getApplicationContext()).equals("")) {
                        MySession.setCalendarEvents(getApplicationContext(), EventsResult);
                    }
                } catch (Exception e) {
                }
            } else {
                EventsResult = MySession.getCalendarEvents(getApplicationContext());
            }


            // A year other than today's needs its detailed year view merged into OfflineStore,
            // which the export reads; today's year is loaded by ClientPurposeAsync.
            if (yy != currentYearTemp) {
                if (cn.isConnectingToInternet()) {
                    try {
                        ArrayList<HashMap<String, String>> allEventsArray = OfflineStore.getEventsAll(getApplicationContext());
                        final List<String> M = new ArrayList<>();
                        M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        M.add(OB.SetData("Year", yy + ""));
                        String EventsAllResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetYearView");
                        Log.e("Year View", "-" + EventsAllResult);
                        try {
                            JSONObject jsonObject = new JSONObject(EventsAllResult);
                            if (jsonObject != null) {
                                if (jsonObject.has("ECOUNT")) {
                                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // getString throws JSONException on a missing key, and
                                        // only CompanyName has a fallback. Any other missing field
                                        // ends the loop through the outer catch, but the events
                                        // merged before that point are still saved below.
                                        map.put("CalanderId", jsonobjData.getString("CalanderId"));
                                        try {
                                            map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                        } catch (JSONException e) {
                                            map.put("CompanyName", "");
                                        }
                                        map.put("UID", jsonobjData.getString("UID"));
                                        map.put("ClientId", jsonobjData.getString("ClientId"));
                                        map.put("ContactPersonName", jsonobjData.getString("ContactPersonName"));
                                        map.put("PurposeId", jsonobjData.getString("PurposeId"));
                                        map.put("Purpose", jsonobjData.getString("Purpose"));
                                        map.put(Key_E_Date, jsonobjData.getString(Key_E_Date));
                                        map.put("IsHoliday", jsonobjData.getString("IsHoliday"));
                                        map.put("IsOfficeWork", jsonobjData.getString("IsOfficeWork"));
                                        map.put("IsTour", jsonobjData.getString("IsTour"));
                                        map.put("DistrictName", jsonobjData.getString("DistrictName"));
                                        map.put("DistrictId", jsonobjData.getString("DistrictId"));
                                        map.put("IsPlaning", jsonobjData.getString("IsPlaning"));
                                        map.put("IsLeave", jsonobjData.getString("IsLeave"));
                                        map.put("IsHalfLeave", jsonobjData.getString("IsHalfLeave"));
                                        map.put("IsCheckedIn", jsonobjData.getString("IsCheckedIn"));
                                        map.put("IsCheckedOut", jsonobjData.getString("IsCheckedOut"));
                                        map.put("IsReschedule", jsonobjData.getString("IsReschedule"));
                                        map.put("RescheduleDate", jsonobjData.getString("RescheduleDate"));
                                        map.put("MobileNo", jsonobjData.getString("MobileNo"));
                                        map.put("StatusName", jsonobjData.getString("StatusName"));
                                        map.put("Notes", jsonobjData.getString("Notes"));
                                        map.put("Town", jsonobjData.getString("Town"));
                                        map.put("StateName", jsonobjData.getString("StateName"));
                                        map.put("StateId", jsonobjData.getString("StateId"));
                                        map.put("StateName", jsonobjData.getString("StateName"));
                                        map.put("StateId", jsonobjData.getString("StateId"));
                                        map.put("IsFreeze", jsonobjData.getString("IsFreeze"));
                                        map.put("TimeStamp", "");
                                        // An event already held from an earlier visit is replaced,
                                        // not added again.
                                        for (int j = allEventsArray.size() - 1; j >= 0; j--) {
                                            if (map.get("CalanderId").equals(allEventsArray.get(j).get("CalanderId"))) {
                                                allEventsArray.remove(j);
                                            }
                                        }
                                        allEventsArray.add(map);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                        }
                        // An empty list is never saved, so a fetch that yields nothing does not
                        // replace the stored events.
                        if (allEventsArray.size() > 0) {
                            OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // mm is 1-based, while currentMonth is the 0-based index used for the tables and for
            // GregorianCalendar. The result of getMonthAsString on the next line is not kept.
            int currentMonth = mm - 1;
            getMonthAsString(currentMonth);
            // This run's own count, which a cancelled run still working cannot change.
            int daysInMonth = getNumberOfDaysOfMonth(currentMonth);

            // The first day of the shown month; its weekday gives the number of leading cells.
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
            int prevMonth, nextMonth;
            int prevYear, nextYear;
            int daysInPrevMonth = 0;
            // Neighbouring months wrap across the year: December's next month is January of yy +
            // 1, and January's previous month is December of yy - 1.
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = currentMonth - 1;
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            }
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month starting on Sunday
            // gets no leading cells and one starting on Wednesday gets 3.
            int leadingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // In a leap year February gains its 29th day, either as the shown month or as the
            // previous month when March is shown. For March 2024, which starts on a Friday, there
            // are 5 leading cells, and 29 - 5 + 1 + i gives days 25 to 29.
            if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
                if (mm == 2)
                    ++daysInMonth;
                else if (mm == 3)
                    ++daysInPrevMonth;
            }
            for (int i = 0; i < leadingSpaces; i++) {
                HashMap<String, String> map = new HashMap<String, String>();

                // Counts back from the end of the previous month so that the leading cells end on
                // its last day. With daysInPrevMonth 30 and leadingSpaces 3, this yields 28, 29
                // and 30 for i = 0, 1 and 2.
                int preDay = daysInPrevMonth
                        - leadingSpaces + DAY_OFFSET + i;

                map.put(Key_Day, "" + preDay);
                map.put(Key_MonthString, "" + (getMonthAsString(prevMonth)));
                map.put(Key_Month, "" + String.valueOf((prevMonth + 1)));
                map.put(Key_Year, "" + prevYear);
                // "0" marks these as previous-month cells, which the tap handler ignores.
                map.put(Key_ColorType, "0");
                calendarArray.add(map);
            }
            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + i);
                map.put(Key_MonthString, "" + (getMonthAsString(currentMonth)));
                map.put(Key_Month, "" + String.valueOf((currentMonth + 1)));
                map.put(Key_Year, "" + yy);
                // Each day's date is passed to ConvertDate.ddTOyy2 as an unpadded "d-m-y" string,
                // such as "5-3-2024", so that it can be compared with each entry's Date.
                String strDate = "" + ConvertDate.ddTOyy2(i + "-" + (currentMonth + 1) + "-" + yy);
                String mEvnts = "";

                // A plain substring test on the raw JSON skips parsing for days with no events.
                // The JSON is parsed again for each day that does match.
                if (EventsResult.contains(strDate)) {
                    try {
                        JSONObject jsonObject = new JSONObject(EventsResult);
                        if (jsonObject != null) {
                            if (jsonObject.has("ECOUNT")) {
                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                for (int j = 0; j < jsonarray.length(); j++) {
                                    JSONObject jsonobjData = jsonarray.getJSONObject(j);
                                    String strDate2 = "" + jsonobjData.getString(Key_E_Date);
                                    if (strDate.equals(strDate2)) {
                                        mEvnts = jsonobjData.getString(Key_E_Type);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Key_Events stays empty when no entry matched or when parsing failed.
                map.put(Key_Events, mEvnts);
                map.put(Key_ColorType, "1");
                // Only today's cell, in today's month and year, keeps "1"; every other day of the
                // shown month becomes "2".
                if ((i == getCurrentDayOfMonth())
                        && (currentMonth == currentMonthTemp - 1)
                        && (currentYearTemp == yy)) {
                    map.put(Key_ColorType, "1");
                } else {
                    map.put(Key_ColorType, "2");
                }

                calendarArray.add(map);
            }
            // Adds as many next-month cells as the remainder of the cell count divided by seven,
            // numbered from 1 and tagged "3". With 3 leading cells and 31 days there are 34 cells,
            // the remainder is 6, and days 1 to 6 of the next month follow; a count of 35 adds
            // none.
            for (int i = 0; i < (calendarArray.size() % 7); i++) {
                int lmDay = i + 1;
                HashMap<String, String> map = new HashMap<String, String>();

                map.put(Key_Day, "" + lmDay);
                map.put(Key_MonthString, "" + (getMonthAsString(nextMonth)));
                map.put(Key_Month, "" + String.valueOf((nextMonth + 1)));
                map.put(Key_Year, "" + nextYear);
                map.put(Key_ColorType, "3");
                calendarArray.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // A new adapter is built on every run over the list built in doInBackground, which
            // only now becomes CalendarArray, so the click handler reads the cells shown.
            CalendarArray = calendarArray;
            calendar_adapter = new Calendar_Adapter(CalendarView.this, CalendarArray);
            calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(calendar_adapter);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs once mGoogleApiClient has connected. The last known fix is only logged, and updates
        // are then requested, which needs a connected client.
        if (ContextCompat.checkSelfPermission(CalendarView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                Log.d("DEBUG", "current location: " + mCurrentLocation.toString());
                LatLng currentLatLang = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            startLocationUpdates();
        }
    }


    protected void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(CalendarView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for fused updates every 30 seconds at high accuracy, with the fastest interval
            // equal to the normal one; each update arrives in onLocationChanged.
            int updateTIme= 1000 * 30 ;
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(updateTIme)
                    .setFastestInterval(updateTIme);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // Only the two known causes are logged, and no reconnect is attempted here.
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Log.e("GPS Suspended","Disconnected. Please re-connect.");
        } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Log.e("GPS Suspended","Network lost. Please re-connect.");
        }

    }
    @Override
    public void onLocationChanged(Location location) {
        // Fused updates join the framework GPS updates in one place.
        onMyLocationChanged(location);
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }



    /**
     * When online, refreshes cached data for today's year: the full-view event JSON in MySession,
     * the year-view events in OfflineStore, the client list and four lookup lists. Each response
     * is saved only when it contains a marker field name, so an empty reply leaves the cache as it
     * was. Nothing happens offline, and onPostExecute does nothing.
     */
    private class ClientPurposeAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Para) {
            if (cn.isConnectingToInternet()) {
                try {
                    final List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("Year", currentYearTemp + ""));
                    String CalendarEvents = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetFullView");
                    Log.e("Full View", "-" + CalendarEvents);
                    // Stored only when the reply contains "Date", the date key, so a reply without
                    // it keeps the previous cache.
                    if (CalendarEvents.contains(Key_E_Date)) {
                        MySession.setCalendarEvents(getApplicationContext(), CalendarEvents);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    try {

                        // Unlike the merge in CalendarAsync, this list starts empty and is filled
                        // only from the service. How addEventsALL treats entries already stored is
                        // decided inside that method.
                        ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<HashMap<String, String>>();
                        final List<String> M = new ArrayList<>();
                        M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        M.add(OB.SetData("Year", currentYearTemp + ""));
                        String EventsResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetYearView");
                        Log.e("YearView", "-" + EventsResult);
                        try {
                            JSONObject jsonObject = new JSONObject(EventsResult);
                            if (jsonObject != null) {
                                if (jsonObject.has("ECOUNT")) {
                                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("CalanderId", jsonobjData.getString("CalanderId"));
                                        try {
                                            map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                        } catch (JSONException e) {
                                            map.put("CompanyName", "");
                                        }
                                        map.put("UID", jsonobjData.getString("UID"));
                                        map.put("ClientId", jsonobjData.getString("ClientId"));
                                        map.put("ContactPersonName", jsonobjData.getString("ContactPersonName"));
                                        map.put("PurposeId", jsonobjData.getString("PurposeId"));
                                        map.put("Purpose", jsonobjData.getString("Purpose"));
                                        map.put(Key_E_Date, jsonobjData.getString(Key_E_Date));
                                        map.put("IsHoliday", jsonobjData.getString("IsHoliday"));
                                        map.put("IsOfficeWork", jsonobjData.getString("IsOfficeWork"));
                                        map.put("IsTour", jsonobjData.getString("IsTour"));
                                        map.put("DistrictName", jsonobjData.getString("DistrictName"));
                                        map.put("DistrictId", jsonobjData.getString("DistrictId"));
                                        map.put("IsPlaning", jsonobjData.getString("IsPlaning"));
                                        map.put("IsLeave", jsonobjData.getString("IsLeave"));
                                        map.put("IsHalfLeave", jsonobjData.getString("IsHalfLeave"));
                                        map.put("IsCheckedIn", jsonobjData.getString("IsCheckedIn"));
                                        map.put("IsCheckedOut", jsonobjData.getString("IsCheckedOut"));
                                        map.put("IsReschedule", jsonobjData.getString("IsReschedule"));
                                        map.put("RescheduleDate", jsonobjData.getString("RescheduleDate"));
                                        map.put("MobileNo", jsonobjData.getString("MobileNo"));
                                        map.put("StatusName", jsonobjData.getString("StatusName"));
                                        map.put("Notes", jsonobjData.getString("Notes"));
                                        map.put("Town", jsonobjData.getString("Town"));
                                        map.put("IsFreeze", jsonobjData.getString("IsFreeze"));
                                        map.put("StateName", jsonobjData.getString("StateName"));
                                        map.put("StateId", jsonobjData.getString("StateId"));
                                        map.put("StateName", jsonobjData.getString("StateName"));
                                        map.put("StateId", jsonobjData.getString("StateId"));
                                        map.put("TimeStamp", "");
                                        allEventsArray.add(map);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                        }
                        if (allEventsArray.size() > 0) {
                            OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ArrayList<HashMap<String, String>> ClientListArray = new ArrayList<HashMap<String, String>>();
                        int m = 0;

                        // Pages of 100 clients are requested from page 1 upward, at most 200 pages
                        // or 20000 clients. The loop stops at the first page whose reply lacks
                        // "ClientId", while a page that fails to parse is skipped and the next one
                        // is still requested.
                        for (int j = 0; j < 200; j++) {
                            ++m;
                            final List<String> MC = new ArrayList<>();
                            MC.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                            MC.add(OB.SetData("PageNumber", m + ""));
                            MC.add(OB.SetData("PageSize", "100"));
                            Log.e("ClientPag Para", "-" + MC.toString());
                            String ClientResult = "" + GetDataFromSVC.GetData("ED", MC.toString(), "storeA_GetNewClientList");
                            Log.e("ClientPage " + m, "-" + ClientResult);
                            if (!ClientResult.contains("ClientId")) {
                                break;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(ClientResult);
                                if (jsonObject != null) {
                                    if (jsonObject.has("ECOUNT")) {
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
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("Client Size", "-" + ClientListArray.size());

                        // The fetched list replaces the session copy only when it is at least as
                        // long: 250 fetched against 300 stored keeps the stored 300.
                        if (ClientListArray.size() > 0) {
                            ArrayList<HashMap<String, String>> ClientListArraySession = MySession.getClientsArray(getApplicationContext());
                            if (ClientListArray.size() >= ClientListArraySession.size()) {
                                MySession.addClientsArray(getApplicationContext(), ClientListArray);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike the lists after it, this fetch has no try of its own. An exception
                    // here skips the status, objective and client type fetches and lands in the
                    // outer catch.
                    String
                            PurposeList = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetPurposeList");
                    if (PurposeList.contains("PurposeId")) {
                        MySession.setPurposeList(getApplicationContext(), PurposeList);
                    }
                    try {
                        String statusList = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetStatusList");
                        Log.e("Status Result", "" + statusList);
                        // Each lookup list is saved only when its reply contains the expected
                        // field name: StatusId here, then IsNumeric and ClientType.
                        if (statusList.contains("StatusId")) {
                            MySession.setStatusList(getApplicationContext(), statusList);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        String ObecjectResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetObjectiveList");
                        Log.e("ObecjectResult", "-" + ObecjectResult);
                        if (ObecjectResult.contains("IsNumeric")) {
                            MySession.setObjectResult(getApplicationContext(), ObecjectResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String ClientTypeListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetClientTypeList");
                        Log.e("ClientTypeListResult", "-" + ClientTypeListResult);
                        if (ClientTypeListResult.contains("ClientType")) {
                            MySession.setClientTypeList(getApplicationContext(), ClientTypeListResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
        }
    }
    /**
     * Called from onDestroy. locationManager is always set by setLocationListner, but
     * removeUpdates runs only with the permission, and mGoogleApiClient is null when the
     * permission was missing at creation. Any exception is printed rather than thrown out of
     * onDestroy.
     */
    public void removeLocationListner() {
        try {
            if (ContextCompat.checkSelfPermission(CalendarView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(networkLocationListener);
            }
            // Updates exist only on a connected client; removing them from one still connecting
            // throws and would skip the disconnect below.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,  this);
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when writing to storage may go ahead: always below Android 6, and on 6 and
     * later when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests the storage
     * permissions with request code 7 and returns false. An exception while checking counts as
     * granted.
     */
    public boolean checkPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int hasWriteStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.MANAGE_DOCUMENTS},
                            7);
                } else {
                    isGranted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }


    /**
     * Keeps one best fix in the static OfflineStore.mLocation, which outlives this activity. The
     * first fix is taken as it is, and later fixes replace it only when
     * CheckLocation.isBetterLocation prefers the new one. Both the GPS listener and fused updates
     * call this method.
     */
    public void onMyLocationChanged(Location location) {
        if (OfflineStore.mLocation == null) {
            OfflineStore.mLocation = location;
        } else {
            if (CheckLocation.isBetterLocation(location, OfflineStore.mLocation)) {
                OfflineStore.mLocation = location;
            }
        }

    }

    /**
     * Framework listener registered for GPS_PROVIDER in setLocationListner. Its fixes go to
     * onMyLocationChanged, and the provider and status callbacks take no action.
     */
    private final android.location.LocationListener networkLocationListener = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            onMyLocationChanged(location);
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }

        public void onStatusChanged(String s, int status, Bundle bundle) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    };

    /**
     * locationManager is always fetched, but the fused client and GPS updates start only when fine
     * location is already granted. GPS updates come at most every 30 seconds with no minimum
     * distance. Started from onCreate and undone in removeLocationListner.
     */
    public void setLocationListner() {
        int updateTIme= 1000 * 30 ;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(CalendarView.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateTIme, 0, networkLocationListener);
        }

    }


}
