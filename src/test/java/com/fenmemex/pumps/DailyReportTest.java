/*
 * Drives the Daily Report screen: it is opened from Home's tile and moved to the seeded day, where
 * each plan row has one button in its first objective. The button's label tells whether a report
 * was saved: "Report" opens DailyReportReport to write one, and "  View  " opens DailyReportView
 * to read it. Saved reports are checked by reading the seeded day's rows back from the service,
 * comparing MemoReport and CashReport with plans and rows. Validation tests check the toast, the
 * field error and that nothing was stored.
 */
package com.fenmemex.pumps;

import static com.fenmemex.pumps.DailySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Daily Report from Home's tile: a date's plans, reporting what each objective achieved, viewing a saved report. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    /**
     * StandIn.start runs before each test, ahead of the waits and intent lookups used below.
     */
    @Before
    public void startStandIn() {
        StandIn.start();
    }

    /** Daily Report on the seeded day, its plans loaded. */
    private DailyReport dailyReport() {
        Home home = home();
        home.findViewById(R.id.layDailyReport).performClick();
        DailyReport report = open(home, DailyReport.class);
        // The first wait covers the load on opening; the second covers the reload after pickDate,
        // so the list holds the seeded day's plans.
        StandIn.waitFor(() -> !report.isAsync);
        pickDate(report, SEEDED_DAY);
        StandIn.waitFor(() -> !report.isAsync);
        return report;
    }

    /** Taps the button of the company's plan in Daily Report. */
    private static View button(DailyReport report, String company) {
        View row = row((ListView) report.findViewById(R.id.listView), R.id.txtParty, company);
        // Only the first objective's layReport is used as the plan's button.
        return ((ViewGroup) row.findViewById(R.id.layObject)).getChildAt(0).findViewById(R.id.layReport);
    }

    private static DailyReportReport reportScreen(DailyReport report, String company) {
        button(report, company).performClick();
        return open(report, DailyReportReport.class);
    }

    @Test
    public void listsADatesPlansAndViewsASavedReport() {
        DailyReport report = dailyReport();
        assertEquals("Daily Report : 05-03-2026", text(report, R.id.txtTitle));
        assertEquals(4, ((ListView) report.findViewById(R.id.listView)).getAdapter().getCount());
        // A plan with no saved report shows "Report"; one with a saved report shows "  View  ",
        // spaces included.
        assertEquals("Report", text(button(report, "Vadodara Agro 3"), R.id.txtReport));
        View view = button(report, "Surat Irrigation 2");
        assertEquals("  View  ", text(view, R.id.txtReport));

        view.performClick();
        DailyReportView screen = open(report, DailyReportView.class);
        assertEquals("Surat Irrigation 2\nBharat Shah", text(screen, R.id.edClientsName));
        LinearLayout rows = screen.findViewById(R.id.layMain);
        assertEquals("Payment Collection | New Enquiry", texts(rows, R.id.txtOBJ));
        assertEquals("20 | Ask for an order", texts(rows, R.id.txtTRG));
        assertEquals("Collected part payment | Two enquiries", texts(rows, R.id.edRPT));
        // Only the first row shows its achieved amount, 15.5; the New Enquiry row hides layACV.
        assertEquals("15.5", text(rows.getChildAt(0), R.id.edACV));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.layACV).getVisibility());
        // The view screen has no save button.
        assertEquals(View.GONE, screen.findViewById(R.id.layRight).getVisibility());
    }

    @Test
    public void savesWhatEachObjectiveAchieved() throws Exception {
        DailyReport report = dailyReport();
        DailyReportReport screen = reportScreen(report, "Ahmedabad Pumps 8");
        LinearLayout rows = screen.findViewById(R.id.layMain);
        assertEquals("Order Value | Product Demo", texts(rows, R.id.txtOBJ));
        // The Product Demo row hides its achieved field, so only Order Value gets an amount.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.layACV).getVisibility());

        enterText(rows.getChildAt(0).findViewById(R.id.layRPT), "Order booked");
        ((EditText) rows.getChildAt(0).findViewById(R.id.edACV)).setText("45");
        enterText(rows.getChildAt(1).findViewById(R.id.layRPT), "Demo done at the shop");
        screen.findViewById(R.id.layRight).performClick();
        StandIn.waitFor(screen::isFinishing);
        assertEquals("Report Successfully Added", ShadowToast.getTextOfLatestToast());

        // Targets stay as planned, and the row without an achieved amount stores an empty
        // CashReport.
        assertEquals("Order Value=50 MemoReport=Order booked CashReport=45"
                        + " | Product Demo=Show the new pump MemoReport=Demo done at the shop CashReport=",
                rows(plans(SEEDED_DAY), "CompanyName", "Ahmedabad Pumps 8", "MemoReport", "CashReport"));
    }

    @Test
    public void aPlainSaveWithNoPartyAfterAddMoreClosesWithoutSaving() {
        DailyReportReport screen = reportScreen(dailyReport(), "Unknown Company");
        screen.findViewById(R.id.laySelectClients).performClick();
        Intent request = StandIn.next(screen);
        Clients_List clients = open(request, Clients_List.class);
        pick(screen, request, clients, (ListView) clients.findViewById(R.id.listView), R.id.txtCompanyName, "Rajkot Hardware 18");
        enterText(((LinearLayout) screen.findViewById(R.id.layMain)).getChildAt(0).findViewById(R.id.layRPT), "Met a new dealer");
        // layAddMore finishes this screen and starts another DailyReportReport, which is opened
        // from the intent it sent.
        screen.findViewById(R.id.layAddMore).performClick();
        StandIn.waitFor(screen::isFinishing);

        DailyReportReport again = open(screen, DailyReportReport.class);
        EditText report = ((LinearLayout) again.findViewById(R.id.layMain)).getChildAt(0).findViewById(R.id.edRPT);
        // On the second screen, with no party picked, save closes it at once with the success
        // toast and flags no error on the empty report.
        again.findViewById(R.id.layRight).performClick();
        assertTrue(again.isFinishing());
        assertNull(report.getError());
        assertEquals("Report Successfully Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAMissingReportOrAchievementAndTheHashSign() throws Exception {
        DailyReportReport screen = reportScreen(dailyReport(), "Vadodara Agro 3");
        LinearLayout rows = screen.findViewById(R.id.layMain);
        EditText report = rows.getChildAt(0).findViewById(R.id.edRPT);
        EditText achieved = rows.getChildAt(0).findViewById(R.id.edACV);

        // An empty report is refused with both a toast and an error on the report field.
        screen.findViewById(R.id.layRight).performClick();
        assertEquals("Enter Your Report", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Your Report", report.getError().toString());

        enterText(rows.getChildAt(0).findViewById(R.id.layRPT), "Paid # cash").dismiss();
        assertEquals("# Sign not allow.", ShadowToast.getTextOfLatestToast());
        // Text with the hash sign is refused and the report field stays empty.
        assertEquals("", report.getText().toString());

        enterText(rows.getChildAt(0).findViewById(R.id.layRPT), "Paid in cash");
        enterText(rows.getChildAt(1).findViewById(R.id.layRPT), "Met the owner");
        screen.findViewById(R.id.layRight).performClick();
        // With both reports written, Payment Collection still needs its achieved amount, so the
        // error moves to that field.
        assertEquals("Enter Achieved", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Achieved", achieved.getError().toString());

        assertFalse(screen.isFinishing());
        // The screen stays open, and both rows keep an empty MemoReport on the server.
        assertEquals("Payment Collection=30 MemoReport= | New Enquiry=Meet the owner MemoReport=",
                rows(plans(SEEDED_DAY), "CompanyName", "Vadodara Agro 3", "MemoReport"));
    }
}
