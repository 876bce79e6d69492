/*
 * Robolectric tests that start BranchList and Permission_Activity directly by intent, with a user
 * already signed in through MySession before each test. The branch test fetches the expected rows
 * itself with the same GetDataFromSVC operation the screen uses. It then compares the rows on
 * screen, cuts the network to check the copy kept from that download, and reads the result a row
 * tap sets. The permission test feeds answers straight into onRequestPermissionsResult, then
 * follows the GPS prompt and the settings round trip.
 */
package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MySession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens that nothing in the app starts, started directly: the branch picker, as a caller would start it for a
 * result, and the location permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchListTest {

    Application app;

    @Before
    public void signedIn() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The session is written into the Application, so every activity built later in the test
        // reads this user; the two empty strings fill the last two user fields.
        MySession.setUID(app, "101");
        MySession.setUser(app, "Ravi Mehta", "9876543210", "", "");
    }

    /**
     * Builds row i afresh from the adapter, with no convertView, so the name can be read whether
     * or not the ListView has laid that row out.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtBranchName)).getText().toString();
    }

    @Test
    public void listsTheBranchesKeepsThemForOfflineAndHandsBackThePickedOne() throws Exception {
        // The expected rows come from the same operation the screen calls, sent with an empty
        // parameter string; their order in ECOUNT is the order the screen must show.
        JSONArray served = new JSONObject(GetDataFromSVC.GetData("ED", "", "storeA_GetBranchList")).getJSONArray("ECOUNT");

        BranchList online = Robolectric.buildActivity(BranchList.class, new Intent(app, BranchList.class)).setup().get();
        ListView list = online.findViewById(R.id.listView);
        // The adapter appears only after the download, so the wait checks both that it is set and
        // that it holds every served row; matching counts also keeps the index loop below in
        // range.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == served.length());
        for (int i = 0; i < served.length(); i++) {
            assertEquals(served.getJSONObject(i).getString("BranchName"), name(list, i));
        }

        // Offline, the list kept from the last download is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the count must still match the served list, so the rows shown
        // here are the ones the first instance kept.
        BranchList offline = Robolectric.buildActivity(BranchList.class, new Intent(app, BranchList.class)).setup().get();
        ListView kept = offline.findViewById(R.id.listView);
        StandIn.waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == served.length());

        // Taps the second row (index 1), passing 1 as both the position and the id.
        kept.performItemClick(kept.getAdapter().getView(1, null, kept), 1, 1);
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        Intent picked = shadowOf(offline).getResultIntent();
        JSONObject branch = served.getJSONObject(1);
        // The picked branch comes back under the extras BID, BNM, BCD and ZID, checked field by
        // field against served row 1.
        assertEquals(branch.getString("BranchId"), picked.getStringExtra("BID"));
        assertEquals(branch.getString("BranchName"), picked.getStringExtra("BNM"));
        assertEquals(branch.getString("BranchCode"), picked.getStringExtra("BCD"));
        assertEquals(branch.getString("ZoneId"), picked.getStringExtra("ZID"));
    }

    @Test
    public void permissionScreenGoesOnAfterTheAnswerAndClosesWhenGpsIsLeftOff() {
        // The answer arrays below line up with this order, and request code 7 is used for every
        // answer.
        String[] asked = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // GPS is reported off, so a granted answer reaches the GPS prompt instead of going
        // straight on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Permission_Activity declined = Robolectric.buildActivity(Permission_Activity.class).setup().get();
        // Denying both permissions closes the screen at once, with no prompt shown.
        declined.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(declined.isFinishing());

        // Granted with GPS off: the GPS prompt; Enable opens the settings, and back from them with GPS still off,
        // leaving the prompt with Back closes the screen.
        Permission_Activity granted = Robolectric.buildActivity(Permission_Activity.class).setup().get();
        // Granting in the shadow application too makes any permission check the screen does after
        // the answer agree with the answer array.
        shadowOf(app).grantPermissions(asked);
        granted.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the Enable click; the screen must still be open while the
        // settings screen is away.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(granted.isFinishing());
        // Coming back from location settings with RESULT_CANCELED and GPS still off; cancelling
        // the latest dialog then stands for pressing Back on the prompt.
        shadowOf(granted).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(granted.isFinishing());
    }
}
