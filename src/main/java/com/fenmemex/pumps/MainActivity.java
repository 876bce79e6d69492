/*
 * Signs a user in by mobile number with a one-time code and then opens Home. If a UID is already
 * stored, onCreate goes straight to Home. Otherwise the login click runs SignInAsync, which looks
 * up the number on the service, stores state and role data, loads startup settings and asks a URL
 * to send an SMS holding a four-digit code. The verify screen then starts SMSAsync, which keeps
 * rescanning the SMS inbox until that exact message appears, and fills it into the code field. The
 * field's watcher saves the UID and user only when the typed code matches. onCreate also registers
 * a GPS listener that publishes fixes to OfflineStore.mLocation.
 */
package com.fenmemex.pumps;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmemex.utils.CheckLocation;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.GetDataFromUrl;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.fenmemex.utils.URLString;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    LinearLayout layLogin, layMobile, layVerify;
    AppCompatEditText edMobileNumber, edVerifyCode;


    protected LocationManager locationManager;
    Location mLocation;

    SignInAsync signInAsync;
    SMSAsync smsAsync;
    /**
     * The code is appended once in onCreate, so the text sent by SignInAsync and the text SMSAsync
     * searches for are identical.
     */
    String mSMS = "One Time Password (OTP) for Example Tour Manager : ";

    String strCode = "";
    String strMobileLogin = "";
    /**
     * Set by SignInAsync from the sign-in reply, but written to the session only after the code is
     * verified.
     */
    String strUID = "";

    String SalesmanName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SetStatusBar
                .set(this, R.color.colorPrimaryDark);

        signInAsync = new SignInAsync();
        smsAsync = new SMSAsync();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A UID of "", "null" or "0" counts as not signed in. Any other value skips the login
        // screens entirely.
        if (!MySession.getUID(getApplicationContext()).equals("") && !MySession.getUID(getApplicationContext()).equals("null") && !MySession.getUID(getApplicationContext()).equals("0")) {
            gotoHome();
        } else {
            layMobile = (LinearLayout) findViewById(R.id.layMobile);
            layVerify = (LinearLayout) findViewById(R.id.layVerify);
            layMobile.setVisibility(View.VISIBLE);
            layVerify.setVisibility(View.GONE);

            layLogin = (LinearLayout) findViewById(R.id.layLogin);
            edMobileNumber = (AppCompatEditText) findViewById(R.id.edMobileNumber);
            edVerifyCode = (AppCompatEditText) findViewById(R.id.edVerifyCode);

            layVerify = (LinearLayout) findViewById(R.id.layVerify);

            // The code is fixed for the life of this activity, so retries of sign-in send the same
            // code.
            strCode = getCode();
            mSMS = mSMS + strCode;

            layLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edMobileNumber.getText().toString().equals("")) {
                        // Only the length is checked, so any text of ten or more characters is
                        // accepted as a number.
                        if (edMobileNumber.getText().toString().length() >= 10) {
                            strMobileLogin = edMobileNumber.getText().toString();

                            callSiginIn();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Valid Mobile Number", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Mobile Number", 1);
                    }
                }
            });


            edVerifyCode.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // A four-digit code must match exactly. Text longer than four characters can
                    // never equal strCode, so extra typing stops the match.
                    if (edVerifyCode.getText().toString().length() >= 4) {
                        if(edVerifyCode.getText().toString().equals(strCode)) {
                            // This is the only place the UID reaches the session; SignInAsync
                            // keeps it in strUID until the code matches.
                            MySession.setUID(getApplicationContext(), strUID);
                            MySession.setUser(getApplicationContext(), SalesmanName, strMobileLogin, "", "");
                            gotoHome();
                        }
                    }
                }
            });

        }

        // These two calls run on both branches, including just after gotoHome has called finish.
        checkPermission();

        setLocationListner();

    }

    /**
     * An AsyncTask instance can execute only once, so each sign-in needs a new task. The previous
     * one is cancelled first so two requests do not overlap.
     */
    public void callSiginIn() {

        if (!signInAsync.isCancelled()) {
            signInAsync.cancel(true);
        }

        signInAsync = new SignInAsync();
        MyAsync.callAsync(signInAsync);
    }

    public void callSMS() {

        // cancel on a task that has already finished has no effect, so this is harmless when the
        // previous scan is done.
        if (!smsAsync.isCancelled()) {
            smsAsync.cancel(true);
        }

        // Each poll of the inbox is a fresh task, because SMSAsync restarts itself through this
        // method.
        smsAsync = new SMSAsync();
        MyAsync.callAsync(smsAsync);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // A cancelled task gets no onPostExecute, so cancelling here also stops the SMSAsync
            // polling loop from starting another scan.
            if (!smsAsync.isCancelled()) {
                smsAsync.cancel(true);
            }

            if(!signInAsync.isCancelled()) {
                signInAsync.cancel(true);
            }

            locationManager.removeUpdates(networkLocationListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public boolean checkPermission() {
        boolean isPermission = false;
        // Runtime permissions are only needed from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The four permissions, including READ_SMS needed by SMSAsync, are requested only
                // when write-storage access is missing.
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.READ_SMS},
                            7);
                } else {
                    isPermission = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // An exception is treated as granted, so the method returns false only when a
                // request was just issued.
                isPermission = true;
            }

        } else {
            isPermission = true;
        }

        return isPermission;
    }


    /**
     * Shuffles the ten digits and takes the first four, giving four distinct digits that may start
     * with 0, such as "0583". That allows 10·9·8·7 = 5040 possible codes.
     */
    public String getCode() {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers, new SecureRandom());
        String Code = "";
        for (int i = 0; i < 4; i++) {
            Code = Code + numbers.get(i).toString();
        }

        return Code;
    }


    /**
     * Polls the device SMS inbox for the exact OTP message. It re-launches itself through callSMS
     * until the message is found or the task is cancelled.
     */
    private class SMSAsync extends AsyncTask<Void, Void, Void> {

        boolean isSMS = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // onPreExecute runs on the UI thread, so this relaxes StrictMode for that thread,
                // not for the background worker.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

        }

        @Override
        protected Void doInBackground(Void... args) {

            try {
                Uri uri = Uri.parse("content://sms/inbox");
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                // Rows are walked in the resolver's default order. The loop stops at the first
                // body equal to mSMS, or as soon as the task is cancelled.
                int totalSMS = cursor.getCount();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < totalSMS; i++) {
                        if (!isCancelled()) {
                            String Body = "" + cursor.getString(cursor.getColumnIndex("body")).toString();
                            if (mSMS.equals(Body)) {
                                isSMS = true;
                                break;
                            } else {
                                cursor.moveToNext();
                            }
                        } else {
                            break;
                        }
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                Log.e("Error SMS", ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            if (isSMS) {
                // Setting the text fires the edVerifyCode watcher, which matches strCode and
                // completes the login.
                edVerifyCode.setText(strCode);
            } else {
                // The next scan starts immediately, with no delay between scans.
                callSMS();
            }
        }
    }


    /**
     * Runs the sign-in and startup service calls and the SMS send off the UI thread, behind a
     * progress dialog the user cannot dismiss.
     */
    private class SignInAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // strUID is cleared so a failed retry cannot reuse the UID from an earlier attempt.
            strUID = "";
        }

        @Override
        protected Void doInBackground(Void... args) {

            try {

                List<String> M = new ArrayList<>();
                M.add(OB.SetData("MobileNo", strMobileLogin));

                Log.e("Signin Para", "-" + M.toString());

                // The request body is the list's toString form, holding one entry built by
                // OB.SetData.
                Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_Signin");

                Log.e("Signin", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject != null) {
                        if (jsonObject.has("ECOUNT")) {

                            JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                            // If ECOUNT has several entries, the last one wins for strUID and
                            // SalesmanName. The state and role session values are rewritten on
                            // each pass.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                strUID = "" + jsonobjData.getString("UID");
                                SalesmanName = "" + jsonobjData.getString("SalesmanName");

                                String RoleTypeCode = "" + jsonobjData.getString("RoleTypeCode");
                                String StateId = "" + jsonobjData.getString("StateId");
                                String StateName = "" + jsonobjData.getString("StateName");

                                MySession.setStateId(getApplicationContext(), StateId);
                                MySession.setStateName(getApplicationContext(), StateName);
                                MySession.setRoleTypeCode(getApplicationContext(), RoleTypeCode);
                            }
                        }
                    }
                } catch (Exception e) {
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Uses the same validity rule as the stored-UID check in onCreate. An invalid UID
            // skips both the startup call and the SMS.
            if (!strUID.equals("") && !strUID.equals("null") && !strUID.equals("0")) {


                try {
                    List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", strUID));

                    Log.e("Startup Para", "-" + M.toString());

                    String StartUpResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_Startup");

                    Log.e("Startup Result", "-" + StartUpResult);

                    try {
                        JSONObject jsonObject = new JSONObject(StartUpResult);
                        if (jsonObject != null) {
                            if (jsonObject.has("ECOUNT")) {

                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                    // Stores the values exactly as returned, as strings.
                                    MySession.setIsActive(getApplicationContext(), jsonobjData.getString("IsActive"));
                                    MySession.setGPSInterval(getApplicationContext(), jsonobjData.getString("GPSInterval"));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // The SMS is sent even if the startup call failed. Its result is only logged.
                String strSendSMS = GetDataFromUrl.GetData(URLString.getSMSUrl(strMobileLogin, mSMS));
                Log.e("SMS Result", "-" + strSendSMS);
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
            // This runs on every completion, so the dialog is closed whether or not sign-in
            // succeeded.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (!strUID.equals("") && !strUID.equals("null") && !strUID.equals("0")) {
                layMobile.setVisibility(View.GONE);
                layVerify.setVisibility(View.VISIBLE);

                edVerifyCode.requestFocus();
                // Switches to the code screen and starts inbox polling, which continues until the
                // code is found or the activity is destroyed.
                callSMS();

            } else {

                // The check is case-insensitive on the raw sign-in reply. Any other failure,
                // including a network error, shows the generic message.
                if (Result.toLowerCase().contains("invalid")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Valid Mobile Number", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again", 1);
                }
            }
        }
    }


    /**
     * Registered for the GPS provider in setLocationListner. Status changes are only logged, and
     * each fix is handed to onMyLocationChanged.
     */
    private final LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.e("Location Provider", "Network location out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.e("Location Provider",
                            "Network location temporarily unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.e("Location Provider", "Network location available again");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            onMyLocationChanged(location);

        }
    };


    /**
     * Publishes the fix to the static OfflineStore.mLocation, which other classes can read. When
     * mLocation is set, a new fix replaces it only if CheckLocation.isBetterLocation accepts it.
     */
    public void onMyLocationChanged(Location location) {
        if (mLocation == null) {
            OfflineStore.mLocation = location;
        } else {
            if (CheckLocation.isBetterLocation(location, mLocation)) {
                OfflineStore.mLocation = location;
            }
        }
    }

    public void setLocationListner() {

        // Evaluates to 30000 ms, so updates come at most about every 30 seconds, with a minimum
        // distance of 0.
        int updateTIme = Integer.parseInt("3" + "0000");

        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        // Without ACCESS_FINE_LOCATION already granted, nothing is registered and no fixes arrive.
        // This method never requests that permission.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, updateTIme, 0,
                    networkLocationListener);
        }

    }

    public void gotoHome() {
        MyIntent.Goto(this, Home.class);
        // finish removes the login screen from the back stack, so Back from Home does not return
        // here.
        finish();
    }
}
