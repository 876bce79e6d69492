/*
 * Robolectric tests that drive the tour schedule screens by their views, from the launcher through
 * Home and CalendarView to a day's EventView and its dialogs, and then read back both what the
 * screens show and what the service stores. The step helpers wrap each gesture and then wait,
 * through StandIn.waitFor, for a task to report FINISHED or for a list to get a new adapter,
 * because each screen reloads its list by installing a new adapter. The saved helpers fetch a
 * user's whole year through GetDataFromSVC, so a test can compare the screen with the store. Every
 * expected date is built from the clock at run time by plusDays, month and seeded, so month names
 * and grid cells follow the day the tests run. The grid's CalendarArray and TempData are static
 * and shared between screens, and the tests read them directly.
 */
package com.fenmemex.pumps;

import static com.fenmemex.pumps.DailySteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

/**
 * The tour schedule from Home's Tour Schedule tile: the month grid, its export, a day's events and what the
 * salesman does with them. The seeded events (stubs/server/seed.json, "calendar") are dated from the day the tests run:
 * those of the grid in the month before this one ("MonthsFromThis": -1, "Day": d, see seeded(d)), the pending check-out
 * yesterday and the tours to reschedule in 6 and 12 days ("DaysFromToday"), and user 102's tour on day 10 of this month
 * (so that his year keeps an event when the leave he adds is deleted). New ones go on today (and today + 2).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Set before each test by StandIn.signedIn; locate and online reach the location and
     * connectivity services through it, and OfflineStore and MySession calls take it as their
     * context.
     */
    Application app;

    @Before
    public void signedIn() {
        // Runs before every test, so each one starts signed in; deletesALeave switches the session
        // to user 102 afterwards.
        app = StandIn.signedIn();
    }

    // ---- steps ----

    /** The launcher, Home (after its first download), its Tour Schedule tile; the grid of this month and the refresh done. */
    private CalendarView schedule() {
        Home home = open(StandIn.next(Robolectric.buildActivity(MainActivity.class).setup().get()), Home.class);
        // The tile is tapped only once Home's download task reports FINISHED, so the calendar
        // opens after that download instead of alongside it.
        StandIn.waitFor(() -> ((AsyncTask<?, ?, ?>) home.dataDownloadAsync).getStatus() == AsyncTask.Status.FINISHED);
        home.findViewById(R.id.layTourSchedule).performClick();
        CalendarView calendar = open(StandIn.next(home), CalendarView.class);
        // Both conditions must hold: the grid has an adapter, and the client and purpose task has
        // finished, so every later step starts from a built grid and a completed refresh.
        StandIn.waitFor(() -> calendar.calendarView.getAdapter() != null
                && ((AsyncTask<?, ?, ?>) calendar.clientPurposeAsync).getStatus() == AsyncTask.Status.FINISHED);
        return calendar;
    }

    /** Browses with the arrows to the month of that day. */
    private static void browse(CalendarView calendar, Calendar day) {
        browse(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
    }

    /** Browses with the arrows to the month (1-12) of the year. */
    private static void browse(CalendarView calendar, int year, int month) {
        // Year and month are folded into one number, year * 12 + month, so months compare in order
        // across years: December of year Y gives 12Y + 12 and January of Y + 1 gives 12Y + 13, one
        // arrow tap forward. Here month is 1-12, matching the caller's MONTH + 1.
        while (calendar.year * 12 + calendar.month != year * 12 + month) {
            // The adapter shown before the tap lets the wait detect that the new month's grid has
            // replaced it, before year and month are compared again for the next tap.
            ListAdapter shown = calendar.calendarView.getAdapter();
            boolean forward = calendar.year * 12 + calendar.month < year * 12 + month;
            calendar.findViewById(forward ? R.id.imgNextMonth : R.id.imgPrevMonth).performClick();
            StandIn.waitFor(() -> calendar.calendarView.getAdapter() != shown);
        }
    }

    /** The grid position of a day of the shown month. */
    private static int cell(int day) {
        // Searches the static CalendarArray in grid order, skipping cells whose ColorType is "0"
        // or "3". The first other cell with that Day number wins, and a day with no such cell
        // fails the test.
        for (int i = 0; i < CalendarView.CalendarArray.size(); i++) {
            HashMap<String, String> cell = CalendarView.CalendarArray.get(i);
            if (cell.get("Day").equals("" + day) && !cell.get("ColorType").equals("0") && !cell.get("ColorType").equals("3")) {
                return i;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** The drawable a day's cell is painted with (0 for none). */
    private static int colour(CalendarView calendar, int day) {
        // A null convertView makes the adapter inflate a fresh cell, so the colour comes from the
        // grid's current data and not from a recycled view.
        return colour(calendar.calendarView.getAdapter().getView(cell(day), null, calendar.calendarView));
    }

    private static int colour(View view) {
        View layDay = view.findViewById(R.id.layDay);
        // getCreatedFromResId gives the drawable resource the background was inflated from; a cell
        // with no background yields 0, which the tests read as a day without events.
        return layDay.getBackground() == null ? 0 : shadowOf(layDay.getBackground()).getCreatedFromResId();
    }

    /** Taps a day of the shown month; its events. */
    private static EventView day(CalendarView calendar, int day) {
        int position = cell(day);
        // The cell's position is passed as both the position and the row id, and no view is
        // passed.
        calendar.calendarView.performItemClick(null, position, position);
        EventView events = open(StandIn.next(calendar), EventView.class);
        // The day's screen counts as loaded only once it has an events_adapter.
        StandIn.waitFor(() -> events.events_adapter != null);
        return events;
    }

    /** Browses to the day's month and taps the day; its events. */
    private static EventView day(CalendarView calendar, Calendar day) {
        browse(calendar, day);
        return day(calendar, day.get(Calendar.DAY_OF_MONTH));
    }

    private static EventView today(CalendarView calendar) {
        return day(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** The row of the day's list with this CalanderId, as the list's adapter shows it. */
    private static View row(EventView events, String calanderId) {
        // Matches the CalanderId string of each entry in EventsArray and inflates a fresh view for
        // it. Callers therefore fetch the row again after every reload instead of keeping an old
        // one. A missing id gives null, which deletesALeave relies on.
        for (int i = 0; i < events.EventsArray.size(); i++) {
            if (calanderId.equals(events.EventsArray.get(i).get("CalanderId"))) {
                return events.events_adapter.getView(i, null, events.listView);
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits until the day's list is shown again. */
    private static void tapAndReload(EventView events, View tap) {
        // Captured before the tap: a reload installs a new Events_Adapter, so a different
        // reference shows that the list was rebuilt.
        Events_Adapter shown = events.events_adapter;
        tap.performClick();
        StandIn.waitFor(() -> events.events_adapter != shown);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EventView.EventDialogDialog addDialog(EventView events) {
        events.findViewById(R.id.imgAdd).performClick();
        // Read after the tap, which is what opens the add dialog on the screen.
        return events.eventDialogDialog;
    }

    /** Saves the add dialog and waits for its "Your Event Added" and the list shown again. */
    private static void save(EventView events, EventView.EventDialogDialog dialog) {
        // Cleared first so that the assertion below can only match the toast raised by this save.
        ShadowToast.reset();
        tapAndReload(events, dialog.findViewById(R.id.layAdd));
        assertEquals("Your Event Added", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the client in Clients_List, opened from the dialog's client field, as the user does. */
    private static void pickClient(EventView events, EventView.EventDialogDialog dialog, String company) {
        dialog.findViewById(R.id.laySelectClients).performClick();
        // The shadow records the activity the tap started for a result; its intent is then used to
        // build Clients_List as that started activity.
        ShadowActivity.IntentForResult request = shadowOf(events).getNextStartedActivityForResult();
        Clients_List clients = open(request.intent, Clients_List.class);
        ListView list = clients.findViewById(R.id.listView);
        // The client list fills in asynchronously, so the wait polls until the wanted company has
        // a row.
        StandIn.waitFor(() -> position(list, company) >= 0);
        int position = position(list, company);
        list.performItemClick(null, position, position);
        // Picking a row must finish Clients_List. Its result code and intent are then handed back
        // to EventView with receiveResult, as the framework would on return.
        assertTrue(clients.isFinishing());
        shadowOf(events).receiveResult(request.intent, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
    }

    private static int position(ListView list, String company) {
        // A missing adapter ends the loop at once and gives -1, which keeps the caller's wait
        // polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (company.equals(text(row, R.id.txtCompanyName))) {
                return i;
            }
        }
        return -1;
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The label is compared with each adapter item through equals, so only an item equal
            // to that string matches; a label not in the list fails the test.
            if (label.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Opens a row's reschedule dialog, waits for the date picker it opens, picks the day and taps Ok. */
    private static void reschedule(EventView events, View row, Calendar day) {
        row.findViewById(R.id.layReschedule).performClick();
        // Advances the paused main looper's clock by one second, so work the reschedule tap posted
        // with a delay runs and the date picker dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, the same as Calendar.MONTH, so the value is passed
        // without the + 1 that ymd adds.
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the Ok button posted to the main looper, so the picked date is handled before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the root itself when it matches, otherwise the first
        // match in child order, or null when nothing in the tree matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A GPS fix, as the device reports it to the screens' location listeners. */
    private void locate() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.0395);
        fix.setLongitude(72.5660);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the location service;
        // idle then runs their main-looper work so the screens hold it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all; online is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String ymd(Calendar c) {
        // Zero-padded year, month and day; MONTH is 0-based, hence + 1. The fifth day of month
        // three of year Y gives "Y-03-05", the form in which the service's Date fields begin.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar plusDays(int days) {
        Calendar c = Calendar.getInstance();
        // add carries over into the next month or year, so plusDays(12) near a month's end falls
        // in the next month; that is why day(calendar, Calendar) browses first.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** The first day of the month this many months from this one. */
    private static Calendar month(int fromThis) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before the month is moved, so adding a month from the 31st cannot be
        // clamped to a shorter month's last day.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, fromThis);
        return c;
    }

    /** A day of the month before this one, where the seed puts the grid's events ("MonthsFromThis": -1, "Day": day). */
    private static Calendar seeded(int day) {
        Calendar c = month(-1);
        // The seeded days used here (1 to 25) exist in every month, so setting them never rolls
        // into the next month.
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** The day's month, year or weekday as the screens write it in English: "MMMM", "MMMM-yyyy", "EEEE"... */
    private static String format(String pattern, Calendar day) {
        // Locale.ENGLISH is fixed so the expected month and weekday names do not depend on the
        // machine's locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
    }

    /** The user's events of the year as the service has them now (storeA_GetYearView). */
    private static JSONArray saved(String uid, int year) throws Exception {
        // The request is the List's toString of two OB.SetData values, the same form the tests use
        // when they write events to the service.
        String ob = Arrays.asList(OB.SetData("UID", uid), OB.SetData("Year", "" + year)).toString();
        // The events of the year are the response's ECOUNT array.
        return new JSONObject(GetDataFromSVC.GetData("ED", ob, "storeA_GetYearView")).getJSONArray("ECOUNT");
    }

    /** The saved event with these field values (pairs of name and value), or null. */
    private static JSONObject saved(String uid, int year, String... fields) throws Exception {
        // Fetches the year again on each call, so it sees the store as it is now. Fields are name
        // and value pairs; all pairs must match, compared as strings via getString, and the first
        // row that does is returned.
        JSONArray rows = saved(uid, year);
        for (int i = 0; i < rows.length(); i++) {
            boolean all = true;
            for (int f = 0; f < fields.length; f += 2) {
                all &= rows.getJSONObject(i).getString(fields[f]).equals(fields[f + 1]);
            }
            if (all) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void monthGridIsColouredByEachDaysEvents() {
        // The seeded month exercises one cell per kind: a tour on 3 and 18, leave on 8, tour with
        // office work on 10, half leave on 22 and a holiday on 25.
        CalendarView calendar = schedule();
        browse(calendar, seeded(1));

        assertEquals(format("MMMM", seeded(1)), text(calendar.getWindow().getDecorView(), R.id.txtCurrentMonth));
        assertEquals(R.drawable.round_lay_tour, colour(calendar, 3));
        assertEquals(R.drawable.round_lay_leave, colour(calendar, 8));
        assertEquals(R.drawable.round_lay_tour_officework, colour(calendar, 10));
        assertEquals(R.drawable.round_lay_tour, colour(calendar, 18));
        assertEquals(R.drawable.round_lay_halfleave, colour(calendar, 22));
        assertEquals(R.drawable.round_lay_holiday, colour(calendar, 25));
    }

    @Test
    public void browsesToTheNextAndThePreviousMonth() {
        // An event for next year is written straight to the service as user 101 before the screen
        // opens, so browsing to that year has an event to fetch.
        int later = Calendar.getInstance().get(Calendar.YEAR) + 1;
        GetDataFromSVC.GetData("ED", Arrays.asList(OB.SetData("UID", "101"), OB.SetData("CalanderId", ""),
                OB.SetData("Date", later + "-01-15"), OB.SetData("IsHoliday", "1")).toString(), "storeA_SetTourCalander");
        CalendarView calendar = schedule();
        Calendar previous = month(-1), next = month(1);

        browse(calendar, previous);
        assertEquals(format("MMMM", previous), text(calendar.getWindow().getDecorView(), R.id.txtCurrentMonth));
        // Day 20 of the previous month carries a seeded tour and day 21 carries nothing, so the
        // grid must show one colour and no background.
        assertEquals(R.drawable.round_lay_tour, colour(calendar, 20));
        assertEquals(0, colour(calendar, 21));

        browse(calendar, next);
        assertEquals(format("MMMM", next), text(calendar.getWindow().getDecorView(), R.id.txtCurrentMonth));
        assertEquals(format("yyyy", next), text(calendar.getWindow().getDecorView(), R.id.txtCurrentYear));
        // Cells carry their month number as a string; exactly one cell per calendar day of that
        // month must be tagged with it, e.g. 30 cells for a 30-day month.
        String nextMonth = "" + (next.get(Calendar.MONTH) + 1);
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH),
                CalendarView.CalendarArray.stream().filter(c -> nextMonth.equals(c.get("Month"))).count());

        // Next year's January, as if the screen had opened on a 31st, then February: the label names the grid's
        // month, and that year's events, fetched on each visit, are held once.
        browse(calendar, later, 1);
        calendar._calendar.set(Calendar.DAY_OF_MONTH, 31);
        browse(calendar, later, 2);
        assertEquals("February " + later, text(calendar.getWindow().getDecorView(), R.id.txtCurrentMonth) + " "
                + text(calendar.getWindow().getDecorView(), R.id.txtCurrentYear));
        // startsWith matches the date at the start of the stored value; a count of 1 shows that
        // the two fetches of that year did not duplicate the event.
        assertEquals(1, OfflineStore.getEventsAll(app).stream().filter(e -> e.get("Date").startsWith(later + "-01-15")).count());
    }

    @Test
    public void aDayTappedWhileTheNextMonthIsBuiltOpensTheShownMonthsDay() {
        CalendarView calendar = schedule();
        // The month shown before the tap, captured as text to compare with TempData later.
        String shown = "" + calendar.month;
        // The position is taken from the current grid, before the next month's grid is built.
        int position = cell(15);
        List<Runnable> queue = new ArrayList<>();
        // The override makes each AsyncTask hand its runnable to the list instead of running it,
        // so the test decides when the background work runs.
        ShadowPausedAsyncTask.overrideExecutor(queue::add);

        // The next month's grid is built but not yet shown when the day is tapped.
        calendar.findViewById(R.id.imgNextMonth).performClick();
        // Runs the queued work in order, including anything queued while it runs, without idling
        // the main looper.
        while (!queue.isEmpty()) {
            queue.remove(0).run();
        }
        calendar.calendarView.performItemClick(null, position, position);
        // The tapped cell must resolve to day 15 of the month captured before the arrow tap, not
        // of the month just built.
        assertEquals("15 " + shown, TempData.mDay + " " + TempData.mMonth);
    }

    @Test
    public void exportsTheShownMonthToAnXlsFile() throws Exception {
        CalendarView calendar = schedule();
        browse(calendar, seeded(1));
        // Cleared so that the wait below ends on the export's own toast.
        ShadowToast.reset();

        calendar.findViewById(R.id.layDownload).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast has two lines, the message and then the path of the file written, which is
        // opened below.
        String[] toast = ShadowToast.getTextOfLatestToast().split("\n");
        assertEquals("Current Month Schedule Created To Excel", toast[0]);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(toast[1]))) {
            Sheet sheet = book.getSheet("Monthly Report");
            // POI rows are 0-based: rows 1 and 2 hold the month and the name, row 4 the header,
            // and row 5 the first event.
            assertEquals("Date " + format("MMMM-yyyy", seeded(1)), cells(sheet.getRow(1), 2));
            assertEquals("Name Ravi Mehta", cells(sheet.getRow(2), 2));
            assertEquals("Date Day CompanyName ContactPerson MobileNumber Purpose RescheduleDate Status Notes",
                    cells(sheet.getRow(4), 9));
            // The empty RescheduleDate cell leaves two spaces in a row between the purpose and the
            // status.
            assertEquals("03 " + format("EEEE", seeded(3)) + " Ahmedabad Pumps 1 Amit Shah 9825000037 Order Collection  Order Received Order for 10 pumps",
                    cells(sheet.getRow(5), 9));
        }
    }

    private static String cells(Row row, int n) {
        StringBuilder sb = new StringBuilder();
        // Joins the string values of the first n cells with single spaces, so an empty cell still
        // adds its separator.
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : " ").append(row.getCell(i).getStringCellValue());
        }
        return sb.toString();
    }

    @Test
    public void aDayOpensItsEvents() {
        CalendarView calendar = schedule();

        // Day 10 of the seeded month holds two events: tour 6 and office work 7.
        EventView events = day(calendar, seeded(10));
        assertEquals("10", text(events.getWindow().getDecorView(), R.id.txtDay));
        assertEquals(format("MMMM - yyyy", seeded(10)), text(events.getWindow().getDecorView(), R.id.txtMonthYear));
        assertEquals(2, events.EventsArray.size());
        View tour = row(events, "6");
        assertEquals("Ahmedabad Pumps 8", text(tour, R.id.txtCompanyName));
        assertEquals("Harish Shah, 9825000296, Ahmedabad, Ahmedabad, Gujarat", text(tour, R.id.txtClientsName));
        assertEquals("Payment Collection", text(tour, R.id.txtPurpose));
        // An office-work row shows "Office Work" where a tour shows its company, and its round
        // gets the office-work drawable.
        assertEquals("Office Work", text(row(events, "7"), R.id.txtCompanyName));
        assertEquals(R.drawable.round_lay_officework,
                shadowOf(row(events, "7").findViewById(R.id.layRound).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aTourThatIsAlsoOfficeWorkShowsItsClient() throws Exception {
        Calendar on = plusDays(12);
        // The event is marked both as a tour and as office work; the CalanderId sent is empty, so
        // the id the service assigns is read back from the saved year.
        GetDataFromSVC.GetData("ED", Arrays.asList(OB.SetData("UID", "101"), OB.SetData("CalanderId", ""),
                OB.SetData("Date", ymd(on)), OB.SetData("IsTour", "1"), OB.SetData("IsOfficeWork", "1"),
                OB.SetData("ClientId", "2"), OB.SetData("PurposeId", "1")).toString(), "storeA_SetTourCalander");
        String id = saved("101", on.get(Calendar.YEAR), "Date", ymd(on), "IsOfficeWork", "1").getString("CalanderId");
        EventView events = day(schedule(), on);

        View row = row(events, id);
        // The row's company and purpose come from client 2 and purpose 1 although the event is
        // also office work, and its round gets the combined drawable.
        assertEquals("Surat Irrigation 2 Order Collection", text(row, R.id.txtCompanyName) + " " + text(row, R.id.txtPurpose));
        assertEquals(R.drawable.round_lay_tour_officework,
                shadowOf(row.findViewById(R.id.layRound).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aLeavesRowDrawnAgainForATourShowsItsReschedule() throws Exception {
        CalendarView calendar = schedule();
        // Day + 6 holds seeded tour 11, so this leave shares its list with a tour that can be
        // rescheduled.
        Calendar on = plusDays(6);
        EventView events = day(calendar, on);
        EventView.EventDialogDialog dialog = addDialog(events);
        dialog.findViewById(R.id.rdLeave).performClick();
        save(events, dialog);
        String leave = saved("101", on.get(Calendar.YEAR), "Date", ymd(on), "IsLeave", "1").getString("CalanderId");

        View row = row(events, leave);
        assertEquals(View.GONE, row.findViewById(R.id.layReschedule).getVisibility());
        // The position of tour 11 in the day's data.
        int tour = IntStream.range(0, events.EventsArray.size())
                .filter(i -> "11".equals(events.EventsArray.get(i).get("CalanderId"))).findFirst().getAsInt();
        // The leave's row is passed back as convertView, so the adapter reuses it; the reschedule
        // control must be made visible again rather than left hidden from the leave.
        row = events.events_adapter.getView(tour, row, events.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layReschedule).getVisibility());
    }

    @Test
    public void addsATourToAPickedClientWithAPurpose() throws Exception {
        CalendarView calendar = schedule();
        EventView events = today(calendar);
        EventView.EventDialogDialog dialog = addDialog(events);
        pickClient(events, dialog, "Ahmedabad Pumps 22");
        // The client field gets the company, a newline, then the contact and mobile, once the pick
        // result has been handed back.
        assertEquals("Ahmedabad Pumps 22\nAmit Patel, 9825000814", ((EditText) dialog.findViewById(R.id.edClientsName)).getText().toString());
        select(dialog.findViewById(R.id.spnPorposeList), "New Client Meeting");
        save(events, dialog);

        Calendar today = Calendar.getInstance();
        JSONObject tour = saved("101", today.get(Calendar.YEAR), "Date", ymd(today), "ClientId", "22");
        assertNotNull(tour);
        // The service stores IsTour 1 and PurposeId 3 for the picked purpose label, along with the
        // picked company.
        assertEquals("1 Ahmedabad Pumps 22 3 New Client Meeting",
                tour.getString("IsTour") + " " + tour.getString("CompanyName") + " " + tour.getString("PurposeId") + " " + tour.getString("Purpose"));
        assertEquals("Ahmedabad Pumps 22", text(row(events, tour.getString("CalanderId")), R.id.txtCompanyName));
        // The grid's shared CalendarArray entry for today now lists a Tour, showing that the grid
        // data was refreshed after the add.
        assertTrue(CalendarView.CalendarArray.get(cell(today.get(Calendar.DAY_OF_MONTH))).get("Events").contains("Tour"));
    }

    @Test
    public void reschedulesATour() throws Exception {
        CalendarView calendar = schedule();
        Calendar on = plusDays(12);
        // Day + 12 holds seeded tour 13.
        EventView events = day(calendar, on);
        Calendar to = plusDays(2);

        // Captured before the picker, since the list is reloaded only after Ok.
        Events_Adapter shown = events.events_adapter;
        reschedule(events, row(events, "13"), to);
        StandIn.waitFor(() -> events.events_adapter != shown);

        // The original event keeps its date and records the new day as RescheduleDate; a copy with
        // client 11, purpose 4 and IsTour 1 is created on the new day. Each is looked up in its
        // own year, since the two days can fall in different years.
        assertEquals(ymd(to), saved("101", on.get(Calendar.YEAR), "CalanderId", "13").getString("RescheduleDate"));
        assertNotNull(saved("101", to.get(Calendar.YEAR), "Date", ymd(to), "ClientId", "11", "PurposeId", "4", "IsTour", "1"));
        // The row writes the new date as dd-MM-yyyy, while the service stores yyyy-MM-dd.
        assertEquals(String.format("Date : %02d-%02d-%04d", to.get(Calendar.DAY_OF_MONTH), to.get(Calendar.MONTH) + 1,
                to.get(Calendar.YEAR)), text(row(events, "13"), R.id.txtReschedule));
    }

    @Test
    public void checksInAndOutWithTheLocationTheStatusAndANote() throws Exception {
        CalendarView calendar = schedule();
        EventView events = day(calendar, seeded(10));
        int year = seeded(10).get(Calendar.YEAR);
        // The fix is delivered before check-in; the check-in and check-out steps below depend on
        // it.
        locate();

        tapAndReload(events, row(events, "6").findViewById(R.id.layCheckin));
        // The screen holds the fix's coordinates as text; 72.5660, stored as a double, prints as
        // 72.566.
        assertEquals("23.0395 72.566", events.sLatitude + " " + events.sLongitude);
        assertEquals("1 0", saved("101", year, "CalanderId", "6").getString("IsCheckedIn") + " "
                + saved("101", year, "CalanderId", "6").getString("IsCheckedOut"));

        // The list was rebuilt by the check-in, so the row is fetched again; once checked in, only
        // check-out is offered.
        View row = row(events, "6");
        assertEquals(View.GONE, row.findViewById(R.id.layCheckin).getVisibility());
        row.findViewById(R.id.layCheckout).performClick();
        select(events.checkOutDialog.findViewById(R.id.spnStatus), "Met Client");
        ((EditText) events.checkOutDialog.findViewById(R.id.edNotes)).setText("Owner met, order next week");
        events.checkOutDialog.findViewById(R.id.layCheckOut).performClick();
        // Captured after the dialog's button but before yes, because the reload follows the
        // confirmation.
        Events_Adapter shown = events.events_adapter;
        yes();
        StandIn.waitFor(() -> events.events_adapter != shown);

        JSONObject saved = saved("101", year, "CalanderId", "6");
        assertEquals("1 Met Client Owner met, order next week",
                saved.getString("IsCheckedOut") + " " + saved.getString("StatusName") + " " + saved.getString("Notes"));
        assertEquals(View.GONE, row(events, "6").findViewById(R.id.layCheckout).getVisibility());
    }

    @Test
    public void deletesALeave() throws Exception {
        // The session becomes user 102's before any screen opens, so the add, the grid and the
        // lookups all use that user's year.
        StandIn.session(app, "102", "Sunil Pawar", "9123456780", "2", "Maharashtra", "SE", "1", "15");
        CalendarView calendar = schedule();
        EventView events = today(calendar);
        EventView.EventDialogDialog dialog = addDialog(events);
        dialog.findViewById(R.id.rdLeave).performClick();
        save(events, dialog);
        Calendar today = Calendar.getInstance();
        String id = saved("102", today.get(Calendar.YEAR), "Date", ymd(today), "IsLeave", "1").getString("CalanderId");

        int day = today.get(Calendar.DAY_OF_MONTH);
        // Kept so the same view can be passed back as convertView once the leave is gone.
        View leaveCell = calendar.calendarView.getAdapter().getView(cell(day), null, calendar.calendarView);
        assertEquals(R.drawable.round_lay_leave, colour(leaveCell));

        View delete = row(events, id).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Captured after the delete tap, before the confirmation that triggers the reload.
        Events_Adapter shown = events.events_adapter;
        yes();
        StandIn.waitFor(() -> events.events_adapter != shown);

        assertNull(saved("102", today.get(Calendar.YEAR), "CalanderId", id));
        assertNull(row(events, id));
        // Back on the grid, the day's cell, drawn again, loses the leave colour (user 102's tour is on the 10th).
        View redrawn = calendar.calendarView.getAdapter().getView(cell(day), leaveCell, calendar.calendarView);
        // On any day but the 10th the cell has no event left, so no background and 0.
        assertEquals(day == 10 ? R.drawable.round_lay_tour : 0, colour(redrawn));
    }

    @Test
    public void anEventAddedOfflineIsQueuedAndSentWithTheNextAdd() throws Exception {
        CalendarView calendar = schedule();
        // Offline before the day opens, so the save cannot reach the service.
        online(false);
        EventView events = today(calendar);
        EventView.EventDialogDialog dialog = addDialog(events);
        pickClient(events, dialog, "Ahmedabad Pumps 29");
        select(dialog.findViewById(R.id.spnPorposeList), "Complaint Visit");
        save(events, dialog);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // The add is held as exactly one queued offline event and already appears in the day's
        // list, while the service has no such row.
        assertEquals(1, OfflineStore.getOffEvents(app).size());
        assertTrue(events.EventsArray.stream().anyMatch(e -> "Ahmedabad Pumps 29".equals(e.get("CompanyName"))));
        assertNull(saved("101", year, "Date", ymd(today), "ClientId", "29"));

        online(true);
        dialog = addDialog(events);
        // A holiday needs neither client nor purpose, so this second add saves directly once back
        // online.
        dialog.findViewById(R.id.rdHoliday).performClick();
        save(events, dialog);

        JSONObject tour = saved("101", year, "Date", ymd(today), "ClientId", "29");
        assertNotNull(tour);
        assertEquals("1 Ahmedabad Pumps 29 Complaint Visit", tour.getString("IsTour") + " " + tour.getString("CompanyName")
                + " " + tour.getString("Purpose"));
        assertNotNull(saved("101", year, "Date", ymd(today), "IsHoliday", "1"));
        // After the online add, the queued tour is stored and the offline queue is empty.
        assertEquals(0, OfflineStore.getOffEvents(app).size());
    }

    // ---- refusals ----

    @Test
    public void refusesATourWithoutAClientOrAPurpose() throws Exception {
        CalendarView calendar = schedule();
        EventView events = today(calendar);
        EventView.EventDialogDialog dialog = addDialog(events);
        // A new event defaults to the tour form with its purpose spinner shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.laySpn).getVisibility());

        dialog.findViewById(R.id.layAdd).performClick();
        // Checks run in order: the client first, then the purpose; each refusal keeps the dialog
        // open and saves nothing.
        assertEquals("Please Select a Client", ShadowToast.getTextOfLatestToast());
        pickClient(events, dialog, "Ahmedabad Pumps 36");
        dialog.findViewById(R.id.layAdd).performClick();
        assertEquals("Please Select a Purpose", ShadowToast.getTextOfLatestToast());

        assertTrue(dialog.isShowing());
        Calendar today = Calendar.getInstance();
        assertNull(saved("101", today.get(Calendar.YEAR), "Date", ymd(today), "ClientId", "36"));
    }

    @Test
    public void refusesACheckOutWithoutStatusAndARescheduleBeforeToday() throws Exception {
        CalendarView calendar = schedule();
        // Yesterday holds seeded event 8, pending check-out; day + 6 holds tour 11.
        Calendar yesterday = plusDays(-1), later = plusDays(6);
        EventView events = day(calendar, yesterday);
        locate();
        row(events, "8").findViewById(R.id.layCheckout).performClick();
        events.checkOutDialog.findViewById(R.id.layCheckOut).performClick();
        assertEquals("Please Select a Status", ShadowToast.getTextOfLatestToast());
        assertTrue(events.checkOutDialog.isShowing());
        // The refused check-out leaves IsCheckedOut at "0" in the service.
        assertEquals("0", saved("101", yesterday.get(Calendar.YEAR), "CalanderId", "8").getString("IsCheckedOut"));
        // The day's screen is finished before the calendar opens another day.
        events.finish();

        events = day(calendar, later);
        // A date before today is refused with a toast, and IsReschedule stays "0".
        reschedule(events, row(events, "11"), plusDays(-1));
        assertEquals("Please Select Current Date Or Greater.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", saved("101", later.get(Calendar.YEAR), "CalanderId", "11").getString("IsReschedule"));
    }

    @Test
    public void refusesACheckOutWhenNoStatusListIsStored() throws Exception {
        CalendarView calendar = schedule();
        // The stored status list is emptied after the screens have loaded, so the check-out dialog
        // has no status to offer.
        MySession.setStatusList(app, "");
        Calendar yesterday = plusDays(-1);
        EventView events = day(calendar, yesterday);
        locate();
        row(events, "8").findViewById(R.id.layCheckout).performClick();
        // Cleared after the dialog opens, so the toast checked comes from the check-out tap.
        ShadowToast.reset();
        events.checkOutDialog.findViewById(R.id.layCheckOut).performClick();
        assertEquals("Please Select a Status", ShadowToast.getTextOfLatestToast());
        assertTrue(events.checkOutDialog.isShowing());
    }

    @Test
    public void refusesACheckInAndACheckOutBeforeAnyLocationFix() throws Exception {
        // With no stored location the screens have no fix, and neither check-in nor check-out may
        // proceed.
        OfflineStore.mLocation = null;
        CalendarView calendar = schedule();
        Calendar later = plusDays(6), yesterday = plusDays(-1);
        EventView events = day(calendar, later);
        row(events, "11").findViewById(R.id.layCheckin).performClick();
        assertEquals("Please Wait For Location", ShadowToast.getTextOfLatestToast());
        events.finish();

        events = day(calendar, yesterday);
        ShadowToast.reset();
        row(events, "8").findViewById(R.id.layCheckout).performClick();
        assertEquals("Please Wait For Location", ShadowToast.getTextOfLatestToast());
        // The check-out dialog was never created, and tour 11 is still not checked in at the
        // service.
        assertNull(events.checkOutDialog);
        assertEquals("0", saved("101", later.get(Calendar.YEAR), "CalanderId", "11").getString("IsCheckedIn"));
    }
}
