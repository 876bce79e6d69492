/*
 * Shows a screen that makes sure location permission is granted and the GPS provider is on, then
 * closes itself. isGPS drives each step. It runs on create, again after the permission answer, and
 * again on return from the location settings screen. It finishes the activity once both conditions
 * hold. The isAccept flag, shared by the dialog's listeners, decides whether closing the dialog
 * also closes the activity.
 */
package com.fenmemex.pumps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class Permission_Activity extends AppCompatActivity {
    boolean isAccept = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);

        isGPS();
    }

    /**
     * On API 23 and up without fine location, requests both location permissions with code 7 and
     * returns false; the answer arrives in onRequestPermissionsResult. In every other case it
     * checks the GPS provider, opens the dialog when it is off and finishes when it is on. The
     * return value is the GPS state, or false when it was not checked.
     */
    public boolean isGPS() {
        boolean canCheckGps = false;
        boolean gps_enabled = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    String[] ary = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    requestPermissions(ary, 7);
                } else {
                    canCheckGps = true;
                }
            } else {
                canCheckGps = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            canCheckGps = true;
        }

        if (canCheckGps) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled == false) {
                gpsDialog();
            }
        }
        if (canCheckGps && gps_enabled) {
            finish();
        }
        return gps_enabled;
    }

    /**
     * Checks the provider again on its own, so a call made after GPS was turned on shows nothing.
     */
    public void gpsDialog() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            isAccept = false;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isAccept) {
                                finish();
                            }
                        }
                    }).setMessage("GPS is disable. Do you want to enable?")
                    .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            isAccept = true;
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 5 opens the system location settings. onActivityResult
                            // ignores the code and result and simply runs isGPS again.
                            startActivityForResult(myIntent, 5);
                        }
                    }).setNegativeButton("Don't do it", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            isAccept = false;
                            dialog.dismiss();
                            finish();
                        }
                    });
            dialogBuilder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant goes on to the GPS check, as on return from the settings screen. A refusal
        // closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isGPS();
        } else {
            finish();
        }
    }
}
