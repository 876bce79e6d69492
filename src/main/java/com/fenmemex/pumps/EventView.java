/*
 * Shows the events of one day and lets the user add, reschedule, delete, check in to and check out
 * of them. The day, month and year are read from TempData. EventListAsync filters the cached year
 * from OfflineStore down to that day and passes the rows to Events_Adapter. CheckIn, CheckOut,
 * deleteEvent and Reschedule copy the chosen row and the latest fix into shared s-prefixed fields,
 * which the background tasks then read. CheckAsync, DeleteEventsAsync and the dialog's
 * EventAddAsync send through GetDataFromSVC, refresh the cache on success and end with
 * callEventList; failed actions wait in AddEventsOffArray, which EventAddAsync resends.
 */
package com.fenmemex.pumps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.CheckDate;
import com.fenmemex.utils.CheckLocation;
import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.GetDetails;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection callbacks and the fused LocationListener itself. The
 * client built in setLocationListner therefore reports to onConnected, onConnectionSuspended,
 * onConnectionFailed and onLocationChanged of this activity.
 */
public class EventView extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    ConnectionDetector cn;
    ImageView imgLeft, imgRight, imgAdd;
    TextView txtTitle, txtDay, txtMonthYear, txtNoEvents;
    ListView listView;
    /**
     * Rows of the shown day, in list order. Every row action takes a position into this list, so
     * it must be the same list the current adapter holds. EventListAsync.onPostExecute replaces
     * the list and the adapter together on the UI thread.
     */
    ArrayList<HashMap<String, String>> EventsArray = new ArrayList<>();
    /**
     * Status rows for the check-out spinner, rebuilt each time CheckOutDialog is created. Index 0
     * is a blank placeholder and StatusListArray holds the matching labels in the same order, so a
     * spinner position indexes this list directly.
     */
    ArrayList<HashMap<String, String>> StatusArray;
    /**
     * Built the same way for purposes in EventDialogDialog.onCreate. Index 0 is blank, and
     * AddButtonClick reads the PurposeId and Purpose at the spinner position.
     */
    ArrayList<HashMap<String, String>> PurposeArray;
    /**
     * Queue of check-ins, check-outs and adds that did not succeed online. It is loaded from
     * OfflineStore in onCreate, written back whole with OfflineStore.addOffEvents after each
     * change and drained by EventAddAsync. Its maps use their own keys such as IsCheckIn,
     * CIDatetime and COStatusId, not the Key_ constants of the cached rows.
     */
    ArrayList<HashMap<String, String>> AddEventsOffArray = new ArrayList<>();
    ArrayList<String> StatusListArray;
    ArrayList<String> PurposeListArray;
    /**
     * The shown day as strings, with the month 1-based, copied from TempData in onCreate.
     * setTitle, the day filter in EventListAsync, the date of a new event and the calendar updates
     * are all built from these three values as they stand, with no padding added.
     */
    String mDay = "", mMonth = "", mYear = "";
    String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed by the month number minus one in setTitle.
     */
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Each task field holds the last instance started. Every call site cancels the old instance
     * and makes a new one, because an AsyncTask can execute only once.
     */
    EventListAsync eventListAsync;
    DeleteEventsAsync deleteEventsAsync;
    CheckAsync checkAsync;

    EventDialogDialog eventDialogDialog;
    CheckOutDialog checkOutDialog;
    EditText edClientsName, edDate;
    /**
     * Client chosen in the open event dialog. EventDialogDialog's constructor resets it,
     * onActivityResult or the client lookup in the dialog's onCreate fills it, and AddButtonClick
     * refuses a tour while sSelectClientsID is empty.
     */
    String sSelectClientsID = "", sSelectCompanyName = "", sSelectContactPersone = "", sSelectMobile = "";
    /**
     * Request code for the client picker opened from EventDialogDialog. onActivityResult ignores
     * results that carry any other code.
     */
    int RequestCode = 18;
    Events_Adapter events_adapter;
    /**
     * Values of the row and fix being checked in, checked out or deleted. CheckIn, CheckOut and
     * deleteEvent set them on the UI thread before a task starts, and CheckAsync or
     * DeleteEventsAsync read them in the background, so a second row action while a task runs
     * overwrites what it sends. CheckAsync may also replace sTimeStamp with a new queue key.
     */
    String sTimeStamp = "", sCalanderId = "", sDate = "", sDatetime = "", sLatitude = "", sLongitude = "", sAccuracy = "", sStatusId = "", sNotes = "";
    int selectedPoss = 0;
    /**
     * Best fix so far, null until the first one arrives. Fixes from the fused client and from the
     * LocationManager listener both go through onMyLocationChanged, which decides whether a new
     * fix replaces this one.
     */
    Location mLocation;
    /**
     * Chooses the branch of the next CheckAsync run; callCheck sets it just before starting the
     * task.
     */
    boolean isCheckIN = false;
    /**
     * Row copied by Reschedule when the reschedule dialog is opened.
     */
    HashMap<String, String> mapTempEvents = new HashMap<>();
    /**
     * Keys of the rows cached by OfflineStore. Each year-view parser copies the JSON field of the
     * same name into a map under these keys, and the day filter and Reschedule read the values
     * back under the same names.
     */
    public static final String Key_UID = "UID";
    public static final String Key_CalanderId = "CalanderId";
    public static final String Key_MobileNo = "MobileNo";
    public static final String Key_IsHalfLeave = "IsHalfLeave";
    public static final String Key_IsLeave = "IsLeave";
    public static final String Key_IsPlaning = "IsPlaning";
    public static final String Key_IsTour = "IsTour";
    public static final String Key_IsFreeze = "IsFreeze";
    public static final String Key_IsOfficeWork = "IsOfficeWork";
    public static final String Key_IsHoliday = "IsHoliday";
    public static final String Key_IsCheckedOut = "IsCheckedOut";
    public static final String Key_IsCheckedIn = "IsCheckedIn";
    public static final String Key_ClientId = "ClientId";
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_ContactPersonName = "ContactPersonName";
    public static final String Key_CompanyName = "CompanyName";
    public static final String Key_PurposeId = "PurposeId";
    public static final String Key_Purpose = "Purpose";
    public static final String Key_Date = "Date";
    public static final String Key_IsReschedule = "IsReschedule";
    public static final String Key_RescheduleDate = "RescheduleDate";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_StatusId = "StatusId";
    public static final String Key_StatusName = "StatusName";
    public static final String Key_Notes = "Notes";
    public static final String Key_Town = "Town";
    public static final String Key_StateId = "StateId";
    public static final String Key_StateName = "StateName";


    //For Location
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built in startLocationUpdates once the client has connected.
     */
    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);
        // The status bar is coloured before the views are looked up; the layout must contain every
        // id found below.
        SetStatusBar.set(EventView.this, R.color.colorPrimaryDark);

        cn = new ConnectionDetector(getApplicationContext());
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Events");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left image closes the screen; running tasks are then cancelled in onDestroy.
                EventView.this.finish();
            }
        });
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        txtDay = (TextView) findViewById(R.id.txtDay);
        txtNoEvents = (TextView) findViewById(R.id.txtNoEvents);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
        listView = (ListView) findViewById(R.id.listView);
        // The empty-day text starts hidden and is shown by EventListAsync only when the day has no
        // rows.
        txtNoEvents.setVisibility(View.GONE);
        // The day to show comes from static fields in TempData, not from the Intent, so they must
        // be set before this activity starts. setTitle parses mMonth as a number, so it must hold
        // 1 to 12.
        mDay = TempData.mDay;
        mMonth = TempData.mMonth;
        mYear = TempData.mYear;

        // Placeholder instances, so that the isCancelled checks in callEventList,
        // callDeleteEvents, callCheck and onDestroy never find a null field.
        eventListAsync = new EventListAsync();
        deleteEventsAsync = new DeleteEventsAsync();
        checkAsync = new CheckAsync();

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new event has no reschedule flag and every prefill empty. The dialog therefore
                // opens in add mode with the Tour button checked by default.
                eventDialogDialog = new EventDialogDialog(EventView.this, false, "", "", "", "", "", "", "", "", "", "", "");
                eventDialogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                eventDialogDialog.setCanceledOnTouchOutside(true);
                // The keyboard stays hidden when the dialog opens.
                eventDialogDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                eventDialogDialog.show();
            }
        });
        // The queue must be loaded before any task runs, because CheckAsync and EventAddAsync
        // append to this list and save the whole list back.
        AddEventsOffArray = OfflineStore.getOffEvents(getApplicationContext());
        setTitle();
        // Starts the first load of the day from the cache. Location listening is set up
        // afterwards, so the list does not wait for a fix.
        callEventList();
        setLocationListner();
    }

    public void callEventList() {
        // cancel(true) does nothing to a task that has already finished, so this only stops a load
        // still in progress. A cancelled load never reaches onPostExecute and so cannot overwrite
        // the newer list.
        if (!eventListAsync.isCancelled()) {
            eventListAsync.cancel(true);
        }
        // A fresh task is needed because an AsyncTask instance can be executed only once.
        eventListAsync = new EventListAsync();
        MyAsync.callAsync(eventListAsync);
    }

    /**
     * Uses the same restart pattern as callEventList. DeleteEventsAsync reads sCalanderId, which
     * deleteEvent sets before the confirm dialog.
     */
    public void callDeleteEvents() {
        if (!deleteEventsAsync.isCancelled()) {
            deleteEventsAsync.cancel(true);
        }
        deleteEventsAsync = new DeleteEventsAsync();
        MyAsync.callAsync(deleteEventsAsync);
    }

    public void setTitle() {
        // Pads a one-character day with a zero, so "7" shows as "07" and "12" stays as it is. The
        // month name uses mMonth as a 1-based number: "3" picks months[2], March. A month that is
        // not a number, or is outside 1 to 12, throws here.
        if (mDay.length() > 1) {
            txtDay.setText(mDay);
        } else {
            txtDay.setText("0" + mDay);
        }
        txtMonthYear.setText(months[Integer.parseInt(mMonth) - 1] + " - " + mYear);
    }

    /**
     * Formats the time in the default time zone and locale. With the pattern "yyyy-MM-dd hh:mm:ss
     * a", hh is the 12-hour clock, so 14:05:09 comes out as 02:05:09 followed by the PM marker.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    //Current Location Listener
    private final android.location.LocationListener networkLocationListener = new android.location.LocationListener() {

        public void onLocationChanged(Location location) {
            onMyLocationChanged(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Every status is accepted without action; the cases only list the possible values.
            switch (status) {
                case LocationProvider.AVAILABLE:
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }

    };

    /**
     * Merges fixes from both sources. The first fix is kept as it is, and each later fix replaces
     * it only when CheckLocation.isBetterLocation(new, current) returns true. A worse fix that
     * arrives later therefore does not displace a better earlier one.
     */
    public void onMyLocationChanged(Location location) {
        if (mLocation == null) {
            mLocation = location;
        } else {
            if (CheckLocation.isBetterLocation(location, mLocation)) {
                mLocation = location;
            }
        }
    }

    protected LocationManager locationManager;

    public void setLocationListner() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission neither source is started. mLocation then stays null,
        // and CheckIn and CheckOut fall back to OfflineStore.mLocation. The permission is only
        // checked here, never requested.
        if (ContextCompat.checkSelfPermission(EventView.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // connect() returns at once; onConnected runs later and starts the fused updates from
            // there.
            mGoogleApiClient.connect();

            // Asks for GPS fixes at most every 30000 ms with no minimum distance. This runs
            // alongside the fused client, and removeLocationListner removes it.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, networkLocationListener);
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(EventView.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The last known fix is only logged, not passed to onMyLocationChanged, so mLocation
            // waits for the first update.
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mCurrentLocation != null) {
                Log.d("DEBUG", "current location: " + mCurrentLocation.toString());
                LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }

            // Updates can be requested only on a connected client, which is why they start here
            // rather than in setLocationListner.
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(EventView.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses high accuracy with both the interval and the fastest interval at 30 s. Other
            // apps' requests therefore cannot push fixes to this listener more often than that.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(30 * 1000)
                    .setFastestInterval(30 * 1000);
            // Passing this as the listener routes each fused fix to onLocationChanged below.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged and no reconnect is attempted here. Meanwhile the
        // LocationManager listener keeps feeding mLocation.
        if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Log.e("GPS Suspended", "Disconnected. Please re-connect.");
        } else if (cause == CAUSE_NETWORK_LOST) {
            Log.e("GPS Suspended", "Network lost. Please re-connect.");
        }
    }

    /**
     * A failed connection is not retried; fixes then come from the LocationManager listener alone.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Fused fixes go through the same merge as the LocationManager fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
        onMyLocationChanged(location);
    }

    /**
     * Called from onDestroy. The catch keeps a failed removal from escaping onDestroy.
     */
    public void removeLocationListner() {
        try {
            // Uses the same permission check as the registration, which was made only when the
            // permission was held.
            if (ContextCompat.checkSelfPermission(EventView.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(networkLocationListener);
            }
            // Updates exist only on a connected client; removing them from one still connecting
            // throws and would skip the disconnect below.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }

            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCheckIN must be set before the new task starts, because its doInBackground reads it to
     * choose between check-in and check-out.
     */
    public void callCheck(boolean isCheckin) {
        isCheckIN = isCheckin;
        if (!checkAsync.isCancelled()) {
            checkAsync.cancel(true);
        }
        checkAsync = new CheckAsync();
        MyAsync.callAsync(checkAsync);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds the client label: the company name, then on a second line the contact person and
        // mobile joined by a comma when both are present. Company X, contact Y and mobile 5 give
        // "X\nY, 5". With only a mobile the label is "X\n5", and with neither it is just "X".
        if (requestCode == RequestCode) {
            if (RESULT_OK == resultCode) {
                // The picker is expected to return the extras CID, CNM, CPNM and MO. The chosen id
                // is what AddButtonClick later sends.
                sSelectClientsID = data.getStringExtra("CID");
                sSelectCompanyName = data.getStringExtra("CNM");
                sSelectContactPersone = data.getStringExtra("CPNM");
                sSelectMobile = data.getStringExtra("MO");
                String s1CompanyName = "", s2ContactPersonMobile = "", s1Final = "";
                s1CompanyName = sSelectCompanyName;
                if (sSelectContactPersone.equals("")) {
                    if (!sSelectMobile.equals("")) {
                        s2ContactPersonMobile = sSelectMobile;
                    }
                } else {
                    if (!sSelectMobile.equals("")) {
                        s2ContactPersonMobile = sSelectContactPersone + ", " + sSelectMobile;
                    } else {
                        s2ContactPersonMobile = sSelectContactPersone;
                    }
                }
                if (!s2ContactPersonMobile.equals("")) {
                    s1Final = s1CompanyName + "\n" + s2ContactPersonMobile;
                } else {
                    s1Final = s1CompanyName;
                }
                // edClientsName belongs to the open EventDialogDialog, which looked it up in its
                // onCreate; the label is shown there.
                edClientsName.setText(s1Final);
            }
        }
    }

    /**
     * Builds the day's rows from the cache without any network request. The shown list changes
     * only in onPostExecute.
     */
    private class EventListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Whether a row of the day is checked in but not yet checked out, and at which position;
         * both values go to Events_Adapter.
         */
        boolean isCheckin = false;
        int CheckInPoss = 0;
        // This run's own rows, filled in the background. They become EventsArray, which the row
        // taps read, only in onPostExecute, where the adapter receives them.
        ArrayList<HashMap<String, String>> eventsArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the whole cached year on every run. The requests in the other tasks update
            // this cache, which is why each of them ends with callEventList.
            ArrayList<HashMap<String, String>> allEventsArray = OfflineStore.getEventsAll(getApplicationContext());
            String strDate = mYear + "-" + mMonth + "-" + mDay;
            // Both sides pass through ConvertDate.sameYMD before the comparison. The date built
            // from the three strings and the stored Key_Date are therefore compared in one form.
            strDate = ConvertDate.sameYMD(strDate);

            for (int j = 0; j < allEventsArray.size(); j++) {
                HashMap<String, String> map = allEventsArray.get(j);
                // A row with no date becomes the text "null" here and matches no day.
                String strDate2 = "" + map.get(Key_Date);
                strDate2 = ConvertDate.sameYMD(strDate2);
                if (strDate.equals(strDate2)) {
                    eventsArray.add(map);
                }
            }

            // Finds the first row whose IsCheckedIn is "true" or "1" in any case and whose
            // IsCheckedOut is neither. Later open rows are not examined. For rows [checked in and
            // out, checked in only, checked in only], CheckInPoss is 1.
            for (int i = 0; i < eventsArray.size(); i++) {
                String strIsCheckedIn = "" + eventsArray.get(i).get(Key_IsCheckedIn);
                String strIsCheckedOut = "" + eventsArray.get(i).get(Key_IsCheckedOut);
                if ((strIsCheckedIn.toLowerCase().equals("true") || strIsCheckedIn.toLowerCase().equals("1"))) {
                    if (!strIsCheckedOut.toLowerCase().equals("true") && !strIsCheckedOut.toLowerCase().equals("1")) {
                        isCheckin = true;
                        CheckInPoss = i;
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The old adapter is detached before the list field changes, so the view never pairs
            // the old adapter with the new list.
            listView.setAdapter(null);
            EventsArray = eventsArray;
            // Passes the open row found in doInBackground, or false and 0 when there is none.
            events_adapter = new Events_Adapter(EventView.this, EventsArray, isCheckin, CheckInPoss, false);
            events_adapter.notifyDataSetChanged();
            listView.setAdapter(events_adapter);
            // The empty-day text is shown only when no cached row falls on the day.
            if (EventsArray.size() == 0) {
                txtNoEvents.setVisibility(View.VISIBLE);
            } else {
                txtNoEvents.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Collects a status and notes for a check-out whose row and fix CheckOut has already stored.
     * Confirming sends it through callCheck(false).
     */
    public class CheckOutDialog extends Dialog {

        public Context c;
        Spinner spnStatus;
        LinearLayout layCheckOut;
        EditText edNotes;

        public CheckOutDialog(Activity a) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.check_out_dialog);

            spnStatus = (Spinner) findViewById(R.id.spnStatus);
            layCheckOut = (LinearLayout) findViewById(R.id.layCheckOut);
            edNotes = (EditText) findViewById(R.id.edNotes);

            //For Status List
            try {
                StatusArray = new ArrayList<>();
                StatusListArray = new ArrayList<>();
                // The status list comes from stored session text, not from the network. An
                // unparsable value is ignored by the catch below and the spinner gets no adapter;
                // a value without ECOUNT gives an empty spinner.
                String StatusListResult = "" + MySession.getStatusList(getApplicationContext());
                JSONObject jsonObject = new JSONObject(StatusListResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    // The placeholder at index 0 keeps both lists aligned with the spinner
                    // positions.
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("StatusId", "");
                    map1.put("StatusName", "");
                    StatusArray.add(map1);
                    StatusListArray.add("Select a Status");

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("StatusId", jsonobjData.getString("StatusId"));
                        map.put("StatusName", jsonobjData.getString("StatusName"));
                        StatusArray.add(map);
                        StatusListArray.add(jsonobjData.getString("StatusName"));
                    }
                }
                ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<String>(EventView.this, R.layout.spinner_text, StatusListArray);
                dataAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnStatus.setAdapter(dataAdapterStatus);
            } catch (Exception e) {
            }

            // Cleared each time the dialog is created, so a status from an earlier check-out is
            // never sent with this one.
            sStatusId = "";

            layCheckOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the placeholder, and -1 an empty spinner when no status list
                    // is stored, so check-out is refused until a status is chosen.
                    if (spnStatus.getSelectedItemPosition() > 0) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        sStatusId = StatusArray.get(spnStatus.getSelectedItemPosition()).get("StatusId");
                                        sNotes = edNotes.getText().toString();
                                        // Sends the check-out with the row and fix values stored
                                        // by CheckOut plus the status and notes read here.
                                        callCheck(false);
                                        CheckOutDialog.this.dismiss();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(EventView.this);
                        builder.setMessage("Are you sure do you want to CheckOut?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener)
                                .show();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select a Status", 1);
                    }
                }
            });
        }
    }

    /**
     * Sends a check-in or a check-out, as chosen by isCheckIN. On failure, or with no connection,
     * the action is queued in AddEventsOffArray instead. The progress dialog cannot be cancelled,
     * so the screen is blocked until the task ends.
     */
    private class CheckAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventView.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Result starts empty, so with no connection the success test below fails and the
            // action is queued.
            Result = "";
            if (isCheckIN) {
                //Check In
                if (cn.isConnectingToInternet()) {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("CalanderId", sCalanderId));
                    M.add(OB.SetData("Datetime", sDatetime));
                    M.add(OB.SetData("Latitude", sLatitude));
                    M.add(OB.SetData("Longitude", sLongitude));
                    M.add(OB.SetData("Accuracy", sAccuracy));
                    Log.e("CheckIN Para", "-" + M.toString());
                    // Only one thing about the reply is used: whether its lower-cased text
                    // contains "success".
                    Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_CheckId");
                    Log.e("CheckIN Result", "-" + Result);

                    // On success the whole year is fetched again and replaces the cache, so the
                    // list rebuilt in onPostExecute shows the new check-in state.
                    if (Result.toLowerCase().contains("success")){
                        try {
                            //For Year View Get all data
                            ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<>();
                            List<String> M1 = new ArrayList<String>();
                            M1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                            M1.add(OB.SetData("Year", "" + mYear));
                            Log.e("Events Para", "" + M1.toString());
                            String EventsResult = "" + GetDataFromSVC.GetData("ED", M1.toString(), "storeA_GetYearView");
                            Log.e("Year View", "-" + EventsResult);
                            try {
                                // Each row needs every key below except CompanyName, which falls
                                // back to an empty string. A missing key throws a JSONException;
                                // the catch below logs it and ends the loop, keeping the rows
                                // parsed before it.
                                JSONObject jsonObject = new JSONObject(EventsResult);
                                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                                        try {
                                            map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                                        } catch (JSONException e) {
                                            map.put(Key_CompanyName, "");
                                        }
                                        map.put(Key_UID, jsonobjData.getString(Key_UID));
                                        map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                                        map.put(Key_ContactPersonName, jsonobjData.getString(Key_ContactPersonName));
                                        map.put(Key_PurposeId, jsonobjData.getString(Key_PurposeId));
                                        map.put(Key_Purpose, jsonobjData.getString(Key_Purpose));
                                        map.put(Key_Date, jsonobjData.getString(Key_Date));
                                        map.put(Key_IsHoliday, jsonobjData.getString(Key_IsHoliday));
                                        map.put(Key_IsOfficeWork, jsonobjData.getString(Key_IsOfficeWork));
                                        map.put(Key_IsTour, jsonobjData.getString(Key_IsTour));
                                        map.put(Key_IsPlaning, jsonobjData.getString(Key_IsPlaning));
                                        map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                                        map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                                        map.put(Key_IsLeave, jsonobjData.getString(Key_IsLeave));
                                        map.put(Key_IsHalfLeave, jsonobjData.getString(Key_IsHalfLeave));
                                        map.put(Key_IsCheckedIn, jsonobjData.getString(Key_IsCheckedIn));
                                        map.put(Key_IsCheckedOut, jsonobjData.getString(Key_IsCheckedOut));
                                        map.put(Key_IsReschedule, jsonobjData.getString(Key_IsReschedule));
                                        map.put(Key_RescheduleDate, jsonobjData.getString(Key_RescheduleDate));
                                        map.put(Key_MobileNo, jsonobjData.getString(Key_MobileNo));
                                        map.put(Key_StatusName, jsonobjData.getString(Key_StatusName));
                                        map.put(Key_Notes, jsonobjData.getString(Key_Notes));
                                        map.put(Key_Town, jsonobjData.getString(Key_Town));
                                        map.put(Key_IsFreeze, jsonobjData.getString(Key_IsFreeze));
                                        map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                                        map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                                        map.put("TimeStamp", "");
                                        allEventsArray.add(map);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error", "" + e.toString());
                            }
                            // The cache is replaced only when at least one row was parsed, so a
                            // failed or empty reply leaves the previous cache in place.
                            if (allEventsArray.size() > 0) {
                                OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after a failed reply and also with no connection.
                if (!Result.toLowerCase().contains("success")) {
                    //Check In failed online, store it offline
                    boolean isAvailEvents = false;
                    int availPoss = 0;
                    // Looks for a queued entry whose TimeStamp equals the one CheckIn took from
                    // the row. Empty and "null" stamps never match, so a row from the year view,
                    // whose TimeStamp is empty, starts a new entry.
                    for (int i = 0; i < AddEventsOffArray.size(); i++) {
                        String sTimesmpt = "" + AddEventsOffArray.get(i).get("TimeStamp");
                        Log.e("sTimesmpt ", "-" + sTimesmpt);
                        Log.e("sTimeStamp ", "-" + sTimeStamp);
                        if (!sTimesmpt.equals("") && !sTimesmpt.toLowerCase().equals("null")) {
                            if (sTimesmpt.equals(sTimeStamp)) {
                                isAvailEvents = true;
                                availPoss = i;
                                break;
                            }
                        }
                    }
                    HashMap<String, String> map = null;
                    if (!isAvailEvents) {
                        // A new entry is keyed by the current time in milliseconds, kept in
                        // sTimeStamp.
                        sTimeStamp = "" + System.currentTimeMillis();
                        Log.e("isAvailEvents ", "False");
                    } else {
                        Log.e("isAvailEvents ", "True");
                        map = AddEventsOffArray.get(availPoss);
                    }
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // The check-in fields go into the found entry or the new one. A found entry
                    // keeps its other fields, such as a queued check-out or the details of a
                    // queued new event.
                    map.put("TimeStamp", "" + sTimeStamp);
                    map.put("UID", MySession.getUID(getApplicationContext()));
                    map.put("CalanderId", sCalanderId);
                    map.put("IsCheckIn", "1");
                    map.put("CIDatetime", sDatetime);
                    map.put("CILatitude", sLatitude);
                    map.put("CILongitude", sLongitude);
                    map.put("CIAccuracy", sAccuracy);

                    // With these fields, a new entry holds every key that EventAddAsync reads when
                    // it resends the queue, dated with the row's date.
                    if (!isAvailEvents) {
                        map.put("ClientId", "");
                        map.put("CompanyName", "");
                        map.put("PurposeName", "");
                        map.put("ClientId", "");
                        map.put("PurposeId", "");
                        map.put("Date", sDate);
                        map.put("IsReschedule", "");
                        map.put("IsTour", "");
                        map.put("IsLeave", "");
                        map.put("IsHalfLeave", "");
                        map.put("IsOfficeWork", "");
                        map.put("IsHoliday", "");
                        map.put("IsCheckOut", "");
                        map.put("CODatetime", "");
                        map.put("COLatitude", "");
                        map.put("COLongitude", "");
                        map.put("COAccuracy", "");
                        map.put("COStatusId", "");
                        map.put("CONote", "");

                        AddEventsOffArray.add(map);
                    } else {
                        // The found entry is written back at its own position.
                        AddEventsOffArray.set(availPoss, map);
                    }
                    // The whole queue is saved after each change, so a queued action survives the
                    // activity being closed.
                    OfflineStore.addOffEvents(getApplicationContext(), AddEventsOffArray);
                }
                //Check In END
            } else {
                //Check Out
                if (cn.isConnectingToInternet()) {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("CalanderId", sCalanderId));
                    M.add(OB.SetData("Datetime", sDatetime));
                    M.add(OB.SetData("Latitude", sLatitude));
                    M.add(OB.SetData("Longitude", sLongitude));
                    M.add(OB.SetData("Accuracy", sAccuracy));
                    M.add(OB.SetData("StatusId", sStatusId));
                    M.add(OB.SetData("Note", sNotes));
                    Log.e("CheckOut Para", "-" + M.toString());
                    // Uses the same request shape as the check-in, plus the StatusId and Note
                    // taken from CheckOutDialog.
                    Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_Checkout");
                    Log.e("CheckOut Result", "-" + Result);
                    // As for check-in, only a successful reply refreshes the cached year.
                    if (Result.toLowerCase().contains("success")){
                        try {
                            //For Year View Get all data
                            ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<>();
                            List<String> M1 = new ArrayList<String>();
                            M1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                            M1.add(OB.SetData("Year", "" + mYear));
                            Log.e("Events Para", "" + M1.toString());
                            String EventsResult = "" + GetDataFromSVC.GetData("ED", M1.toString(), "storeA_GetYearView");
                            Log.e("Year View", "-" + EventsResult);
                            try {
                                JSONObject jsonObject = new JSONObject(EventsResult);
                                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                                        try {
                                            map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                                        } catch (JSONException e) {
                                            map.put(Key_CompanyName, "");
                                        }
                                        map.put(Key_UID, jsonobjData.getString(Key_UID));
                                        map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                                        map.put(Key_ContactPersonName, jsonobjData.getString(Key_ContactPersonName));
                                        map.put(Key_PurposeId, jsonobjData.getString(Key_PurposeId));
                                        map.put(Key_Purpose, jsonobjData.getString(Key_Purpose));
                                        map.put(Key_Date, jsonobjData.getString(Key_Date));
                                        map.put(Key_IsHoliday, jsonobjData.getString(Key_IsHoliday));
                                        map.put(Key_IsOfficeWork, jsonobjData.getString(Key_IsOfficeWork));
                                        map.put(Key_IsTour, jsonobjData.getString(Key_IsTour));
                                        map.put(Key_IsPlaning, jsonobjData.getString(Key_IsPlaning));
                                        map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                                        map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                                        map.put(Key_IsLeave, jsonobjData.getString(Key_IsLeave));
                                        map.put(Key_IsHalfLeave, jsonobjData.getString(Key_IsHalfLeave));
                                        map.put(Key_IsCheckedIn, jsonobjData.getString(Key_IsCheckedIn));
                                        map.put(Key_IsCheckedOut, jsonobjData.getString(Key_IsCheckedOut));
                                        map.put(Key_IsReschedule, jsonobjData.getString(Key_IsReschedule));
                                        map.put(Key_RescheduleDate, jsonobjData.getString(Key_RescheduleDate));
                                        map.put(Key_MobileNo, jsonobjData.getString(Key_MobileNo));
                                        map.put(Key_StatusName, jsonobjData.getString(Key_StatusName));
                                        map.put(Key_Notes, jsonobjData.getString(Key_Notes));
                                        map.put(Key_Town, jsonobjData.getString(Key_Town));
                                        map.put(Key_IsFreeze, jsonobjData.getString(Key_IsFreeze));
                                        map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                                        map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                                        map.put("TimeStamp", "");
                                        allEventsArray.add(map);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error", "" + e.toString());
                            }
                            // The same rule applies: the cache is replaced only when at least one
                            // row was parsed.
                            if (allEventsArray.size() > 0) {
                                OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Mirrors the check-in queueing. A matching entry gains the check-out fields;
                // otherwise a new entry with empty check-in fields is added.
                if (!Result.toLowerCase().contains("success")) {
                    //Check Out failed online, store it offline
                    boolean isAvailEvents = false;
                    int availPoss = 0;
                    for (int i = 0; i < AddEventsOffArray.size(); i++) {
                        String sTimesmpt = "" + AddEventsOffArray.get(i).get("TimeStamp");
                        if (!sTimesmpt.equals("") && !sTimesmpt.toLowerCase().equals("null")) {
                            if (sTimesmpt.equals(sTimeStamp)) {
                                isAvailEvents = true;
                                availPoss = i;
                                break;
                            }
                        }
                    }
                    HashMap<String, String> map = null;
                    if (!isAvailEvents) {
                        sTimeStamp = "" + System.currentTimeMillis();
                        Log.e("isAvailEvents ", "False");
                    } else {
                        Log.e("isAvailEvents ", "True");
                        map = AddEventsOffArray.get(availPoss);
                    }
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("TimeStamp", "" + sTimeStamp);
                    map.put("UID", MySession.getUID(getApplicationContext()));
                    map.put("CalanderId", sCalanderId);
                    map.put("IsCheckOut", "1");
                    map.put("CODatetime", sDatetime);
                    map.put("COLatitude", sLatitude);
                    map.put("COLongitude", sLongitude);
                    map.put("COAccuracy", sAccuracy);
                    map.put("COStatusId", sStatusId);
                    map.put("CONote", sNotes);

                    if (!isAvailEvents) {
                        map.put("ClientId", "");
                        map.put("CompanyName", "");
                        map.put("PurposeName", "");
                        map.put("ClientId", "");
                        map.put("PurposeId", "");
                        map.put("Date", sDate);
                        map.put("IsReschedule", "");
                        map.put("IsTour", "");
                        map.put("IsLeave", "");
                        map.put("IsHalfLeave", "");
                        map.put("IsOfficeWork", "");
                        map.put("IsHoliday", "");
                        map.put("IsCheckIn", "");
                        map.put("CIDatetime", "");
                        map.put("CILatitude", "");
                        map.put("CILongitude", "");
                        map.put("CIAccuracy", "");
                        AddEventsOffArray.add(map);
                    } else {
                        AddEventsOffArray.set(availPoss, map);
                    }
                    // The updated queue is saved whole, as in the check-in branch.
                    OfflineStore.addOffEvents(getApplicationContext(), AddEventsOffArray);
                }
                //Check Out END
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
            // pd is set here because onPreExecute always runs before onPostExecute.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Rebuilds the list from the cache. The success path refreshed the cache; after a
            // queued action it is unchanged.
            callEventList();
        }
    }

    /**
     * One dialog serves both adding and rescheduling an event. The constructor takes the row's
     * values as strings, onCreate prefills the widgets from them, and AddButtonClick checks the
     * input and starts EventAddAsync.
     */
    public class EventDialogDialog extends Dialog {
        public Context c;
        TextView txtDTitle;
        LinearLayout laySelectClients, laySelectDate, layAdd, laySpn, layReschedule;
        RadioButton rdTour, rdOfficeWork, rdLeave, rdHalfLeave, rdHoliday;
        RelativeLayout layMain;
        Spinner spnPorposeList;
        /**
         * Values that EventAddAsync sends. They are prefilled from the constructor and then
         * overwritten by AddButtonClick, after which the flags hold "1" or "0", although the
         * prefill may hold "true".
         */
        String strCalanderId = "", strDate = "", strClientID = "", strPurposeID = "", strClientName = "", strPurposeName = "", isTour = "", isLeave = "", isOfficeWork = "", isHoliDay = "", isHalfLeave = "";
        /**
         * Chooses the layout, whether the date comes from the picker, and whether a failed send is
         * queued.
         */
        boolean isReschedule = false;
        EventAddAsync eventAddAsync;

        /**
         * In reschedule mode the caller passes the row's CalanderId, which EventAddAsync sends
         * with the new date; for a new event it is empty.
         */
        public EventDialogDialog(Activity a, boolean misReschedule, String CalanderId, String ClientId, String ContactPersonName, String PurposeId, String Purpose, String mDate, String IsHoliday, String IsOfficeWork, String IsTour, String IsLeave, String IsHalfLeave) {
            super(a, R.style.MYDIALOG_Orange);
            c = a;
            isReschedule = misReschedule;
            strCalanderId = CalanderId;
            strDate = mDate;
            strClientID = ClientId;
            strPurposeID = PurposeId;
            strClientName = ContactPersonName;
            strPurposeName = Purpose;
            isTour = IsTour;
            isLeave = IsLeave;
            isHalfLeave = IsHalfLeave;
            isOfficeWork = IsOfficeWork;
            isHoliDay = IsHoliday;

            // Resets the shared client selection so that a client picked for an earlier dialog
            // does not carry over; onCreate fills it again from strClientID when one was given.
            sSelectClientsID = strClientID;
            sSelectCompanyName = "";
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.event_add_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            layMain = (RelativeLayout) findViewById(R.id.layMain);
            edClientsName = (EditText) findViewById(R.id.edClientsName);
            edDate = (EditText) findViewById(R.id.edDate);
            laySelectClients = (LinearLayout) findViewById(R.id.laySelectClients);
            layReschedule = (LinearLayout) findViewById(R.id.layReschedule);
            laySelectDate = (LinearLayout) findViewById(R.id.laySelectDate);
            spnPorposeList = (Spinner) findViewById(R.id.spnPorposeList);
            rdTour = (RadioButton) findViewById(R.id.rdTour);
            rdOfficeWork = (RadioButton) findViewById(R.id.rdOfficeWork);
            rdHoliday = (RadioButton) findViewById(R.id.rdHoliday);
            rdHalfLeave = (RadioButton) findViewById(R.id.rdHalfLeave);
            rdLeave = (RadioButton) findViewById(R.id.rdLeave);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            laySpn = (LinearLayout) findViewById(R.id.laySpn);
            // The purpose row starts hidden; the Tour listener below shows it.
            laySpn.setVisibility(View.GONE);

            // Reschedule mode hides the main form and shows only the reschedule part, whose date
            // is picked right after the dialog opens.
            if (isReschedule) {
                layReschedule.setVisibility(View.VISIBLE);
                txtDTitle.setText("Reschedule Event");
                layMain.setVisibility(View.GONE);
            } else {
                txtDTitle.setText("Add Event");
                layReschedule.setVisibility(View.GONE);
                layMain.setVisibility(View.VISIBLE);
            }
            eventAddAsync = new EventAddAsync();

            //For Purpose List
            try {
                PurposeArray = new ArrayList<>();
                PurposeListArray = new ArrayList<>();
                // Spinner position of the prefilled purpose; it stays 0, the placeholder, when
                // nothing matches.
                int mpPoss = 0;
                String PurposeResult = "" + MySession.getPurposeList(getApplicationContext());
                JSONObject jsonObject = new JSONObject(PurposeResult);
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("PurposeId", "");
                    map1.put("Purpose", "");
                    PurposeArray.add(map1);
                    PurposeListArray.add("Select a Purpose");

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        if (!strPurposeID.equals("")) {
                            Log.e("strPurposeID", "-" + strPurposeID);
                            Log.e("strPurposeID 2", "-" + jsonobjData.getString("PurposeId"));
                            if (strPurposeID.equals(jsonobjData.getString("PurposeId"))) {
                                // The offset of one accounts for the placeholder: a match at JSON
                                // index 2 is spinner position 3.
                                mpPoss = i + 1;
                            }
                        }
                        map.put("PurposeId", jsonobjData.getString("PurposeId"));
                        map.put("Purpose", jsonobjData.getString("Purpose"));
                        PurposeArray.add(map);
                        PurposeListArray.add(jsonobjData.getString("Purpose"));
                    }
                }
                ArrayAdapter<String> dataAdapterPurpose = new ArrayAdapter<String>(EventView.this, R.layout.spinner_text, PurposeListArray);
                dataAdapterPurpose.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnPorposeList.setAdapter(dataAdapterPurpose);
                if (!strPurposeID.equals("")) {
                    spnPorposeList.setSelection(mpPoss);
                }
            } catch (Exception e) {
            }

            // The picker's result returns to the activity's onActivityResult, which fills
            // edClientsName in this dialog.
            laySelectClients.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventView.this, Clients_List.class);
                    startActivityForResult(intent, RequestCode);
                }
            });

            laySelectDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker();
                }
            });

            // The purpose spinner is visible only while Tour is checked, and AddButtonClick asks
            // for a purpose only in that case.
            rdTour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        laySpn.setVisibility(View.VISIBLE);
                    } else {
                        laySpn.setVisibility(View.GONE);
                    }
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddButtonClick();
                }
            });


            // Looks the prefilled client up in the session client list to show its company name. A
            // client missing from the list leaves the field empty, while sSelectClientsID still
            // holds the id set by the constructor.
            if (!strClientID.equals("")) {
                try {
                    ArrayList<HashMap<String, String>> TempDataArray = MySession.getClientsArray(getApplicationContext());
                    for (int i = 0; i < TempDataArray.size(); i++) {
                        HashMap<String, String> dataMap = TempDataArray.get(i);
                        String s1CID = dataMap.get(Key_ClientId);
                        if (s1CID.equals(strClientID)) {
                            sSelectClientsID = s1CID;
                            sSelectCompanyName = dataMap.get(Key_CompanyName);
                            edClientsName.setText(sSelectCompanyName);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Clients", e.toString());
                }
            }

            if (!strPurposeID.equals("")) {

            }
            // Prefills one type, tested in the order Tour, Leave, Half Leave, Holiday, Office
            // Work, each matching "true" or "1" in any case. With none set, Tour is checked.
            // Checking Tour also fires the listener above and shows the purpose spinner.
            if (isTour.toLowerCase().equals("true") || isTour.toLowerCase().equals("1")) {
                rdTour.setChecked(true);
            } else if (isLeave.toLowerCase().equals("true") || isLeave.toLowerCase().equals("1")) {
                rdLeave.setChecked(true);
            } else if (isHalfLeave.toLowerCase().equals("true") || isHalfLeave.toLowerCase().equals("1")) {
                rdHalfLeave.setChecked(true);
            } else if (isHoliDay.toLowerCase().equals("true") || isHoliDay.toLowerCase().equals("1")) {
                rdHoliday.setChecked(true);
            } else if (isOfficeWork.toLowerCase().equals("true") || isOfficeWork.toLowerCase().equals("1")) {
                rdOfficeWork.setChecked(true);
            } else {
                rdTour.setChecked(true);
            }

            // In reschedule mode the date picker opens one second after the dialog.
            if (isReschedule) {
                EventView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the UI thread, so the delayed picker also runs
                        // there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myDatePicker();
                            }
                        }, 1000);
                    }
                });
            }
        }

        /**
         * A valid picked date fills edDate and is submitted at once through AddButtonClick.
         * Cancelling the picker while no date is set closes the whole event dialog.
         */
        public void myDatePicker() {
            AlertDialog.Builder builder = new AlertDialog.Builder(EventView.this);
            final DatePicker datePicker = new DatePicker(EventView.this);
            String sApiLevel = GetDetails.getAPILEVEL();
            Log.e("sDevice", "" + sApiLevel);
            // The minimum date, now minus 10000 ms, keeps past days out of the picker. It is
            // skipped when the level string contains "19", but the CheckDate.checkDMY test below
            // applies either way.
            if (!sApiLevel.contains("19")) {
                try {
                    long now = new Date().getTime();
                    datePicker.setMinDate(now - 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                // Runs however the picker closes, including after Ok. edDate is empty here only
                // when no date has been taken, and then the event dialog is closed as well.
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (edDate.getText().toString().equals("")) {
                            eventDialogDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getMonth is 0-based, hence the + 1. Day 5 with month index 2 gives "5-3-"
                    // followed by the year, with no zero padding.
                    int mYear = datePicker.getYear(), mMonth = datePicker.getMonth(), mDay = datePicker.getDayOfMonth();
                    mMonth = mMonth + 1;
                    String dt = mDay + "-" + mMonth + "-" + mYear;
                    // CheckDate.checkDMY decides whether the date is accepted. A refused date
                    // shows a toast and leaves edDate as it was, so the dismiss listener closes
                    // the event dialog if edDate is still empty.
                    if (CheckDate.checkDMY(dt)) {
                        updateLabel(dt);
                        AddButtonClick();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Current Date Or Greater.", 1);
                    }
                }
            });

            builder.show();
        }

        /**
         * Takes one of two paths. Any non-tour type clears the client and purpose and needs
         * nothing more; Tour needs a client and a purpose. In reschedule mode an empty date is
         * refused, and in every sending path the task is restarted like the activity's own tasks.
         */
        public void AddButtonClick() {
            if (rdHoliday.isChecked() || rdLeave.isChecked() || rdOfficeWork.isChecked() || rdHalfLeave.isChecked()) {
                // Non-tour events are sent with no client or purpose.
                strClientID = "";
                strPurposeID = "";
                strClientName = "";
                strPurposeName = "";
                // Each flag becomes "1" when its button is checked and "0" otherwise.
                if (rdTour.isChecked()) {
                    isTour = "1";
                } else {
                    isTour = "0";
                }
                if (rdHoliday.isChecked()) {
                    isHoliDay = "1";
                } else {
                    isHoliDay = "0";
                }
                if (rdLeave.isChecked()) {
                    isLeave = "1";
                } else {
                    isLeave = "0";
                }
                if (rdHalfLeave.isChecked()) {
                    isHalfLeave = "1";
                } else {
                    isHalfLeave = "0";
                }
                if (rdOfficeWork.isChecked()) {
                    isOfficeWork = "1";
                } else {
                    isOfficeWork = "0";
                }

                if (isReschedule) {
                    // A reschedule needs the picked date; strDate is its ConvertDate.ddTOyy2 form.
                    if (edDate.getText().toString().equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Event Date", 1);
                    } else {
                        strDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                        if (!eventAddAsync.isCancelled()) {
                            eventAddAsync.cancel(true);
                        }
                        eventAddAsync = new EventAddAsync();
                        MyAsync.callAsync(eventAddAsync);
                    }
                } else {
                    // In add mode EventAddAsync sends the shown day, built from mYear, mMonth and
                    // mDay, and reads strDate only for a reschedule.
                    strDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                    if (!eventAddAsync.isCancelled()) {
                        eventAddAsync.cancel(true);
                    }
                    eventAddAsync = new EventAddAsync();
                    MyAsync.callAsync(eventAddAsync);
                }
            } else {
                // On the tour path a client must be chosen, and the purpose spinner must be past
                // the placeholder at position 0 and must not be empty, which gives -1.
                if (sSelectClientsID.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select a Client", 1);
                } else if (spnPorposeList.getSelectedItemPosition() <= 0) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select a Purpose", 1);
                } else {
                    strClientID = sSelectClientsID;
                    // The placeholder at index 0 makes the spinner position a direct index into
                    // PurposeArray.
                    strPurposeID = PurposeArray.get(spnPorposeList.getSelectedItemPosition()).get("PurposeId");
                    strClientName = sSelectCompanyName;

                    strPurposeName = PurposeArray.get(spnPorposeList.getSelectedItemPosition()).get("Purpose");

                    if (rdTour.isChecked()) {
                        isTour = "1";
                    } else {
                        isTour = "0";
                    }
                    if (rdHoliday.isChecked()) {
                        isHoliDay = "1";
                    } else {
                        isHoliDay = "0";
                    }
                    if (rdLeave.isChecked()) {
                        isLeave = "1";
                    } else {
                        isLeave = "0";
                    }
                    if (rdHalfLeave.isChecked()) {
                        isHalfLeave = "1";
                    } else {
                        isHalfLeave = "0";
                    }
                    if (rdOfficeWork.isChecked()) {
                        isOfficeWork = "1";
                    } else {
                        isOfficeWork = "0";
                    }

                    // Follows the same date rule as the non-tour path.
                    if (isReschedule) {
                        if (edDate.getText().toString().equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Event Date", 1);
                        } else {
                            strDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                            if (!eventAddAsync.isCancelled()) {
                                eventAddAsync.cancel(true);
                            }
                            eventAddAsync = new EventAddAsync();
                            MyAsync.callAsync(eventAddAsync);
                        }
                    } else {
                        strDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                        if (!eventAddAsync.isCancelled()) {
                            eventAddAsync.cancel(true);
                        }
                        eventAddAsync = new EventAddAsync();
                        MyAsync.callAsync(eventAddAsync);
                    }

                }
            }
        }

        /**
         * Sends the add or the reschedule and then, while online, resends the whole offline queue.
         * A failed add is queued; a failed reschedule is not. Only a successful send refreshes the
         * full view, the cached year and the calendar day.
         */
        private class EventAddAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";
            /**
             * Records whether the full-view reply was stored.
             */
            boolean isGetEvents = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(EventView.this);
                pd.setMessage("Event Adding...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                //Online Add Events
                if (cn.isConnectingToInternet()) {
                    try {
                        List<String> M = new ArrayList<String>();
                        M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        // Empty for a new event; the row's id for a reschedule.
                        M.add(OB.SetData("CalanderId", strCalanderId));
                        M.add(OB.SetData("ClientId", strClientID));
                        M.add(OB.SetData("PurposeId", strPurposeID));
                        if (isReschedule) {
                            M.add(OB.SetData("Date", strDate));
                        } else {
                            // A new event is dated on the shown day, joined from the three strings
                            // as they are.
                            M.add(OB.SetData("Date", mYear + "-" + (mMonth) + "-" + mDay));
                        }
                        M.add(OB.SetData("IsTour", isTour));
                        M.add(OB.SetData("IsLeave", isLeave));
                        M.add(OB.SetData("IsHalfLeave", isHalfLeave));
                        M.add(OB.SetData("IsOfficeWork", isOfficeWork));
                        M.add(OB.SetData("IsHoliday", isHoliDay));
                        Log.e("Add Para", "" + M.toString());
                        // The catch lets the queue resend below still run; Result then stays empty
                        // and the add counts as failed.
                        Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SetTourCalander");
                        Log.e("Add Result", "" + Result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //Offline Events Add
                    try {
                        // Walks a copy, so removing sent entries from AddEventsOffArray during the
                        // loop cannot skip the entry that follows.
                        ArrayList<HashMap<String, String>> AddEventsOffArray2 = new ArrayList<>();
                        for (int i = 0; i < AddEventsOffArray.size(); i++) {
                            HashMap<String, String> map = AddEventsOffArray.get(i);
                            AddEventsOffArray2.add(map);
                        }
                        for (int j = 0; j < AddEventsOffArray2.size(); j++) {
                            try {
                                HashMap<String, String> map = AddEventsOffArray2.get(j);
                                // A missing key turns into the text "null" through the
                                // concatenation and is sent that way; only CalanderId is replaced
                                // below.
                                String uCalanderId = "" + map.get("CalanderId");
                                String uUID = "" + map.get("UID");
                                String uClientId = "" + map.get("ClientId");
                                String uPurposeId = "" + map.get("PurposeId");
                                String uDate = "" + map.get("Date");
                                String uIsTour = "" + map.get("IsTour");
                                String uIsLeave = "" + map.get("IsLeave");
                                String uIsHalfLeave = "" + map.get("IsHalfLeave");
                                String uIsOfficeWork = "" + map.get("IsOfficeWork");
                                String uIsHoliday = "" + map.get("IsHoliday");

                                String uIsCheckedIn = "" + map.get("IsCheckIn");
                                String uCIDatetime = "" + map.get("CIDatetime");
                                String uCILatitude = "" + map.get("CILatitude");
                                String uCILongitude = "" + map.get("CILongitude");
                                String uCIAccuracy = "" + map.get("CIAccuracy");

                                String uIsCheckedOut = "" + map.get("IsCheckOut");
                                String uCODatetime = "" + map.get("CODatetime");
                                String uCOLatitude = "" + map.get("COLatitude");
                                String uCOLongitude = "" + map.get("COLongitude");
                                String uCOAccuracy = "" + map.get("COAccuracy");
                                String uCOStatusId = "" + map.get("COStatusId");
                                String uCONote = "" + map.get("CONote");

                                // An entry without a calendar id, such as a queued new event, is
                                // sent with id "0".
                                if (uCalanderId.equals("") || uCalanderId.toLowerCase().equals("null")) {
                                    uCalanderId = "0";
                                }
                                List<String> M = new ArrayList<String>();
                                M.add(OB.SetData("CalanderId", uCalanderId));
                                M.add(OB.SetData("UID", uUID));
                                M.add(OB.SetData("ClientId", uClientId));
                                M.add(OB.SetData("PurposeId", uPurposeId));
                                M.add(OB.SetData("Date", uDate));
                                M.add(OB.SetData("IsTour", uIsTour));
                                M.add(OB.SetData("IsLeave", uIsLeave));
                                M.add(OB.SetData("IsHalfLeave", uIsHalfLeave));
                                M.add(OB.SetData("IsOfficeWork", uIsOfficeWork));
                                M.add(OB.SetData("IsHoliday", uIsHoliday));

                                M.add(OB.SetData("IsCheckedIn", uIsCheckedIn));
                                M.add(OB.SetData("CIDatetime", uCIDatetime));
                                M.add(OB.SetData("CILatitude", uCILatitude));
                                M.add(OB.SetData("CILongitude", uCILongitude));
                                M.add(OB.SetData("CIAccuracy", uCIAccuracy));
                                M.add(OB.SetData("IsCheckedOut", uIsCheckedOut));

                                M.add(OB.SetData("CODatetime", uCODatetime));
                                M.add(OB.SetData("COLatitude", uCOLatitude));
                                M.add(OB.SetData("COLongitude", uCOLongitude));
                                M.add(OB.SetData("COAccuracy", uCOAccuracy));
                                M.add(OB.SetData("COStatusId", uCOStatusId));
                                M.add(OB.SetData("CONote", uCONote));

                                Log.e("Add Off Events Para", "" + M.toString());
                                String OffEventResult = "";
                                try {
                                    // A request that throws leaves OffEventResult empty, so the
                                    // entry stays queued for the next run.
                                    OffEventResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_AddEventOffline");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (OffEventResult.toLowerCase().contains("success")) {
                                    // remove the sent entry itself; indices shift after earlier removals
                                    AddEventsOffArray.remove(map);
                                }
                                Log.e("Add Off Events Result", "" + OffEventResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The remaining queue is saved once after the loop, whether or not
                        // anything was sent.
                        OfflineStore.addOffEvents(getApplicationContext(), AddEventsOffArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Also reached with no connection, while Result is still empty. The new event is
                // queued under a fresh timestamp key with both check flags at "0".
                if (!Result.toLowerCase().contains("success") && !isReschedule) {
                    //Adding online failed, store the event offline
                    HashMap<String, String> map = new HashMap<>();
                    // This key lets a later queued check-in or check-out find and merge into the
                    // same entry.
                    map.put("TimeStamp", "" + System.currentTimeMillis());
                    map.put("UID", MySession.getUID(getApplicationContext()));
                    map.put("CalanderId", strCalanderId);
                    map.put("ClientId", strClientID);
                    map.put("CompanyName", strClientName);
                    map.put("PurposeName", strPurposeName);
                    map.put("ClientId", strClientID);
                    map.put("PurposeId", strPurposeID);
                    if (isReschedule) {
                        map.put("Date", strDate);
                        map.put("IsReschedule", "1");
                    } else {
                        map.put("Date", mYear + "-" + (mMonth) + "-" + mDay);
                        map.put("IsReschedule", "0");
                    }
                    map.put("IsTour", isTour);
                    map.put("IsLeave", isLeave);
                    map.put("IsCheckIn", "0");
                    map.put("IsCheckOut", "0");
                    map.put("IsHalfLeave", isHalfLeave);
                    map.put("IsOfficeWork", isOfficeWork);
                    map.put("IsHoliday", isHoliDay);
                    map.put("CIDatetime", "");
                    map.put("CILatitude", "");
                    map.put("CILongitude", "");
                    map.put("CIAccuracy", "");
                    map.put("CODatetime", "");
                    map.put("COLatitude", "");
                    map.put("COLongitude", "");
                    map.put("COAccuracy", "");
                    map.put("COStatusId", "");
                    map.put("CONote", "");
                    AddEventsOffArray.add(map);
                    OfflineStore.addOffEvents(getApplicationContext(), AddEventsOffArray);
                }

                //Get Events
                if (!Result.toLowerCase().contains("success")) {
                    // Without a successful send nothing is refreshed; onPostExecute still reloads
                    // the list from the cache as it is.
                    return null;
                }

                //For Full View
                try {
                    List<String> M1 = new ArrayList<String>();
                    M1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M1.add(OB.SetData("Year", "" + mYear));
                    Log.e("Calendar Para", "" + M1.toString());
                    // The full-view reply is stored only when it contains "Date", so an empty or
                    // error reply keeps the previous calendar text.
                    String CalendarEvents = "" + GetDataFromSVC.GetData("ED", M1.toString(), "storeA_GetFullView");
                    Log.e("Calendar Result", "" + CalendarEvents);
                    if (CalendarEvents.contains("Date")) {
                        MySession.setCalendarEvents(getApplicationContext(), CalendarEvents);
                        isGetEvents = true;
                    } else {
                        isGetEvents = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //For Year View Get all data
                try {
                    ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<>();
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("Year", "" + mYear));
                    Log.e("Events Para", "" + M.toString());
                    // Uses the same parsing as CheckAsync, and the cache is again replaced only
                    // when at least one row was parsed.
                    String EventsResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetYearView");
                    Log.e("Year View", "-" + EventsResult);
                    try {
                        JSONObject jsonObject = new JSONObject(EventsResult);
                        if (jsonObject != null && jsonObject.has("ECOUNT")) {
                            JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                                try {
                                    map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                                } catch (JSONException e) {
                                    map.put(Key_CompanyName, "");
                                }
                                map.put(Key_UID, jsonobjData.getString(Key_UID));
                                map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                                map.put(Key_ContactPersonName, jsonobjData.getString(Key_ContactPersonName));
                                map.put(Key_PurposeId, jsonobjData.getString(Key_PurposeId));
                                map.put(Key_Purpose, jsonobjData.getString(Key_Purpose));
                                map.put(Key_Date, jsonobjData.getString(Key_Date));
                                map.put(Key_IsHoliday, jsonobjData.getString(Key_IsHoliday));
                                map.put(Key_IsOfficeWork, jsonobjData.getString(Key_IsOfficeWork));
                                map.put(Key_IsTour, jsonobjData.getString(Key_IsTour));
                                map.put(Key_IsPlaning, jsonobjData.getString(Key_IsPlaning));
                                map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                                map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                                map.put(Key_IsLeave, jsonobjData.getString(Key_IsLeave));
                                map.put(Key_IsHalfLeave, jsonobjData.getString(Key_IsHalfLeave));
                                map.put(Key_IsCheckedIn, jsonobjData.getString(Key_IsCheckedIn));
                                map.put(Key_IsCheckedOut, jsonobjData.getString(Key_IsCheckedOut));
                                map.put(Key_IsReschedule, jsonobjData.getString(Key_IsReschedule));
                                map.put(Key_RescheduleDate, jsonobjData.getString(Key_RescheduleDate));
                                map.put(Key_MobileNo, jsonobjData.getString(Key_MobileNo));
                                map.put(Key_StatusName, jsonobjData.getString(Key_StatusName));
                                map.put(Key_Notes, jsonobjData.getString(Key_Notes));
                                map.put(Key_Town, jsonobjData.getString(Key_Town));
                                map.put(Key_IsFreeze, jsonobjData.getString(Key_IsFreeze));
                                map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                                map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                                map.put("TimeStamp", "");
                                allEventsArray.add(map);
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

                //Add the new event to the calendar
                try {
                    String strEvents = "";
                    // Picks one label for the calendar day, tested in the order Tour, Office Work,
                    // Holiday, Leave, Half Leave. With no flag at "1" the label is empty.
                    if (isTour.equals("1")) {
                        strEvents = "Tour";
                    } else if (isOfficeWork.equals("1")) {
                        strEvents = "Office Work";
                    } else if (isHoliDay.equals("1")) {
                        strEvents = "Holiday";
                    } else if (isLeave.equals("1")) {
                        strEvents = "Leave";
                    } else if (isHalfLeave.equals("1")) {
                        strEvents = "Half Leave";
                    }
                    // The target day is the shown day for a new event and the picked date, already
                    // converted by AddButtonClick, for a reschedule. Both sides are compared in
                    // ConvertDate.ddTOyy2 form.
                    String strDate1 = mDay + "-" + mMonth + "-" + mYear;
                    if (isReschedule) {
                        strDate1 = strDate;
                    } else {
                        strDate1 = ConvertDate.ddTOyy2(strDate1);
                    }
                    // CalendarView.CalendarArray is a static list shared with that screen, so a
                    // change here shows there without a reload.
                    for (int i = 0; i < CalendarView.CalendarArray.size(); i++) {
                        String strD = "" + CalendarView.CalendarArray.get(i).get("Day");
                        String strM = "" + CalendarView.CalendarArray.get(i).get("Month");
                        String strY = "" + CalendarView.CalendarArray.get(i).get("Year");
                        String strDate2 = strD + "-" + strM + "-" + strY;
                        strDate2 = ConvertDate.ddTOyy2(strDate2);
                        if (strDate1.equals(strDate2)) {
                            String strE = "" + CalendarView.CalendarArray.get(i).get("Events");
                            HashMap<String, String> map = CalendarView.CalendarArray.get(i);
                            // Appends to the day's existing text: "Tour" plus a new leave becomes
                            // "Tour, Leave". Only the first matching day is changed.
                            map.put("Events", strE + ", " + strEvents);
                            CalendarView.CalendarArray.set(i, map);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                // pd exists here because onPreExecute ran first.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {
                    // Reloads the list whether the event was sent or queued.
                    callEventList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The toast and the dismissal run whatever doInBackground did: sent, queued or
                    // failed.
                    ToastMsg.mToastMsg(getApplicationContext(), "Your Event Added", 1);
                    try {
                        eventDialogDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the row chosen in deleteEvent by its sCalanderId. Only a successful reply refreshes
     * the full view, the cached year and the calendar day; nothing is queued when it fails.
     */
    private class DeleteEventsAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventView.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Result = "";
            // deleteEvent checked the connection before showing the confirm dialog, and it is
            // checked again here; without a connection nothing is sent.
            if (cn.isConnectingToInternet()) {
                List<String> M = new ArrayList<String>();
                M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                M.add(OB.SetData("CalanderId", sCalanderId));
                Log.e("Delete  Para", "-" + M.toString());
                Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_DeleteCalander");
                Log.e("Delete Result", "-" + Result);
                try {
                    // A failed reply returns at once and leaves every cache as it was.
                    if (!Result.toLowerCase().contains("success")) {
                        return null;
                    }
                    //For Full View
                    try {
                        List<String> M1 = new ArrayList<String>();
                        M1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        M1.add(OB.SetData("Year", "" + mYear));
                        Log.e("Calendar Para", "" + M.toString());
                        String CalendarEvents = "" + GetDataFromSVC.GetData("ED", M1.toString(), "storeA_GetFullView");
                        Log.e("Calendar Result", "" + CalendarEvents);
                        // As in EventAddAsync, the reply is stored only when it contains "Date".
                        if (CalendarEvents.contains("Date")) {
                            MySession.setCalendarEvents(getApplicationContext(), CalendarEvents);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //For Year View Get all data
                    try {
                        ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<>();
                        List<String> M1 = new ArrayList<String>();
                        M1.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        M1.add(OB.SetData("Year", "" + mYear));
                        Log.e("Events Para", "" + M.toString());
                        String EventsResult = "" + GetDataFromSVC.GetData("ED", M1.toString(), "storeA_GetYearView");
                        Log.e("Year View", "-" + EventsResult);
                        try {
                            JSONObject jsonObject = new JSONObject(EventsResult);
                            if (jsonObject != null && jsonObject.has("ECOUNT")) {
                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(Key_CalanderId, jsonobjData.getString(Key_CalanderId));
                                    try {
                                        map.put(Key_CompanyName, jsonobjData.getString(Key_CompanyName));
                                    } catch (JSONException e) {
                                        map.put(Key_CompanyName, "");
                                    }
                                    map.put(Key_UID, jsonobjData.getString(Key_UID));
                                    map.put(Key_ClientId, jsonobjData.getString(Key_ClientId));
                                    map.put(Key_ContactPersonName, jsonobjData.getString(Key_ContactPersonName));
                                    map.put(Key_PurposeId, jsonobjData.getString(Key_PurposeId));
                                    map.put(Key_Purpose, jsonobjData.getString(Key_Purpose));
                                    map.put(Key_Date, jsonobjData.getString(Key_Date));
                                    map.put(Key_IsHoliday, jsonobjData.getString(Key_IsHoliday));
                                    map.put(Key_IsOfficeWork, jsonobjData.getString(Key_IsOfficeWork));
                                    map.put(Key_IsTour, jsonobjData.getString(Key_IsTour));
                                    map.put(Key_IsPlaning, jsonobjData.getString(Key_IsPlaning));
                                    map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
                                    map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
                                    map.put(Key_IsLeave, jsonobjData.getString(Key_IsLeave));
                                    map.put(Key_IsHalfLeave, jsonobjData.getString(Key_IsHalfLeave));
                                    map.put(Key_IsCheckedIn, jsonobjData.getString(Key_IsCheckedIn));
                                    map.put(Key_IsCheckedOut, jsonobjData.getString(Key_IsCheckedOut));
                                    map.put(Key_IsReschedule, jsonobjData.getString(Key_IsReschedule));
                                    map.put(Key_RescheduleDate, jsonobjData.getString(Key_RescheduleDate));
                                    map.put(Key_MobileNo, jsonobjData.getString(Key_MobileNo));
                                    map.put(Key_StatusName, jsonobjData.getString(Key_StatusName));
                                    map.put(Key_Notes, jsonobjData.getString(Key_Notes));
                                    map.put(Key_Town, jsonobjData.getString(Key_Town));
                                    map.put(Key_IsFreeze, jsonobjData.getString(Key_IsFreeze));
                                    map.put(Key_StateName, jsonobjData.getString(Key_StateName));
                                    map.put(Key_StateId, jsonobjData.getString(Key_StateId));
                                    map.put("TimeStamp", "");
                                    allEventsArray.add(map);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                        }
                        // The cache is replaced only when at least one row was parsed.
                        if (allEventsArray.size() > 0) {
                            OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Remove leave entries from the calendar day
                    try {
                        // Strips leave labels from the shown day's calendar text. "Half Leave" is
                        // removed before "Leave", since the other order would leave "Half "
                        // behind. "Tour, Half Leave" becomes "Tour, "; other labels and the
                        // separators stay.
                        String strDate = mDay + "-" + mMonth + "-" + mYear;
                        strDate = ConvertDate.ddTOyy2(strDate);
                        for (int i = 0; i < CalendarView.CalendarArray.size(); i++) {
                            String strD = "" + CalendarView.CalendarArray.get(i).get("Day");
                            String strM = "" + CalendarView.CalendarArray.get(i).get("Month");
                            String strY = "" + CalendarView.CalendarArray.get(i).get("Year");
                            String strDate2 = strD + "-" + strM + "-" + strY;
                            strDate2 = ConvertDate.ddTOyy2(strDate2);
                            // Only the first matching day is changed.
                            if (strDate.equals(strDate2)) {
                                String strE = "" + CalendarView.CalendarArray.get(i).get("Events");
                                strE = strE.replace("Half Leave", "");
                                strE = strE.replace("half leave", "");
                                strE = strE.replace("Leave", "");
                                strE = strE.replace("leave", "");
                                HashMap<String, String> map = CalendarView.CalendarArray.get(i);
                                map.put("Events", strE);
                                CalendarView.CalendarArray.set(i, map);
                                break;
                            }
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
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here;
            // one cancelled before it ran has none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The list reloads from the cache, which is refreshed only after a successful delete.
            callEventList();
        }
    }

    /**
     * Uses the latest fix, or OfflineStore.mLocation when none has arrived. If there is still no
     * location, the user is told to wait and nothing is sent.
     */
    public void CheckIn(int poss) {
        selectedPoss = poss;
        if (mLocation == null) {
            // OfflineStore.mLocation is only a fallback. Once copied it stays in mLocation, and
            // later fixes replace it only when they are better.
            mLocation = OfflineStore.mLocation;
        }
        if (mLocation == null) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Wait For Location", 1);
            return;
        }
        try {
            // The values come from the row and the fix at this moment. An out-of-range position is
            // caught and logged.
            sTimeStamp = EventsArray.get(poss).get("TimeStamp");
            sCalanderId = EventsArray.get(poss).get("CalanderId");
            sDate = EventsArray.get(poss).get("Date");
            Log.e("Date Check 1", "-" + sDate);
            // The fix's own time, not the current time, becomes the check-in time, for example
            // 02:05:09 with the PM marker for a fix taken at 14:05:09.
            sDatetime = getDate(mLocation.getTime(), "yyyy-MM-dd hh:mm:ss a");
            sLatitude = "" + mLocation.getLatitude();
            sLongitude = "" + mLocation.getLongitude();
            sAccuracy = "" + mLocation.getAccuracy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts CheckAsync, which reads the fields just set.
        callCheck(true);
    }

    /**
     * Collects the same values as CheckIn, and with no location likewise sends nothing. The
     * check-out is sent only after a status is confirmed in CheckOutDialog.
     */
    public void CheckOut(int poss) {
        selectedPoss = poss;
        if (mLocation == null) {
            mLocation = OfflineStore.mLocation;
        }
        if (mLocation == null) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Wait For Location", 1);
            return;
        }
        try {
            sTimeStamp = EventsArray.get(poss).get("TimeStamp");
            sCalanderId = EventsArray.get(poss).get("CalanderId");
            sDate = EventsArray.get(poss).get("Date");
            // As for check-in, the time sent is the fix's time.
            sDatetime = getDate(mLocation.getTime(), "yyyy-MM-dd hh:mm:ss a");
            sLatitude = "" + mLocation.getLatitude();
            sLongitude = "" + mLocation.getLongitude();
            sAccuracy = "" + mLocation.getAccuracy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is sent yet. The dialog's confirm adds the status and notes and then calls
        // callCheck(false).
        checkOutDialog = new CheckOutDialog(EventView.this);
        checkOutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkOutDialog.setCanceledOnTouchOutside(true);
        checkOutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        checkOutDialog.show();
    }

    public void deleteEvent(int poss) {
        selectedPoss = poss;
        // Set before the confirm dialog opens; DeleteEventsAsync reads it after Yes is pressed.
        sCalanderId = EventsArray.get(poss).get("CalanderId");
        // With no connection the user is told and no dialog opens, so a delete is never queued.
        if (cn.isConnectingToInternet()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            callDeleteEvents();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(EventView.this);
            builder.setMessage("Are you sure do you want to delete this event?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
        }
    }

    private void updateLabel(String mDate) {
        // edDate belongs to the open EventDialogDialog. It receives the unpadded day-month-year
        // text built in myDatePicker, which AddButtonClick turns into strDate with
        // ConvertDate.ddTOyy2.
        edDate.setText(mDate);
    }

    /**
     * Opens the dialog in reschedule mode, prefilled from the row, and only when connected. The
     * row's CalanderId goes both into sCalanderId and into the dialog, which sends it with the new
     * date.
     */
    public void Reschedule(int poss) {
        selectedPoss = poss;
        mapTempEvents = EventsArray.get(poss);
        sCalanderId = EventsArray.get(poss).get("CalanderId");
        // A missing key becomes the text "null". For the flags this matches no test in the dialog,
        // which then checks Tour.
        String m1ClientId = "" + EventsArray.get(poss).get(Key_ClientId);
        String m1ContactPersonName = "" + EventsArray.get(poss).get(Key_ContactPersonName);
        String m1PurposeId = "" + EventsArray.get(poss).get(Key_PurposeId);
        String m1Purpose = "" + EventsArray.get(poss).get(Key_Purpose);
        String m1Date = "" + EventsArray.get(poss).get(Key_Date);
        String m1IsHoliday = "" + EventsArray.get(poss).get(Key_IsHoliday);
        String m1IsOfficeWork = "" + EventsArray.get(poss).get(Key_IsOfficeWork);
        String m1IsTour = "" + EventsArray.get(poss).get(Key_IsTour);
        String m1IsLeave = "" + EventsArray.get(poss).get(Key_IsLeave);
        String m1IsHalfLeave = "" + EventsArray.get(poss).get(Key_IsHalfLeave);
        if (cn.isConnectingToInternet()) {
            eventDialogDialog = new EventDialogDialog(EventView.this, true, sCalanderId, m1ClientId, m1ContactPersonName, m1PurposeId, m1Purpose, m1Date, m1IsHoliday, m1IsOfficeWork, m1IsTour, m1IsLeave, m1IsHalfLeave);
            eventDialogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            eventDialogDialog.setCanceledOnTouchOutside(true);
            eventDialogDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            eventDialogDialog.show();
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Internet", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the activity's own tasks. CheckAsync and DeleteEventsAsync close their progress
        // dialogs in onCancelled, and the dialog's EventAddAsync is not cancelled here.
        if (!eventListAsync.isCancelled()) {
            eventListAsync.cancel(true);
        }
        if (!checkAsync.isCancelled()) {
            checkAsync.cancel(true);
        }
        if (!deleteEventsAsync.isCancelled()) {
            deleteEventsAsync.cancel(true);
        }
        // Removes both location sources, so no fix arrives after the activity is gone.
        removeLocationListner();
    }
}
