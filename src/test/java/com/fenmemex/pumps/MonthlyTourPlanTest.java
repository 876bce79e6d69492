/*
 * Drives MonthlyTourPlan as user 101, reached through the launcher, Home and its tile, and tests
 * month picking, each kind of added day, edits, deletes, the .xls export and the District_List
 * picker. Every step is a real click on dialogs and pickers. Each change is checked twice: against
 * the list the screen shows and against storeA_GetDistrictPlan read back from the service.
 * settle() is the sync point: after any action that starts the screen's AsyncTasks, a test waits
 * until the uploads are done and the list reload has finished before it asserts. Each test writes
 * its own days of January 2031 (3 to 14), so tests do not collide in the service's data.
 */
package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The monthly tour plan of the signed-in salesman (user 101), reached from Home's Monthly Tour Plan tile, with the
 * district picker it starts. The days the tests add go into January 2031, which nothing else uses.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTourPlanTest {

    /**
     * The PlanMonth value the service is asked for: the first day of January 2031.
     */
    static final String MONTH = "2031-01-01";

    Application app;

    @Before
    public void signedIn() {
        app = StandIn.signedIn();
    }

    // ---- going through the screens ----

    /** Launcher, Home (after its first-visit download), the Monthly Tour Plan tile. */
    private MonthlyTourPlan openPlan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home home = Robolectric.buildActivity(Home.class, StandIn.next(main)).setup().get();
        // Only a first visit shows a download dialog; for a returning user there is nothing to
        // wait for.
        Dialog download = ShadowDialog.getLatestDialog();
        if (download != null) {
            StandIn.waitFor(() -> !download.isShowing());
        }
        home.findViewById(R.id.layMonthlyTourPlan).performClick();
        Intent intent = StandIn.next(home);
        assertEquals(MonthlyTourPlan.class.getName(), intent.getComponent().getClassName());
        MonthlyTourPlan plan = Robolectric.buildActivity(MonthlyTourPlan.class, intent).setup().get();
        // Waits for the plan's first list load before the test touches the screen.
        settle(plan);
        return plan;
    }

    /** Waits until the plan's uploads, edits, deletes and the list load that follows them are done. */
    private static void settle(MonthlyTourPlan plan) {
        // saveTourAsync, deleteTourAsync and tourListAsync must be non-null here, while
        // editTourAsync stays null until an edit starts. The list task must be FINISHED, not just
        // not RUNNING, so a reload still PENDING also keeps the wait going.
        StandIn.waitFor(() -> status(plan.saveTourAsync) != AsyncTask.Status.RUNNING
                && (plan.editTourAsync == null || status(plan.editTourAsync) != AsyncTask.Status.RUNNING)
                && status(plan.deleteTourAsync) != AsyncTask.Status.RUNNING
                && status(plan.tourListAsync) == AsyncTask.Status.FINISHED);
    }

    private static AsyncTask.Status status(Object task) {
        // The cast lets the helper read any of the screen's task fields; getStatus() is PENDING,
        // RUNNING or FINISHED.
        return ((AsyncTask<?, ?, ?>) task).getStatus();
    }

    /**
     * Depth-first with the root before its children, so views come back in layout order; showMonth
     * relies on that order for its two pickers.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The month picker: month (0-based) and year, then OK. */
    private static void showMonth(MonthlyTourPlan plan, int year, int month) {
        plan.findViewById(R.id.layDate).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        // Takes the first NumberPicker found as the month (0-based, so 2 is March) and the second
        // as the year.
        pickers.get(0).setValue(month);
        pickers.get(1).setValue(year);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK changes the month, which starts a list reload that settle waits for.
        settle(plan);
    }

    /** The add or edit dialog's date row: the date picker, a date, Ok. */
    private static void pickDate(Dialog dialog, int year, int month, int day) {
        dialog.findViewById(R.id.layDDate).performClick();
        // This date picker is a support AlertDialog, unlike the framework AlertDialog in
        // showMonth; a cast to the other class would throw.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based here too: (2031, 0, 3) is 3 January 2031.
        find(picker.getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the picker is closed, the dialog's date text has been set or refused.
        StandIn.waitFor(() -> !picker.isShowing());
    }

    /**
     * The dialog's district row opens District_List, which lists the cached districts; the search text leaves one
     * district, which is tapped and handed back.
     */
    private static District_List pickDistrict(MonthlyTourPlan plan, Dialog dialog, String search) throws Exception {
        dialog.findViewById(R.id.layDClient).performClick();
        // Opened for a result, which is handed back to the plan below.
        ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(District_List.class.getName(), started.intent.getComponent().getClassName());
        District_List districts = Robolectric.buildActivity(District_List.class, started.intent).setup().get();
        ListView list = districts.findViewById(R.id.listView);
        // The picker must first show every cached district, so that the search filters the full
        // list.
        int cached = new JSONObject(MySession.getDistrictList(plan)).getJSONArray("ECOUNT").length();
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == cached);
        ((EditText) districts.findViewById(R.id.edSearch)).setText(search);
        // Waits for a single row and for the search task to finish, so no later search result can
        // replace the row before it is tapped. The search text must match exactly one district.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && status(districts.searchDistrictAsync) == AsyncTask.Status.FINISHED);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(districts.isFinishing());
        // The picker's result code and intent are delivered to the plan by hand, as the plan's
        // onActivityResult would receive them.
        shadowOf(plan).receiveResult(started.intent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
        return districts;
    }

    /** Add, a type (null: Planning with the district found by the search text), a day of January 2031, Save. */
    private static void addDay(MonthlyTourPlan plan, int type, String search, int day) throws Exception {
        plan.findViewById(R.id.layAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // With a search text, no type button is clicked (callers then pass 0 as the type), and the
        // day is saved with the district that was picked.
        if (search != null) {
            pickDistrict(plan, add, search);
        } else {
            add.findViewById(type).performClick();
        }
        // A day of January 2031; month 0 is January.
        pickDate(add, 2031, 0, day);
        add.findViewById(R.id.layAddTourPlan).performClick();
        settle(plan);
    }

    /** The list row of a date ("yyyy-MM-dd", as the service sends it), as the adapter draws it. */
    private static View row(MonthlyTourPlan plan, String date) {
        ListView list = plan.findViewById(R.id.listView);
        for (int i = 0; i < plan.TourPlanArray.size(); i++) {
            // Matched by prefix, so a service date carrying more than yyyy-MM-dd still matches.
            // Index i in TourPlanArray is taken as the adapter position. A null return proves that
            // a day is gone.
            if (plan.TourPlanArray.get(i).get("Date").startsWith(date)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- reading back from the service ----

    private static String call(String operation, String... params) {
        List<String> ob = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            ob.add(OB.SetData(params[i], params[i + 1]));
        }
        // Here the list is always sent; with no pairs that would be "[]".
        return GetDataFromSVC.GetData("ED", ob.toString(), operation);
    }

    /** The CalanderIds of user 101's plan for a month, as the service has it and as the list shows it. */
    private static void assertListShowsThePlanOf(MonthlyTourPlan plan, String month) throws Exception {
        // Sets ignore order and the TreeSet sorts a failure message; the count check that follows
        // catches duplicates the sets would hide.
        JSONArray rows = new JSONObject(call("storeA_GetDistrictPlan", "UID", "101", "PlanMonth", month)).getJSONArray("ECOUNT");
        Set<String> served = new TreeSet<>();
        for (int i = 0; i < rows.length(); i++) {
            served.add(rows.getJSONObject(i).getString("CalanderId"));
        }
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < plan.TourPlanArray.size(); i++) {
            shown.add(plan.TourPlanArray.get(i).get("CalanderId"));
        }
        assertEquals(served, shown);
        assertEquals(rows.length(), ((ListView) plan.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** The saved plan day of user 101 on a date of January 2031, or null. */
    private static JSONObject saved(String date) throws Exception {
        // Returns the first row of the month whose Date starts with the given day.
        JSONArray rows = new JSONObject(call("storeA_GetDistrictPlan", "UID", "101", "PlanMonth", MONTH)).getJSONArray("ECOUNT");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("Date").startsWith(date)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void picksAMonthAndSeesItsPlan() throws Exception {
        MonthlyTourPlan plan = openPlan();
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("MMMM-yyyy").format(now.getTime()),
                ((TextView) plan.findViewById(R.id.txtDate)).getText().toString());
        // The "01" is literal, so this is the first day of the current month, which is the month
        // shown on open.
        assertListShowsThePlanOf(plan, new SimpleDateFormat("yyyy-MM-01").format(now.getTime()));

        // Year 2026, month 2 (0-based), which is March.
        showMonth(plan, 2026, 2);
        assertEquals("March-2026", ((TextView) plan.findViewById(R.id.txtDate)).getText().toString());
        assertListShowsThePlanOf(plan, "2026-03-01");
        View row = row(plan, "2026-03-05");
        // The service's 2026-03-05 is shown as dd-MM-yyyy, and 5 March 2026 is a Thursday.
        assertEquals("05-03-2026", text(row, R.id.txtDate));
        assertEquals("Thursday", text(row, R.id.txtDay));
        assertEquals("Ahmedabad, Gujarat", text(row, R.id.txtDistrict));
    }

    @Test
    public void addsAPlanningDayWithADistrictSearchedByName() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        assertEquals("January-2031", ((TextView) plan.findViewById(R.id.txtDate)).getText().toString());

        plan.findViewById(R.id.layAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The search text "sur" leaves only Surat.
        District_List districts = pickDistrict(plan, add, "sur");
        // One row per district with its state; the search left Surat.
        ListView list = districts.findViewById(R.id.listView);
        assertEquals("Surat", text(list.getAdapter().getView(0, null, list), R.id.txtDistrictName));
        assertEquals("Gujarat", text(list.getAdapter().getView(0, null, list), R.id.txtStateName));
        assertEquals("Surat, Gujarat", ((TextView) add.findViewById(R.id.txtDDistrict)).getText().toString());
        pickDate(add, 2031, 0, 3);
        // The dialog shows the picked date as d-M-yyyy without zero padding, while the list row
        // shows 03-01-2031.
        assertEquals("3-1-2031", ((TextView) add.findViewById(R.id.txtDDate)).getText().toString());
        add.findViewById(R.id.layAddTourPlan).performClick();
        settle(plan);

        JSONObject day = saved("2031-01-03");
        // Surat is saved as district 12, with the Planning flag set and Leave cleared.
        assertEquals("12", day.getString("DistrictId"));
        assertEquals("1", day.getString("IsPlaning"));
        assertEquals("0", day.getString("IsLeave"));
        View row = row(plan, "2031-01-03");
        assertEquals("03-01-2031", text(row, R.id.txtDate));
        // 3 January 2031 is a Friday.
        assertEquals("Friday", text(row, R.id.txtDay));
        assertEquals("Surat, Gujarat", text(row, R.id.txtDistrict));
    }

    @Test
    public void addsALeaveAHalfLeaveAnOfficeWorkDayAndAHoliday() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        // The three arrays are parallel, and type i goes on day 4 + i: Leave on the 4th, Half
        // Leave on the 5th, Office Work on the 6th, Holiday on the 7th.
        int[] types = {R.id.rdLeave, R.id.rdHalfLeave, R.id.rdOfficeWork, R.id.rdHoliday};
        String[] flags = {"IsLeave", "IsHalfLeave", "IsOfficeWork", "IsHoliday"};
        String[] shown = {"Leave", "Half Leave", "Office Work", "Holiday"};
        for (int i = 0; i < types.length; i++) {
            addDay(plan, types[i], null, 4 + i);
            // The single "0" pad holds only for days 1 to 9, which covers 4 to 7.
            String date = "2031-01-0" + (4 + i);
            JSONObject day = saved(date);
            for (String flag : flags) {
                // Exactly one flag must be "1": the one for the type chosen. The message names the
                // date and the flag.
                assertEquals(date + " " + flag, flag.equals(flags[i]) ? "1" : "0", day.getString(flag));
            }
            assertEquals("0", day.getString("IsPlaning"));
            // Days without planning are saved with DistrictId "0", and the list shows the type's
            // name in place of a district.
            assertEquals("0", day.getString("DistrictId"));
            assertEquals(shown[i], text(row(plan, date), R.id.txtDistrict));
        }
        // No saved day was left in the offline store; each went to the service.
        assertTrue(OfflineStore.getMonthlyTourPlan(app).isEmpty());
    }

    @Test
    public void editsADay() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        // A Planning day in Vadodara on the 8th.
        addDay(plan, 0, "vad", 8);
        // The record id is kept to prove that the edit changes this record and does not create
        // another.
        String id = saved("2031-01-08").getString("CalanderId");

        // The row's lay3 opens a menu dialog with edit and delete.
        row(plan, "2031-01-08").findViewById(R.id.lay3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layEditPlan).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Vadodara, Gujarat", ((TextView) edit.findViewById(R.id.txtDDistrict)).getText().toString());
        assertEquals("08-01-2031", ((TextView) edit.findViewById(R.id.txtDDate)).getText().toString());
        pickDistrict(plan, edit, "rajk");
        // January 2032 is outside the month shown and is refused with a toast; the date is then
        // picked again inside it.
        pickDate(edit, 2032, 0, 9);
        assertEquals("Please Select Current Month Date Only.", ShadowToast.getTextOfLatestToast());
        pickDate(edit, 2031, 0, 9);
        edit.findViewById(R.id.layAddTourPlan).performClick();
        settle(plan);

        // The 8th is gone and the 9th carries the same CalanderId, so the edit moved the day.
        assertNull(saved("2031-01-08"));
        JSONObject day = saved("2031-01-09");
        assertEquals(id, day.getString("CalanderId"));
        // Rajkot is saved as district 14.
        assertEquals("14", day.getString("DistrictId"));
        assertEquals("Rajkot, Gujarat", text(row(plan, "2031-01-09"), R.id.txtDistrict));
        assertNull(row(plan, "2031-01-08"));
    }

    @Test
    public void deletesADay() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        // A Leave day on the 10th.
        addDay(plan, R.id.rdLeave, null, 10);
        assertNotNull(saved("2031-01-10"));

        row(plan, "2031-01-10").findViewById(R.id.lay3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layDeletePlan).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete needs this confirmation; only the positive button removes the day.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(plan);

        assertNull(saved("2031-01-10"));
        assertNull(row(plan, "2031-01-10"));
    }

    @Test
    public void exportsTheMonthToAnXlsFile() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        addDay(plan, 0, "ahm", 11);
        addDay(plan, R.id.rdHoliday, null, 12);

        // Cleared, so the wait below sees only the toast from the export.
        ShadowToast.reset();
        plan.findViewById(R.id.layDownload).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second line of the export toast is the path of the written file.
        String path = ShadowToast.getTextOfLatestToast().split("\n")[1];
        // The file is named after the month shown, plus a suffix, under
        // URLString.RootDownloadPath.
        assertTrue(path, path.startsWith(com.fenmemex.utils.URLString.RootDownloadPath + "/January-2031_"));

        HSSFSheet sheet;
        try (FileInputStream in = new FileInputStream(path)) {
            sheet = new HSSFWorkbook(in).getSheet("Monthly Tour Plan Report");
        }
        // Heading rows: row 1 holds the month, row 2 the user's name, row 4 the column titles
        // ("Plan" in column 2). Day rows start at row 5.
        assertEquals("January-2031", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("Ravi Mehta", sheet.getRow(2).getCell(1).getStringCellValue());
        assertEquals("Plan", sheet.getRow(4).getCell(2).getStringCellValue());
        JSONArray month = new JSONObject(call("storeA_GetDistrictPlan", "UID", "101", "PlanMonth", MONTH)).getJSONArray("ECOUNT");
        // Rows 0 to 4 plus one row per day of the month: here two days give 7, as long as the
        // service holds no other days for user 101 in January 2031.
        assertEquals(month.length() + 5, sheet.getPhysicalNumberOfRows());
        List<String> rows = new ArrayList<>();
        for (int r = 5; r < sheet.getPhysicalNumberOfRows(); r++) {
            rows.add(sheet.getRow(r).getCell(0).getStringCellValue() + " | " + sheet.getRow(r).getCell(1).getStringCellValue()
                    + " | " + sheet.getRow(r).getCell(2).getStringCellValue());
        }
        // 11 January 2031 is a Saturday and 12 January a Sunday.
        assertTrue(rows.toString(), rows.contains("11-01-2031 | Saturday | Ahmedabad, Gujarat"));
        assertTrue(rows.toString(), rows.contains("12-01-2031 | Sunday | Holiday"));
    }

    @Test
    public void districtPickerDownloadsTheDistrictsWhenNoneAreCached() throws Exception {
        // A returning user whose cache holds no districts: Home does not download on its own.
        MySession.setisDataDownload(app, "1");
        MonthlyTourPlan plan = openPlan();
        // The returning user's cache has no districts, so the picker has to fetch them.
        District_List districts = districtPicker(plan);
        ListView list = districts.findViewById(R.id.listView);

        JSONArray served = new JSONObject(call("storeA_GetDistrict", "UID", "101")).getJSONArray("ECOUNT");
        // The picker shows the service's districts in the order served, one row each.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == served.length());
        for (int i = 0; i < served.length(); i++) {
            assertEquals(served.getJSONObject(i).getString("DistrictName"),
                    text(list.getAdapter().getView(i, null, list), R.id.txtDistrictName));
        }
        // The fetched districts are also written into the session cache.
        assertTrue(MySession.getDistrictList(app).contains("\"DistrictId\""));
    }

    @Test
    public void aDistrictTappedWhileASearchRunsIsTheOneHandedBack() throws Exception {
        MonthlyTourPlan plan = openPlan();
        District_List districts = districtPicker(plan);
        ListView list = districts.findViewById(R.id.listView);
        int cached = new JSONObject(MySession.getDistrictList(plan)).getJSONArray("ECOUNT").length();
        // The full list is shown first; cached - 1 is its last row.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == cached);

        // Typing starts a search; it has filtered the list, but not yet shown it, when the last shown row is tapped.
        List<Runnable> queued = new ArrayList<>();
        // Tasks queue here instead of running; running the queue does the background filtering,
        // but its result is posted to the main looper, which is not idled, so the adapter still
        // draws the full list.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ((EditText) districts.findViewById(R.id.edSearch)).setText("sur");
        queued.forEach(Runnable::run);
        // After the filter, the data at this position may no longer be the row on screen, so the
        // name handed back must come from the row that was tapped.
        View tapped = list.getAdapter().getView(cached - 1, null, list);
        list.performItemClick(tapped, cached - 1, cached - 1);
        // The DN extra carries the name of the district handed back.
        assertEquals(text(tapped, R.id.txtDistrictName), shadowOf(districts).getResultIntent().getStringExtra("DN"));
    }

    /** The district picker that the add dialog's district row opens. */
    District_List districtPicker(MonthlyTourPlan plan) {
        plan.findViewById(R.id.layAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layDClient).performClick();
        return Robolectric.buildActivity(District_List.class, shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();
    }

    // ---- refusals ----

    @Test
    public void refusesAPlanningDayWithoutDistrictOrDateAndADateOutsideTheMonth() throws Exception {
        MonthlyTourPlan plan = openPlan();
        showMonth(plan, 2031, 0);
        plan.findViewById(R.id.layAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();

        // Saving with nothing set is first refused for the date, so the date is checked before the
        // district.
        add.findViewById(R.id.layAddTourPlan).performClick();
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());

        // February (month 1) is outside January 2031; the date text stays empty.
        pickDate(add, 2031, 1, 14);
        assertEquals("Please Select Current Month Date Only.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.txtDDate)).getText().toString());
        // Cleared so that the next, identical toast cannot be mistaken for this one.
        ShadowToast.reset();
        pickDate(add, 2032, 0, 14);
        assertEquals("Please Select Current Month Date Only.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.txtDDate)).getText().toString());

        // Once a valid date is set, the save is refused for the district: the dialog stays open,
        // and nothing reaches either the service or the offline store.
        pickDate(add, 2031, 0, 14);
        add.findViewById(R.id.layAddTourPlan).performClick();
        assertEquals("Please Select District", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertNull(saved("2031-01-14"));
        assertTrue(OfflineStore.getMonthlyTourPlan(app).isEmpty());
    }
}
