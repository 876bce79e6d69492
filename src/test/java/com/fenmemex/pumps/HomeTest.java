/*
 * Drives Home under Robolectric as the signed-in user 101, always entering through MainActivity so
 * that Home receives the intent the launcher itself starts. The tests check that the tiles
 * navigate and are gated on location, and that Refresh (or a first visit) fills the MySession
 * caches with exactly the text the service returns for the same operations. They also check that a
 * failed download leaves those caches untouched, and that SecureService uploads and clears a
 * stored GPS row and is started again when destroyed. Expected values are read back from the
 * service through call() rather than hard-coded.
 */
package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.fenmemex.Report.Data_Home;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Home as the signed-in salesman (user 101) reaches it: its tiles, the download of the cached lists, the tracking service. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    Application app;
    /**
     * The shadow of this service feeds simulated fixes to listeners and switches the GPS provider
     * off in one test.
     */
    LocationManager locationManager;

    @Before
    public void signedIn() {
        // Session values that tests set later, such as the download flag, are written through this
        // Application.
        app = StandIn.signedIn();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The launcher sends a signed-in user to Home; Home is started with that intent. */
    private Home openHome() {
        // setup() runs create, start and resume, so the launcher's routing has already run when
        // the next intent is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = StandIn.next(main);
        // Fails here, before Home is built, if the launcher sends the user anywhere else.
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    /** Waits for the download's progress dialog (the latest dialog) to close. */
    private void waitForDownload() {
        // Read once, before waiting: the lambda polls the dialog that was showing when the
        // download began. A download must have started, or the latest dialog may be null and the
        // poll would throw.
        Dialog progress = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> !progress.isShowing());
    }

    /**
     * params are name/value pairs: call("X", "UID", "101") sends one OB.SetData("UID", "101")
     * entry. An odd count throws at params[i + 1].
     */
    private static String call(String operation, String... params) {
        List<String> ob = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            ob.add(OB.SetData(params[i], params[i + 1]));
        }
        // With no parameters an empty string is sent, not the "[]" that an empty list prints;
        // otherwise List.toString joins the entries as "[a, b]".
        return GetDataFromSVC.GetData("ED", params.length == 0 ? "" : ob.toString(), operation);
    }

    @Test
    public void tilesOpenTheirScreens() {
        Home home = openHome();
        assertEquals("Ravi Mehta", ((TextView) home.findViewById(R.id.txtWellComeName)).getText().toString());
        // No download flag is set, so this first visit downloads; waiting here keeps that dialog
        // and its work out of the clicks below.
        waitForDownload();

        // tiles and screens are parallel arrays: tiles[i] must open screens[i].
        int[] tiles = {R.id.layMonthlyTourPlan, R.id.layTourSchedule, R.id.layDailyPlan, R.id.layDailyReport, R.id.layData};
        Class<?>[] screens = {MonthlyTourPlan.class, CalendarView.class, DailyPlan.class, DailyReport.class, Data_Home.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), StandIn.nextScreen(home));
        }

        // The Clients tile is checked on its own because it also passes the extra ISCD, expected
        // to be "1".
        home.findViewById(R.id.layClient).performClick();
        Intent clients = shadowOf(home).getNextStartedActivity();
        assertEquals(Clients_List.class.getName(), clients.getComponent().getClassName());
        assertEquals("1", clients.getExtras().getString("ISCD"));
    }

    @Test
    public void refreshFillsTheCachesFromTheService() throws Exception {
        // A returning user: the first download ran before, so Home downloads only on Refresh.
        MySession.setisDataDownload(app, "1");
        Home home = openHome();
        // No dialog at all proves that opening Home started no download.
        assertNull(ShadowDialog.getLatestDialog());
        // The clients cache is empty before Refresh, so anything found afterwards came from this
        // Refresh.
        assertTrue(MySession.getClientsArray(app).isEmpty());

        home.findViewById(R.id.layRefresh).performClick();
        waitForDownload();

        // Every page of user 101's clients (all states): more than one page of 100, each client once.
        int served = 0;
        // Sums the ECOUNT arrays of pages 1 and 2 at 100 per page; the size checks below pass only
        // if Home's cache holds exactly what these two pages serve.
        for (int page = 1; page <= 2; page++) {
            served += new JSONObject(call("storeA_GetNewClientList", "UID", "101", "PageNumber", "" + page, "PageSize", "100"))
                    .getJSONArray("ECOUNT").length();
        }
        // More than 100 means the data spans two pages, so Home must have asked for page 2 as
        // well.
        assertTrue(served > 100);
        // Both equalities are needed: a page stored twice makes the list longer than served, and a
        // repeated client makes the id set smaller.
        Set<String> ids = new HashSet<>();
        for (HashMap<String, String> client : MySession.getClientsArray(app)) {
            ids.add(client.get("ClientId"));
        }
        assertEquals(served, MySession.getClientsArray(app).size());
        assertEquals(served, ids.size());

        // Each cache must equal the raw response text of the same operation for user 101, so the
        // response is stored as it was received.
        assertEquals(call("storeA_GetPermittedStateList", "UID", "101"), MySession.getPermittedState(app));
        assertEquals(call("storeA_GetDistrict", "UID", "101"), MySession.getDistrictList(app));
        assertEquals(7, new JSONObject(MySession.getDistrictList(app)).getJSONArray("ECOUNT").length());
        assertEquals(call("storeA_GetPurposeList"), MySession.getPurposeList(app));
        assertEquals(call("storeA_GetStatusList"), MySession.getStatusList(app));
        assertEquals(call("storeA_GetStateList"), MySession.getStateList(app));
        assertEquals(call("storeA_GetObjectiveList"), MySession.getObjectResult(app));
        assertEquals(call("storeA_GetClientTypeList"), MySession.getClientTypeList(app));
        assertEquals(call("storeA_GetBranchList"), MySession.getBranchList(app));
        assertFalse(MySession.getIsDataDownload(app));
    }

    @Test
    public void serviceSendsTheGpsRowAndClearsIt() throws Exception {
        // A returning user, so no first-visit download runs alongside the service.
        MySession.setisDataDownload(app, "1");
        Home home = openHome();
        // Robolectric records the start instead of running it; the service is built below from
        // this very intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SecureService.class.getName(), service.getComponent().getClassName());

        // A GPS fix reaches Home's location listener.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.0225);
        fix.setLongitude(72.5714);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // The number of GPS rows the service held for user 101 before this run; the upload must
        // add exactly one.
        int before = new JSONObject(call("StandIn_GetGPS", "UID", "101")).getJSONArray("ECOUNT").length();
        // The service is created and then given one start command (flags 0, startId 1). Idling the
        // looper for 15 minutes lets one GPS interval pass.
        ServiceController<SecureService> controller = Robolectric.buildService(SecureService.class, service).create().startCommand(0, 1);
        // User 101's GPSInterval is 15 minutes.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);

        // Opens the app's database with its own name and version, to watch the local GPS table
        // that the service drains.
        DBClass db = new DBClass(app, DBClass.D_Name, null, DBClass.Version);
        // The service must delete the row once it has sent it; the cursor is closed on every poll.
        StandIn.waitFor(() -> {
            Cursor rows = db.getGPS();
            int left = rows.getCount();
            rows.close();
            return left == 0;
        });
        JSONArray sent = new JSONObject(call("StandIn_GetGPS", "UID", "101")).getJSONArray("ECOUNT");
        // Exactly one new row: a second send of the same fix would fail here.
        assertEquals(before + 1, sent.length());
        // Takes the last row as the newest one.
        JSONObject row = sent.getJSONObject(sent.length() - 1);
        assertEquals("23.0225", row.getString("Latitude"));
        assertEquals("72.5714", row.getString("Longitude"));
        // The fix had accuracy 8f; its text form is "8.0".
        assertEquals("8.0", row.getString("Accuracy"));

        // Destroyed, the service is started again through RestoreServiceReciever.
        controller.destroy();
        // Runs the queued work that follows destroy(), through which the service is started again.
        ShadowLooper.idleMainLooper();
        assertEquals(SecureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aNewerFixReplacesTheStoredOneACoarserOneDoesNot() {
        MySession.setisDataDownload(app, "1");
        // The launcher, finished on its way to Home, is gone.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Home is built from the intent the launcher started, and then the launcher is destroyed.
        Robolectric.buildActivity(Home.class, StandIn.next(main.get())).setup();
        main.destroy();
        // The field is static and outlives earlier tests; clearing it makes the first fix below
        // the stored one.
        OfflineStore.mLocation = null;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.0225);
        fix.setLongitude(72.5714);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // Forty seconds later, at the same spot, a fix good to 500 m only.
        Location coarse = new Location(fix);
        // 500 m is far coarser than the stored 8 m, and 40 s is too little age for the coarse fix
        // to replace it.
        coarse.setAccuracy(500f);
        coarse.setTime(fix.getTime() + 40000);
        // Both wall-clock time and elapsed realtime are moved forward, so the age is 40 s
        // whichever clock Home compares.
        coarse.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + TimeUnit.SECONDS.toNanos(40));
        shadowOf(locationManager).simulateLocation(coarse);
        ShadowLooper.idleMainLooper();
        // The 8 m fix is still the stored one.
        assertEquals(8f, OfflineStore.mLocation.getAccuracy(), 0f);

        // Three minutes after the first, at the same spot, a fix good to 20 m: the newer one is kept.
        Location later = new Location(fix);
        later.setAccuracy(20f);
        later.setTime(fix.getTime() + 180000);
        // This one is 180 s newer; somewhere between 40 s and 3 min of age, the time overrides the
        // poorer accuracy.
        later.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(3));
        shadowOf(locationManager).simulateLocation(later);
        ShadowLooper.idleMainLooper();
        // 20 m is kept although it is coarser than 8 m, because the stored fix is three minutes
        // old.
        assertEquals(20f, OfflineStore.mLocation.getAccuracy(), 0f);
    }

    @Test
    public void tilesWithoutGpsOrPermissionOpenNothing() {
        // First round: the GPS provider is off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MySession.setisDataDownload(app, "1");
        Home home = openHome();

        // The five gated tiles; the Clients tile is not gated.
        int[] gated = {R.id.layMonthlyTourPlan, R.id.layTourSchedule, R.id.layDailyPlan, R.id.layDailyReport, R.id.layData};
        for (int tile : gated) {
            home.findViewById(tile).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each click shows Home.GPSDialog instead of opening the tile's screen.
            assertTrue(dialog instanceof Home.GPSDialog && dialog.isShowing());
            // Ok closes the dialog, and still no screen opens.
            dialog.findViewById(R.id.layOk).performClick();
            assertFalse(dialog.isShowing());
            assertNull(StandIn.nextScreen(home));
        }

        // Second round: fine location is also denied, so each click must ask for
        // ACCESS_FINE_LOCATION and open nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (int tile : gated) {
            home.findViewById(tile).performClick();
            assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
            assertNull(StandIn.nextScreen(home));
        }
    }

    @Test
    public void failedDownloadKeepsTheEarlierCaches() throws Exception {
        // No download flag is set, so Home downloads on open; those caches are the earlier ones to
        // keep.
        Home home = openHome();
        waitForDownload();
        // The caches are snapshotted as strings, to be compared after the failed Refresh.
        String clients = MySession.getClientsArray(app).toString();
        String[] before = {MySession.getPermittedState(app), MySession.getDistrictList(app), MySession.getPurposeList(app),
                MySession.getStatusList(app), MySession.getStateList(app), MySession.getObjectResult(app),
                MySession.getClientTypeList(app), MySession.getBranchList(app)};
        assertTrue(MySession.getClientsArray(app).size() > 100);

        // The service is down: every call meets "503 Service Unavailable".
        String port = System.getProperty("http.proxyPort");
        // Counts the connections that the failing socket accepts.
        AtomicInteger calls = new AtomicInteger();
        // Port 0 picks a free port on loopback; the socket is closed when the try block ends.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Serves until the socket closes; accept() then throws and the thread returns.
                while (true) {
                    try (Socket s = down.accept(); OutputStream out = s.getOutputStream()) {
                        calls.incrementAndGet();
                        // Each connection gets an empty 503 response and is then closed.
                        out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                                .getBytes(StandardCharsets.ISO_8859_1));
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // The HTTP client already goes through a proxy (its port was read above); switching
            // only the port sends every service call to the failing socket.
            System.setProperty("http.proxyPort", "" + down.getLocalPort());
            home.findViewById(R.id.layRefresh).performClick();
            waitForDownload();
        } finally {
            // Restored in finally, even if the wait fails, so later tests reach the service again.
            System.setProperty("http.proxyPort", port);
        }
        // At least 11 requests reached the socket, so the Refresh really made its calls and
        // failed.
        assertTrue(calls.get() >= 11);

        assertEquals(clients, MySession.getClientsArray(app).toString());
        String[] after = {MySession.getPermittedState(app), MySession.getDistrictList(app), MySession.getPurposeList(app),
                MySession.getStatusList(app), MySession.getStateList(app), MySession.getObjectResult(app),
                MySession.getClientTypeList(app), MySession.getBranchList(app)};
        // The eight list caches are compared in the same order as they were snapshotted.
        assertEquals(Arrays.asList(before), Arrays.asList(after));
    }
}
