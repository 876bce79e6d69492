package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

/** The branch picker. Nothing in the app starts it, so it is started directly, as a caller would start it for a result. */
@RunWith(RobolectricTestRunner.class)
public class BranchListTest {

    Application app;

    @Before
    public void signedIn() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        MySession.setUID(app, "101");
        MySession.setUser(app, "Ravi Mehta", "9876543210", "", "");
    }

    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtBranchName)).getText().toString();
    }

    @Test
    public void listsTheBranchesKeepsThemForOfflineAndHandsBackThePickedOne() throws Exception {
        JSONArray served = new JSONObject(GetDataFromSVC.GetData("ED", "", "storeA_GetBranchList")).getJSONArray("ECOUNT");

        BranchList online = Robolectric.buildActivity(BranchList.class, new Intent(app, BranchList.class)).setup().get();
        ListView list = online.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == served.length());
        for (int i = 0; i < served.length(); i++) {
            assertEquals(served.getJSONObject(i).getString("BranchName"), name(list, i));
        }

        // Offline, the list kept from the last download is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BranchList offline = Robolectric.buildActivity(BranchList.class, new Intent(app, BranchList.class)).setup().get();
        ListView kept = offline.findViewById(R.id.listView);
        StandIn.waitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == served.length());

        kept.performItemClick(kept.getAdapter().getView(1, null, kept), 1, 1);
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        Intent picked = shadowOf(offline).getResultIntent();
        JSONObject branch = served.getJSONObject(1);
        assertEquals(branch.getString("BranchId"), picked.getStringExtra("BID"));
        assertEquals(branch.getString("BranchName"), picked.getStringExtra("BNM"));
        assertEquals(branch.getString("BranchCode"), picked.getStringExtra("BCD"));
        assertEquals(branch.getString("ZoneId"), picked.getStringExtra("ZID"));
    }
}
