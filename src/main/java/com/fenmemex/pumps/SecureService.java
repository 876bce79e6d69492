package com.fenmemex.pumps;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Background location recorder. While the session is active, every GPSInterval minutes it stores
 * the best known fix (OfflineStore.mLocation) in DBClass's GPS table and, when a connection is up,
 * sends the stored rows with storeA_SaveGPS, deleting each row the server accepted. When destroyed
 * it asks RestoreServiceReciever to start it again.
 */
public class SecureService extends Service {

    public static boolean isServiceRunning = false;

    Handler handler;
    DBClass dbClass;
    ConnectionDetector cn;
    SaveGPSAsync saveGPSAsync;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        // One DBClass for the service's life; it is closed only in onDestroy.
        dbClass = new DBClass(getApplicationContext(), DBClass.D_Name, null, DBClass.Version);
        cn = new ConnectionDetector(getApplicationContext());
        saveGPSAsync = new SaveGPSAsync();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(recordGPS, getInterval());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceRunning = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(recordGPS);
        if (!saveGPSAsync.isCancelled()) {
            saveGPSAsync.cancel(true);
        }
        dbClass.closeDB();
        isServiceRunning = false;
        sendBroadcast(new Intent(this, RestoreServiceReciever.class));
    }

    /**
     * The interval is read again on every pass, so a new GPSInterval takes effect at the next one.
     */
    private long getInterval() {
        return MySession.getGPSInterval(getApplicationContext()) * 60L * 1000L;
    }

    private final Runnable recordGPS = new Runnable() {
        @Override
        public void run() {
            if (MySession.getIsActive(getApplicationContext())) {
                addGPS();
                // A send still running is left to finish, so no row is sent twice.
                if (cn.isConnectingToInternet() && saveGPSAsync.getStatus() != AsyncTask.Status.RUNNING) {
                    saveGPSAsync = new SaveGPSAsync();
                    MyAsync.callAsync(saveGPSAsync);
                }
            }
            handler.postDelayed(this, getInterval());
        }
    };

    /**
     * Nothing is stored without a fix or a signed-in UID. AreaName is stored as "". LDateTime is
     * the time of the fix, in the format EventView uses for check-in.
     */
    private void addGPS() {
        Location mLocation = OfflineStore.mLocation;
        String strUID = MySession.getUID(getApplicationContext());
        if (mLocation == null || strUID.equals("") || strUID.equals("null") || strUID.equals("0")) {
            return;
        }
        try {
            dbClass.addGPS(strUID, "" + mLocation.getLatitude(), "" + mLocation.getLongitude(),
                    "" + mLocation.getAccuracy(), "",
                    EventView.getDate(mLocation.getTime(), "yyyy-MM-dd hh:mm:ss a"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SaveGPSAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The rows are read first, so deleting them does not disturb the cursor.
                ArrayList<HashMap<String, String>> GPSArray = new ArrayList<HashMap<String, String>>();
                Cursor cursor = dbClass.getGPS();
                String[] columns = {DBClass.C_ID, DBClass.C_UID, DBClass.C_Latitude, DBClass.C_Longitude,
                        DBClass.C_Accuracy, DBClass.C_AreaName, DBClass.C_Date};
                while (cursor.moveToNext()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (String column : columns) {
                        map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                    GPSArray.add(map);
                }
                cursor.close();

                for (HashMap<String, String> map : GPSArray) {
                    if (isCancelled())
                        return null;
                    List<String> M = new ArrayList<>();
                    M.add(OB.SetData("UID", map.get(DBClass.C_UID)));
                    M.add(OB.SetData("Latitude", map.get(DBClass.C_Latitude)));
                    M.add(OB.SetData("Longitude", map.get(DBClass.C_Longitude)));
                    M.add(OB.SetData("Accuracy", map.get(DBClass.C_Accuracy)));
                    M.add(OB.SetData("AreaName", map.get(DBClass.C_AreaName)));
                    M.add(OB.SetData("LDateTime", map.get(DBClass.C_Date)));
                    String Result = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SaveGPS");
                    Log.e("SaveGPS", "-" + Result);
                    if (Result.toLowerCase().contains("success")) {
                        dbClass.deleteGPS(map.get(DBClass.C_ID));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
