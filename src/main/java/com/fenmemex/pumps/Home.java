/*
 * Home screen that shows the signed-in name and app version, opens the work screens from menu
 * tiles, and keeps the shared location fix and the offline reference data up to date. onCreate
 * binds the tiles, starts SecureService if it is not already running, and asks for storage
 * permission. It then registers the platform GPS listener and the Google fused client, and both
 * feed onMyLocationChanged, which keeps the best fix in OfflineStore.mLocation. DataDownloadAsync
 * pulls events, clients and lookup lists into MySession and OfflineStore in the background.
 * onDestroy cancels that task and unregisters both location sources, so they live only as long as
 * this activity.
 */
package com.fenmemex.pumps;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmemex.Report.Data_Home;
import com.fenmemex.utils.CheckLocation;
import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Menu tiles found in onCreate; each click handler opens one screen, and all but the client
     * tile first pass the isGPS check.
     */
    LinearLayout layMonthlyTourPlan;

    LinearLayout layTourSchedule;
    LinearLayout layDailyPlan;
    LinearLayout layDailyReport;
    LinearLayout layClient;
    LinearLayout layData;
    LinearLayout layRefresh;
    TextView txtWellComeName;
    TextView txtVersion;

    /**
     * Date parts are read once in onCreate from the default-locale calendar, so they keep the
     * launch date even if the screen stays open past midnight.
     */
    int day;
    int month;
    int year;

    Calendar _calendar;
    ConnectionDetector cn;

    /**
     * The current download task. An AsyncTask can run only once, so callDataDownload builds a
     * fresh instance for each run; onDestroy cancels whichever one is held here.
     */
    DataDownloadAsync dataDownloadAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        SetStatusBar.set(Home.this, R.color.colorPrimaryDark);

        txtWellComeName = (TextView) findViewById(R.id.txtWellComeName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            txtVersion.setText("Ver. : " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        cn = new ConnectionDetector(getApplicationContext());

        // The welcome label shows the name stored in the session.
        txtWellComeName.setText(MySession.getName(getApplicationContext()));


        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        //1 is added, because January = 0 month
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        layMonthlyTourPlan = (LinearLayout) findViewById(R.id.layMonthlyTourPlan);
        layTourSchedule = (LinearLayout) findViewById(R.id.layTourSchedule);
        layDailyPlan = (LinearLayout) findViewById(R.id.layDailyPlan);
        layDailyReport = (LinearLayout) findViewById(R.id.layDailyReport);
        layClient = (LinearLayout) findViewById(R.id.layClient);
        layData = (LinearLayout) findViewById(R.id.layData);
        layRefresh = (LinearLayout) findViewById(R.id.layRefresh);

        layRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDataDownload();
            }
        });

        // An unstarted instance is created up front so callDataDownload and onDestroy can call
        // isCancelled on this field without a null check.
        dataDownloadAsync = new DataDownloadAsync();

        // Opens the screen only when isGPS returns true, meaning fine location is granted and the
        // GPS provider is on; otherwise isGPS asks for permission or shows the GPS dialog and
        // nothing opens.
        layTourSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGPS()) {
                    MyIntent.Goto(Home.this, CalendarView.class);
                }
            }
        });

        layMonthlyTourPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGPS()) {
                    MyIntent.Goto(Home.this, MonthlyTourPlan.class);
                }
            }
        });

        layDailyPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGPS()) {
                    MyIntent.Goto(Home.this, DailyPlan.class);
                }

            }
        });

        layDailyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGPS()) {
                    MyIntent.Goto(Home.this, DailyReport.class);
                }
            }
        });

        // The client list opens without the GPS check and receives "ISCD" set to "1" in its
        // extras.
        layClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Clients_List.class);
                Bundle b = new Bundle();
                b.putString("ISCD", "1");
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        layData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGPS()) {
                    MyIntent.Goto(Home.this, Data_Home.class);
                }
            }
        });


        // Both the running-services list and SecureService's static flag must say the service is
        // absent before it is started, so a second copy is not launched while either reports it
        // running.
        if (!isMyServiceRunning(getApplicationContext()) && !SecureService.isServiceRunning) {
            Intent service = new Intent(getApplicationContext(), SecureService.class);
            startService(service);
        }

        Log.e("Current Time", "" + ConvertDate.getCurrentTime());


        // Storage permission is requested here, but location permission is only requested from
        // isGPS. setLocationListner registers nothing unless fine location was already granted, so
        // on a first launch no updates flow until the activity is created again.
        checkPermission();
        setLocationListner();

        // The automatic download runs only when the session flag returns true and the connection
        // detector reports internet; the Refresh tile can start it at any time.
        if (MySession.getIsDataDownload(getApplicationContext())) {
            if (cn.isConnectingToInternet()) {
                callDataDownload();
            }
        }
    }

    /**
     * Any earlier task is cancelled with interruption before a new one starts, so two downloads
     * never write to the session at once from this screen. isCancelled is also false for a
     * finished task; cancel on a finished task simply returns false.
     */
    public void callDataDownload() {
        if (!dataDownloadAsync.isCancelled()) {
            dataDownloadAsync.cancel(true);
        }
        dataDownloadAsync = new DataDownloadAsync();
        MyAsync.callAsync(dataDownloadAsync);
    }

    /**
     * Returns true when running below Android M, when write storage is already granted, or when
     * the check throws. Otherwise it asks for write, read and document permissions with request
     * code 7 and returns false, and the answer arrives asynchronously.
     */
    public boolean checkPermission() {
        boolean isgranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS},
                            7);
                } else {
                    isgranted = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                isgranted = true;
            }

        } else {
            isgranted = true;
        }
        return isgranted;
    }

    /**
     * Returns true only when location permission is held and the GPS provider is enabled. If
     * permission is missing it is requested and false is returned at once, so the user must tap
     * again after granting; an exception during the check is treated as granted.
     */
    public boolean isGPS() {
        LocationManager service = null;
        boolean enabled = false;

        boolean isgrand = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            7);
                } else {
                    isgrand = true;
                }
            } else {
                isgrand = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            isgrand = true;
        }
        if (isgrand) {
            service = (LocationManager) getSystemService(LOCATION_SERVICE);
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                // The dialog only informs the user; the method still returns false, so the calling
                // tile does not open.
                gpsDialog();
            }
        }
        return enabled;
    }

    /**
     * Shows the GPS notice with a transparent window background, dismissable by touching outside,
     * with the soft keyboard kept hidden.
     */
    public void gpsDialog() {
        GPSDialog cdd = new GPSDialog(Home.this);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cdd.setCanceledOnTouchOutside(true);
        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cdd.show();
    }

    /**
     * Themed notice asking the user to turn on GPS; its OK button just dismisses it.
     */
    public class GPSDialog extends Dialog {

        public Context c;
        RelativeLayout layOk;

        public GPSDialog(Activity a) {
            super(a, R.style.MYDIALOG_Orange);
            this.c = a;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gps_intro_dialog);

            layOk = (RelativeLayout) findViewById(R.id.layOk);

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

    }

    /**
     * Scans every running service (Integer.MAX_VALUE as the limit) and matches on SecureService's
     * fully qualified class name.
     */
    private boolean isMyServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SecureService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /******************************
     * LOCATION
     ***************************/

    protected LocationManager locationManager;
    /**
     * Fused location client and request, built in setLocationListner and startLocationUpdates and
     * torn down in removeLocationListner.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Both location sources end here. The first fix is always stored; after that a new fix
     * replaces the stored one only when CheckLocation.isBetterLocation prefers it over the current
     * OfflineStore.mLocation, which is shared static state read by other screens.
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
     * Platform listener registered on the GPS provider; only location changes are acted on, and
     * status and provider changes are ignored.
     */
    private final android.location.LocationListener networkLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;

            }

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * locationManager is assigned before the permission check so removeLocationListner always has
     * a manager. With fine location granted, the fused client starts connecting (onConnected then
     * asks for updates) and the GPS provider listener is registered directly.
     */
    public void setLocationListner() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();

            // 30000 ms gives a fix at most about every 30 seconds; a minimum distance of 0 means
            // updates arrive even when the device has not moved.
            int updateTIme = 30000;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    updateTIme, 0, networkLocationListener);
        }
    }

    /**
     * Fused updates are removed only from a connected client; a client still connecting is
     * disconnected all the same, so it never registers updates later. Any exception is logged and
     * ignored so that onDestroy finishes.
     */
    public void removeLocationListner() {

        try {
            int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                // Mirrors the registration condition in setLocationListner, which registered the
                // platform listener only when fine location was granted.
                locationManager.removeUpdates(networkLocationListener);
            }
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once connect() succeeds. The last known fused location is only logged here; updates
     * are then requested so later fixes reach onLocationChanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            Location mCurrentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                Log.d("DEBUG", "current location: " + mCurrentLocation.toString());
                new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            startLocationUpdates();
        }
    }

    /**
     * High-accuracy fused updates with a normal and fastest interval both set to 30 seconds, so
     * the fused client delivers no more than one fix every 30 seconds to this activity.
     */
    protected void startLocationUpdates() {
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            int updateTIme = 30000;
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(updateTIme)
                    .setFastestInterval(updateTIme);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Only logs the cause of the suspension; this method does not reconnect the client or request
     * updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (i == CAUSE_SERVICE_DISCONNECTED) {
            Log.e("GPS Suspended", "Disconnected. Please re-connect.");
        } else if (i == CAUSE_NETWORK_LOST) {
            Log.e("GPS Suspended", "Network lost. Please re-connect.");
        }
    }

    /**
     * Fused updates join the platform ones in onMyLocationChanged, so both sources compete for the
     * same stored fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        onMyLocationChanged(location);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Cancelling the download stops its callbacks from touching this activity after it is gone,
     * and removing the listeners stops location callbacks into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataDownloadAsync.isCancelled()) {
            dataDownloadAsync.cancel(true);
        }
        removeLocationListner();
    }

    /**
     * Downloads the user's data in a fixed order of independent blocks, each with its own try, so
     * a failing request or bad reply skips only that block. Every reply is stored only when it
     * contains an expected key, so an error or empty reply does not overwrite the stored value.
     */
    private class DataDownloadAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user; it closes in onPostExecute on completion
            // or in onCancelled after cancel.
            pd = new ProgressDialog(Home.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Nothing is fetched, and the download flag is not set, when the stored UID is empty,
            // the text "null" or "0".
            String strUID = com.fenmemex.utils.MySession.getUID(getApplicationContext());
            if (!strUID.equals("") && !strUID.equals("null") && !strUID.equals("0")) {

                try {
                    List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", strUID));
                    M.add(OB.SetData("Year", "" + ConvertDate.getCurrentYear()));
                    // Prepending "" turns a null reply into the text "null", so contains never
                    // throws; the full-view reply is saved only when it mentions "Date".
                    String CalendarEvents = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetFullView");
                    if (CalendarEvents.contains("Date")) {
                        com.fenmemex.utils.MySession.setCalendarEvents(getApplicationContext(), CalendarEvents);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {

                    ArrayList<HashMap<String, String>> allEventsArray = new ArrayList<HashMap<String, String>>();
                    List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", strUID));
                    M.add(OB.SetData("Year", "" + ConvertDate.getCurrentYear()));
                    Log.e("Events ALl Para", "-" + M.toString());

                    // Year-view events for the current year, parsed row by row into maps that
                    // OfflineStore.addEventsALL stores.
                    String EventsResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetYearView");
                    Log.e("Events ALl Result", "-" + EventsResult);

                    try {
                        JSONObject jsonObject = new JSONObject(EventsResult);
                        if (jsonObject != null) {
                            if (jsonObject.has("ECOUNT")) {
                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("UID", jsonobjData.getString("UID"));

                                    // CompanyName is optional and defaults to an empty string;
                                    // every other key is required, and a missing one throws to the
                                    // catch below, which stops parsing and keeps only the rows
                                    // read before it.
                                    try {
                                        map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                    } catch (JSONException jsonEx) {
                                        map.put("CompanyName", "");
                                    }

                                    map.put("ClientId", jsonobjData.getString("ClientId"));
                                    map.put("ContactPersonName", jsonobjData.getString("ContactPersonName"));
                                    map.put("PurposeId", jsonobjData.getString("PurposeId"));
                                    map.put("Purpose", jsonobjData.getString("Purpose"));
                                    map.put("Date", jsonobjData.getString("Date"));
                                    map.put("CalanderId", jsonobjData.getString("CalanderId"));
                                    map.put("IsHoliday", jsonobjData.getString("IsHoliday"));
                                    map.put("IsOfficeWork", jsonobjData.getString("IsOfficeWork"));
                                    map.put("IsTour", jsonobjData.getString("IsTour"));
                                    map.put("IsPlaning", jsonobjData.getString("IsPlaning"));

                                    map.put("DistrictName", jsonobjData.getString("DistrictName"));
                                    map.put("DistrictId", jsonobjData.getString("DistrictId"));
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
                                    // TimeStamp is always stored empty for downloaded rows.
                                    map.put("TimeStamp", "");

                                    allEventsArray.add(map);

                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("Error", "" + ex.toString());
                    }

                    Log.e("All Events Array", "" + allEventsArray.size());


                    // Nothing is stored when no rows parsed, so a failed reply does not replace
                    // stored events with an empty list.
                    if (allEventsArray.size() > 0) {
                        OfflineStore.addEventsALL(getApplicationContext(), allEventsArray);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {

                    // Clients are fetched in pages of 100, numbered from 1, for at most 200 pages,
                    // which caps the list at 20000 clients. For example, 250 clients come back as
                    // pages 1, 2 and 3 holding 100, 100 and 50, and page 4 ends the loop.
                    ArrayList<HashMap<String, String>> ClientListArray = new ArrayList<HashMap<String, String>>();
                    int m = 0;
                    for (int j = 0; j < 200; j++) {
                        m++;
                        List<String> MC = new ArrayList<>();
                        MC.add(OB.SetData("UID", com.fenmemex.utils.MySession.getUID(getApplicationContext())));
                        MC.add(OB.SetData("PageNumber", m + ""));
                        MC.add(OB.SetData("PageSize", "100"));
                        Log.e("ClientPag Para", "-" + MC.toString());
                        String ClientResult = "" + GetDataFromSVC.GetData("ED", MC.toString(), "storeA_GetNewClientList");
                        Log.e("ClientPage " + m, "-" + ClientResult);
                        // A page whose raw reply lacks "ClientId" is taken as past the end and
                        // stops paging.
                        if (!ClientResult.contains("ClientId")) {
                            break;
                        } else {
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

                            } catch (JSONException jex) {
                                jex.printStackTrace();
                            }
                        }
                    }

                    Log.e("Client Size", "-" + ClientListArray.size());

                    // Clients are saved only when at least one row was collected, so an empty or
                    // failed download leaves the stored client list in place.
                    if (ClientListArray.size() > 0) {
                        MySession.addClientsArray(getApplicationContext(), ClientListArray);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Lookup lists follow, each fetched in its own try and saved only when its reply
                // contains that list's marker key: permitted states, purposes, statuses,
                // districts, states, objectives, client types and branches.
                try {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", com.fenmemex.utils.MySession.getUID(getApplicationContext())));
                    String PermittedStateResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetPermittedStateList");
                    Log.e("PermittedStateResult", "-" + PermittedStateResult);

                    if (PermittedStateResult.contains("StateId")) {
                        com.fenmemex.utils.MySession.setPermittedState(getApplicationContext(), PermittedStateResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String PurposeList = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetPurposeList");

                    if (PurposeList.contains("PurposeId")) {
                        com.fenmemex.utils.MySession.setPurposeList(getApplicationContext(), PurposeList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String StatusList = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetStatusList");
                    if (StatusList.contains("StatusId")) {
                        com.fenmemex.utils.MySession.setStatusList(getApplicationContext(), StatusList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    List<String> M = new ArrayList<String>();
                    M.add(OB.SetData("UID", com.fenmemex.utils.MySession.getUID(getApplicationContext())));
                    String DistrictResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetDistrict");
                    Log.e("DistrictResult", "-" + DistrictResult);

                    if (DistrictResult.contains("DistrictId")) {
                        com.fenmemex.utils.MySession.setDistrictList(getApplicationContext(), DistrictResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String StateResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetStateList");
                    Log.e("StateResult", "-" + StateResult);

                    if (StateResult.contains("StateId")) {
                        com.fenmemex.utils.MySession.setStateList(getApplicationContext(), StateResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String ObecjectResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetObjectiveList");
                    Log.e("ObecjectResult", "-" + ObecjectResult);

                    if (ObecjectResult.contains("IsNumeric")) {
                        com.fenmemex.utils.MySession.setObjectResult(getApplicationContext(), ObecjectResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String ClientTypeListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetClientTypeList");
                    Log.e("ClientTypeListResult", "-" + ClientTypeListResult);
                    if (ClientTypeListResult.contains("ClientType")) {
                        com.fenmemex.utils.MySession.setClientTypeList(getApplicationContext(), ClientTypeListResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    String BranchListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetBranchList");
                    Log.e("BranchListResult", "-" + BranchListResult);
                    // Branch replies are recognised by the key name BranchList uses for branch
                    // ids.
                    if (BranchListResult.contains(BranchList.Key_BranchId)) {
                        com.fenmemex.utils.MySession.setBranchList(getApplicationContext(), BranchListResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The download flag is set after all blocks run, whether or not any of them
                // succeeded, but only for a valid UID.
                MySession.setisDataDownload(getApplicationContext(), "1");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Runs only when the task was not cancelled; the dialog was always created in
            // onPreExecute before the background work started.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // A task cancelled before it ran has no dialog.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

    }

}
