/*
 * Robolectric tests that sign a seed user in, open Home, tap the Data tile and walk into each
 * report screen while StandIn answers the service calls. Each expected figure is worked out again
 * from stubs/server/seed.json with BigDecimal sums and formatted with DF, then compared with the
 * screen's TextViews. open and next move between screens through the intents StandIn records, and
 * search types a query and waits for a new adapter. withClient, six, fy and sum turn seed rows
 * into the six standard figures.
 */
package com.fenmemex.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmemex.pumps.Home;
import com.fenmemex.pumps.R;
import com.fenmemex.pumps.StandIn;
import com.fenmemex.pumps.TempData;
import com.fenmemex.utils.ConvertDPPX;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The reports, reached from Home's Data tile: figures are checked against sums of the seed data.
 * A user's report month is the latest month of his figures, his year the April-March year holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Formats with at most two decimals and no trailing zeros: 12.50 becomes "12.5" and 3 becomes
     * "3".
     */
    static final DecimalFormat DF = new DecimalFormat("##.##");
    /**
     * Index i of SLABS and TOTALS belongs to slab i+1, matching "Slab(i+1)Name" and Amounts[i].
     */
    static final int[] SLABS = {R.id.txtS1, R.id.txtS2, R.id.txtS3, R.id.txtS4, R.id.txtS5, R.id.txtS6, R.id.txtS7};
    static final int[] TOTALS = {R.id.txtTS1, R.id.txtTS2, R.id.txtTS3, R.id.txtTS4, R.id.txtTS5, R.id.txtTS6, R.id.txtTS7};
    /**
     * Follows the order of the array six() returns, so FOOTER[i] is checked against six()[i].
     */
    static final int[] FOOTER = {R.id.txtTY_TGT, R.id.txtTY_ACT, R.id.txtTSM_TGT, R.id.txtTSM_ACT, R.id.txtTCM_TGT, R.id.txtTCM_ACT};
    static final int[] QUARTERS = {R.id.txtQ1, R.id.txtQ2, R.id.txtQ3, R.id.txtQ4};

    JSONObject seed;

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
        // Read fresh for each test, relative to the directory the tests run from.
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void myTargetShowsTheMonthAndYearFiguresAndBars() throws Exception {
        MyTarget screen = open(dataHome("101"), R.id.layMyTarget, MyTarget.class);
        // The first bar becoming visible is the signal that the figures have been filled in.
        StandIn.waitFor(() -> screen.findViewById(R.id.txtSBar1).getVisibility() == View.VISIBLE);

        // User 101's rows serve both as the source of the report month and as the rows summed, so
        // these are his overall figures.
        String[] f = six(figures("101"), figures("101"));
        int[] ids = {R.id.txtYLYTGT, R.id.txtNETSALESYTD, R.id.txtSTARGET, R.id.txtSACTUAL, R.id.txtCTARGET, R.id.txtCACTUAL};
        for (int i = 0; i < 6; i++) {
            // Each figure is shown with two spaces and "LACS" after it.
            assertEquals(f[i] + "  LACS", text(screen, ids[i]));
        }
        float st = Float.parseFloat(f[2]), ct = Float.parseFloat(f[4]), max = Math.max(st, ct);
        // For example, a month actual of 30 against a target of 40 shows "75%".
        assertEquals(DF.format(Float.parseFloat(f[3]) * 100 / st) + "%", text(screen, R.id.txtPerSales));
        assertEquals(DF.format(max), text(screen, R.id.txtStep5));
        // Each target bar is its target divided by the larger target, times 150 dp. Targets of 40
        // and 20 give 150 dp and 75 dp before conversion to pixels and rounding.
        assertEquals(Math.round(ConvertDPPX.convertDpToPixel(st / max * 150, screen)), screen.findViewById(R.id.laySBarTrans).getLayoutParams().height);
        assertEquals(Math.round(ConvertDPPX.convertDpToPixel(ct / max * 150, screen)), screen.findViewById(R.id.layCBarTrans).getLayoutParams().height);

        screen.findViewById(R.id.imgLeft).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myPartiesSearchTotalsAndThePartyYearReport() throws Exception {
        // The query has to match exactly one party, the one whose ClientId is "2".
        listAndYearReport(R.id.layMyParties, MyParties.class, PartyWise_Report.class, "ClientId", "irrigation 2", "2");
    }

    @Test
    public void myStateSearchTotalsAndTheBranchYearReport() throws Exception {
        listAndYearReport(R.id.layMyState, MyState.class, StateWise_Report.class, "BranchId", "surat", "2");
    }

    @Test
    public void myDistrictSearchTotalsAndTheDistrictYearReport() throws Exception {
        listAndYearReport(R.id.layMyDistrict, MyDistrict.class, DistrictWise_Report.class, "DistrictId", "vadodara", "13");
    }

    @Test
    public void partyOutstandingHeadingsTotalsAndSearch() throws Exception {
        outstanding(R.id.layPartyOut, Party_Outstanding_Wise.class, "ClientId", "rajkot");
    }

    @Test
    public void stateOutstandingHeadingsTotalsAndSearch() throws Exception {
        outstanding(R.id.layStateOut, State_Outstanding_Wise.class, "BranchId", "surat");
    }

    @Test
    public void districtOutstandingHeadingsTotalsAndSearch() throws Exception {
        outstanding(R.id.layDistrictOut, District_Outstanding_Wise.class, "DistrictId", "vadodara");
    }

    @Test
    public void searchMatchingNothingAndReplyWithNoRows() throws Exception {
        MyParties parties = open(dataHome("101"), R.id.layMyParties, MyParties.class);
        ListView list = parties.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        search(parties, "zzz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, parties.findViewById(R.id.layBottom).getVisibility());
        // The footer still shows the overall totals while the search shows no rows.
        assertEquals(six(figures("101"), figures("101"))[0], text(parties, R.id.txtTY_TGT));

        // User 102 has no outstanding amounts: no rows, no footer, the headings still come from the service.
        Party_Outstanding_Wise out = open(dataHome("102"), R.id.layPartyOut, Party_Outstanding_Wise.class);
        ListView rows = out.findViewById(R.id.listView);
        StandIn.waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.GONE, out.findViewById(R.id.layBottom).getVisibility());
        assertEquals(seed.getJSONArray("reportSlabs").getJSONObject(0).getString("Slab1Name"), text(out, R.id.txtS1));
    }

    @Test
    public void rowTappedWhileASearchRunsOpensTheRowShown() throws Exception {
        MyParties parties = open(dataHome("101"), R.id.layMyParties, MyParties.class);
        ListView list = parties.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // Built before the search so that it holds the party first shown at position 1.
        View row = list.getAdapter().getView(1, null, list);
        // The search the typing starts waits in a queue, so the list still shows every party.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        ((EditText) parties.findViewById(R.id.edSearch)).setText("irrigation 2");
        list.performItemClick(row, 1, 1);
        assertEquals(PartyWise_Report.class.getName(), StandIn.nextScreen(parties));
        String shown = ((TextView) row.findViewById(R.id.txtPartyName)).getText().toString();
        // The screen opened must be for the tapped row's party, whose TempData.mapParty name
        // starts the row's text.
        assertTrue(shown.startsWith(TempData.mapParty.get("CompanyName") + " - "));
    }

    @Test
    public void aCancelledSearchStillRunningAddsNothingToTheNewerOne() throws Exception {
        State_Outstanding_Wise screen = open(dataHome("101"), R.id.layStateOut, State_Outstanding_Wise.class);
        ListView list = screen.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        ListAdapter before = list.getAdapter();
        EditText edSearch = screen.findViewById(R.id.edSearch);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The user types again while the first search is at its first row.
        screen.TempDataArray = new ArrayList<HashMap<String, String>>(screen.TempDataArray) {
            // Makes the second search start only once, during the first search's first read of a
            // row.
            boolean typed;

            @Override
            public HashMap<String, String> get(int i) {
                if (!typed) {
                    typed = true;
                    edSearch.setText("surat");
                }
                return super.get(i);
            }
        };
        // This queues the first search; run() below starts it, and inside it the get override
        // queues the "surat" search.
        edSearch.setText("s");
        queued.remove(0).run();
        Thread.interrupted(); // cancel(true) interrupted the thread the first search ran on
        queued.remove(0).run();
        StandIn.waitFor(() -> list.getAdapter() != before);
        // Only the surat branch remains, so nothing from the cancelled "s" search was added.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void districtActualBarsReadOffTheTargetsAxis() throws Exception {
        MyDistrict districts = open(dataHome("102"), R.id.layMyDistrict, MyDistrict.class);
        ListView list = districts.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        search(districts, "nashik");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DistrictWise_Report report = next(districts, DistrictWise_Report.class);
        StandIn.waitFor(() -> report.findViewById(R.id.txtSBar1).getVisibility() == View.VISIBLE);

        // Nashik's collection target is below its sales target, which sets the axis.
        List<JSONObject> mine = figures("102"), nashik = new ArrayList<>();
        for (JSONObject r : mine) {
            // DistrictId "22" is Nashik in the seed.
            if (r.getString("DistrictId").equals("22")) {
                nashik.add(r);
            }
        }
        // The report month comes from all of user 102's rows, while the sums cover only Nashik's
        // rows.
        String[] f = six(mine, nashik);
        float max = Math.max(Float.parseFloat(f[2]), Float.parseFloat(f[4]));
        assertEquals(DF.format(max), text(report, R.id.txtStep5));
        // Actual bars use the same axis as the targets and are capped at 155 dp; an actual twice
        // the larger target would give 300 dp, shown as 155.
        assertEquals(Math.round(ConvertDPPX.convertDpToPixel(Math.min(Float.parseFloat(f[3]) / max * 150, 155), report)),
                report.findViewById(R.id.laySBar).getLayoutParams().height);
        assertEquals(Math.round(ConvertDPPX.convertDpToPixel(Math.min(Float.parseFloat(f[5]) / max * 150, 155), report)),
                report.findViewById(R.id.layCBar).getLayoutParams().height);
    }

    // ---- one list of parties, branches or districts and the year report of one of its rows ----

    private void listAndYearReport(int tile, Class<? extends Activity> listScreen, Class<? extends Activity> reportScreen,
                                   String field, String query, String id) throws Exception {
        Activity screen = open(dataHome("101"), tile, listScreen);
        ListView list = screen.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        List<JSONObject> mine = figures("101");
        // One row per distinct value of the grouping field.
        assertEquals(distinct(mine, field).size(), list.getAdapter().getCount());
        String[] total = six(mine, mine);
        for (int i = 0; i < 6; i++) {
            assertEquals(total[i], text(screen, FOOTER[i]));
        }

        search(screen, query);
        assertEquals(1, list.getAdapter().getCount());
        List<JSONObject> group = new ArrayList<>();
        // For parties the group takes every user's rows for that ClientId; for branches and
        // districts it takes only user 101's rows.
        for (JSONObject r : field.equals("ClientId") ? figures(null) : mine) {
            if (r.getString(field).equals(id)) {
                group.add(r);
            }
        }
        // The report month is still user 101's latest month, even though the rows summed are only
        // the group's.
        String[] own = six(mine, group);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(own[0], ((TextView) row.findViewById(R.id.txtY_TGT)).getText().toString());
        assertEquals(own[5], ((TextView) row.findViewById(R.id.txtCM_ACT)).getText().toString());

        list.performItemClick(row, 0, 0);
        Activity report = next(screen, reportScreen);
        ListView years = report.findViewById(R.id.listView);
        StandIn.waitFor(() -> years.getAdapter() != null);
        Set<String> fys = new LinkedHashSet<>();
        for (JSONObject r : group) {
            // The year list is expected to have one row per distinct April-March year in the
            // group.
            fys.add(fy(r.getString("Month")));
        }
        assertEquals(fys.size(), years.getAdapter().getCount());
        String newest = fy(latest(group));
        for (int q = 0; q < 4; q++) {
            int quarter = q;
            // (month + 8) % 12 / 3 numbers the quarters from April: month 4 gives 12 % 12 / 3 = 0,
            // and month 1 gives 9 / 3 = 3.
            assertEquals(DF.format(sum(group, r -> fy(r.optString("Month")).equals(newest)
                    && (month(r) + 8) % 12 / 3 == quarter, "SalesActual")), text(report, QUARTERS[q]));
        }
        // own[0] is the year sales target, own[3] the month's sales actual, and own[2] the month's
        // sales target shown on the first bar.
        assertEquals(own[0], text(report, R.id.txtY_TGT));
        assertEquals(own[3], text(report, R.id.txtM_ACT));
        assertEquals(own[2], text(report, R.id.txtSBar1));

        report.findViewById(R.id.imgLeft).performClick();
        assertTrue(report.isFinishing());
    }

    private void outstanding(int tile, Class<? extends Activity> screenClass, String field, String query) throws Exception {
        Activity screen = open(dataHome("101"), tile, screenClass);
        ListView list = screen.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null);
        List<JSONObject> mine = withClient(seed.getJSONArray("reportOutstanding"), "101");
        JSONObject names = seed.getJSONArray("reportSlabs").getJSONObject(0);
        for (int i = 0; i < 7; i++) {
            int slab = i;
            // Headings come from the first reportSlabs row, whichever user is signed in.
            assertEquals(names.getString("Slab" + (i + 1) + "Name"), text(screen, SLABS[i]));
            // The total for slab i is Amounts[i] summed over every one of the user's outstanding
            // rows.
            assertEquals(DF.format(sum(mine, r -> true, r -> r.getJSONArray("Amounts").getString(slab))), text(screen, TOTALS[i]));
        }
        assertEquals(distinct(mine, field).size(), list.getAdapter().getCount());

        search(screen, query);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The query is given in lower case, so only the row text is lowered before matching.
        assertTrue(((TextView) row.findViewById(R.id.txtName)).getText().toString().toLowerCase().contains(query));
    }

    // ---- screens ----

    /** Signs the user in as MainActivity leaves the session, opens Home and taps its Data tile. */
    private Data_Home dataHome(String uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = find("users", "UID", uid);
        StandIn.session(app, uid, user.getString("SalesmanName"), user.getString("MobileNo"), user.getString("StateId"),
                find("states", "StateId", user.getString("StateId")).getString("StateName"),
                user.getString("RoleTypeCode"), user.getString("IsActive"), user.getString("GPSInterval"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes Home through create, start and resume before the Data tile is tapped.
        return open(Robolectric.buildActivity(Home.class).setup().get(), R.id.layData, Data_Home.class);
    }

    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return next(from, screen);
    }

    /** Starts the screen the activity started last, with the intent it was started with. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = StandIn.next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the same intent it was started with, so its extras reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void search(Activity screen, String query) {
        ListView list = screen.findViewById(R.id.listView);
        ListAdapter before = list.getAdapter();
        ((EditText) screen.findViewById(R.id.edSearch)).setText(query);
        // The screen must set a new adapter object for this wait to end; filling the same adapter
        // again would not end it.
        StandIn.waitFor(() -> list.getAdapter() != before);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- seed data ----

    private JSONObject find(String table, String key, String value) throws Exception {
        JSONArray rows = seed.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        // A missing seed row fails the test with the table, key and value named.
        throw new AssertionError(table + " has no " + key + " " + value);
    }

    /** The user's (or, for null, everyone's) figure rows. */
    private List<JSONObject> figures(String uid) throws Exception {
        return withClient(seed.getJSONArray("reportFigures"), uid);
    }

    /** The rows of the user (every row for null), each with its client's DistrictId and BranchId. */
    private List<JSONObject> withClient(JSONArray rows, String uid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Each row is copied so that the DistrictId and BranchId added below never change the
            // seed.
            JSONObject r = new JSONObject(rows.getJSONObject(i).toString());
            if (uid == null || r.getString("UID").equals(uid)) {
                String district = find("clients", "ClientId", r.getString("ClientId")).getString("DistrictId");
                // The BranchId is found through the reportBranches row for the client's district.
                out.add(r.put("DistrictId", district).put("BranchId", find("reportBranches", "DistrictId", district).getString("BranchId")));
            }
        }
        return out;
    }

    private static Set<String> distinct(List<JSONObject> rows, String field) throws Exception {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject r : rows) {
            out.add(r.getString(field));
        }
        return out;
    }

    private static int month(JSONObject r) {
        // Reads the month from "yyyy-MM" text, so "2024-03" gives 3.
        return Integer.parseInt(r.optString("Month").substring(5, 7));
    }

    /** The April-March year of a "yyyy-MM" month, by its first year. */
    private static String fy(String month) {
        int y = Integer.parseInt(month.substring(0, 4));
        // "2024-03" gives "2023" and "2024-04" gives "2024".
        return "" + (Integer.parseInt(month.substring(5, 7)) >= 4 ? y : y - 1);
    }

    private static String latest(List<JSONObject> rows) throws Exception {
        String m = "";
        for (JSONObject r : rows) {
            // Comparing the text works because zero-padded "yyyy-MM" values sort by date. An empty
            // list gives "".
            m = r.getString("Month").compareTo(m) > 0 ? r.getString("Month") : m;
        }
        return m;
    }

    /**
     * Lets the lambdas throw JSONException, which a Predicate or Function cannot.
     */
    interface Field {
        String of(JSONObject r) throws Exception;
    }

    private static BigDecimal sum(List<JSONObject> rows, Predicate<JSONObject> which, String field) throws Exception {
        return sum(rows, which, r -> r.getString(field));
    }

    private static BigDecimal sum(List<JSONObject> rows, Predicate<JSONObject> which, Field field) throws Exception {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject r : rows) {
            if (which.test(r)) {
                // Each figure is summed exactly as decimal text, so there is no float rounding
                // before DF formats the result.
                s = s.add(new BigDecimal(field.of(r)));
            }
        }
        return s;
    }

    /** Year sales target and actual, then the report month's sales and collection targets and actuals, of rows. */
    private static String[] six(List<JSONObject> mine, List<JSONObject> rows) throws Exception {
        // The month is taken from mine even when rows is a subset, so every group is measured in
        // the user's report month.
        String month = latest(mine);
        Predicate<JSONObject> year = r -> fy(r.optString("Month")).equals(fy(month));
        Predicate<JSONObject> inMonth = r -> r.optString("Month").equals(month);
        return new String[]{DF.format(sum(rows, year, "SalesTarget")), DF.format(sum(rows, year, "SalesActual")),
                DF.format(sum(rows, inMonth, "SalesTarget")), DF.format(sum(rows, inMonth, "SalesActual")),
                DF.format(sum(rows, inMonth, "CollectionTarget")), DF.format(sum(rows, inMonth, "CollectionActual"))};
    }
}
