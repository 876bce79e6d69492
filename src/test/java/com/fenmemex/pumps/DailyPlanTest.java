/*
 * Drives the Daily Plan screen through Robolectric by reaching Home with DailySteps, tapping its
 * Daily Plan tile and waiting for the screen's lists before acting. Plans are added through
 * DailyPlanAdd, whose party and district pickers are separate screens; their results are handed
 * back by hand with pick. Saved plans are checked by reading the day's rows back from the service
 * with plans and rows, not from the screen. One test replaces the AsyncTask executor so queued
 * tasks run in order, and another switches connectivity off and on to cover a plan saved offline.
 */
package com.fenmemex.pumps;

import static com.fenmemex.pumps.DailySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmemex.utils.MySession;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Daily Plan from Home's tile: a date's plans and the month's districts; adding plans through DailyPlanAdd. */
@RunWith(RobolectricTestRunner.class)
public class DailyPlanTest {

    /**
     * StandIn.start runs before each test, ahead of any helper here that calls StandIn.waitFor or
     * StandIn.next.
     */
    @Before
    public void startStandIn() {
        StandIn.start();
    }

    /**
     * Opens Home, taps the tile, starts DailyPlan from the intent Home sent and waits on loaded,
     * so the returned screen already has its lists for the date it opened on.
     */
    private DailyPlan dailyPlan() {
        Home home = home();
        home.findViewById(R.id.layDailyPlan).performClick();
        DailyPlan plan = open(home, DailyPlan.class);
        loaded(plan);
        return plan;
    }

    private static void loaded(DailyPlan plan) {
        // Waits on both the flag and the district task, because the tests assert both the plan
        // list and listViewEvents; the cast is what exposes getStatus.
        StandIn.waitFor(() -> !plan.isAsync && ((AsyncTask<?, ?, ?>) plan.eventListAsync).getStatus() == AsyncTask.Status.FINISHED);
    }

    private static DailyPlanAdd add(DailyPlan plan) {
        // layRight is the add button; for a future date it is GONE, so add is only called while
        // DailyPlan shows today or an earlier day.
        plan.findViewById(R.id.layRight).performClick();
        return open(plan, DailyPlanAdd.class);
    }

    /** Taps the party field and picks the party by company name in the client list. */
    private static void party(DailyPlanAdd add, String company) {
        // The client list is started for a result, so the request intent is kept and passed to
        // pick, which delivers the chosen row back to add.
        add.findViewById(R.id.laySelectClients).performClick();
        Intent request = StandIn.next(add);
        Clients_List clients = open(request, Clients_List.class);
        pick(add, request, clients, (ListView) clients.findViewById(R.id.listView), R.id.txtCompanyName, company);
    }

    private static void save(DailyPlanAdd add) {
        // layRight on DailyPlanAdd is the save button; waiting for the screen to finish and then
        // checking the toast tells a real save apart from a validation toast.
        add.findViewById(R.id.layRight).performClick();
        StandIn.waitFor(add::isFinishing);
        assertEquals("Data Successfully Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsADatesPlansAndTheMonthsDistricts() {
        DailyPlan plan = dailyPlan();
        pickDate(plan, SEEDED_DAY);
        loaded(plan);

        // SEEDED_DAY is built with Calendar.MARCH, which is zero-based, so the title shows 03 for
        // the month in day-month-year order.
        assertEquals("Daily Plan : 05-03-2026", text(plan, R.id.txtTitle));
        ListView list = plan.findViewById(R.id.listView);
        // The seeded day has four plan rows for user 101, and each is found by its party text
        // instead of its position.
        assertEquals(4, list.getAdapter().getCount());
        View row = row(list, R.id.txtParty, "Ahmedabad Pumps 8");
        assertEquals("Ahmedabad", text(row, R.id.txtDistrict));
        // Each child of layObject is one objective shown as "Objective: target", and texts joins
        // them in order with " | ".
        assertEquals("Order Value: 50 | Product Demo: Show the new pump", texts(row.findViewById(R.id.layObject), R.id.txt));
        // A plan for an unknown party still carries its own district, here Rajkot.
        row = row(list, R.id.txtParty, "Unknown Company");
        assertEquals("Rajkot", text(row, R.id.txtDistrict));
        assertEquals("New Enquiry: Find a dealer", texts(row.findViewById(R.id.layObject), R.id.txt));

        assertEquals(View.VISIBLE, plan.findViewById(R.id.layViewEvents).getVisibility());
        // The event list shows the month's districts, one row each.
        assertEquals("Ahmedabad | Rajkot", listTexts((ListView) plan.findViewById(R.id.listViewEvents), R.id.txt));
        // The add button shows because the seeded day is in the past.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.layRight).getVisibility());
    }

    @Test
    public void addsAPlanForAClientWithObjectivesAndTargets() throws Exception {
        DailyPlanAdd add = add(dailyPlan());
        party(add, "Ahmedabad Pumps 15");
        // A known client fills the name field with the company, a line break, then the contact
        // name and phone.
        assertEquals("Ahmedabad Pumps 15\nOmkar Shah, 9825000555", text(add, R.id.edClientsName));
        // layOver hides once a known client is chosen; for an unknown party layDistrict shows
        // instead, as the next test checks.
        assertEquals(View.GONE, add.findViewById(R.id.layOver).getVisibility());

        // Order Value takes a number typed into edn1, while Product Demo takes text through the
        // dialog behind lay2.
        select(add.findViewById(R.id.spn1), "Order Value");
        ((EditText) add.findViewById(R.id.edn1)).setText("120");
        select(add.findViewById(R.id.spn2), "Product Demo");
        enterText(add.findViewById(R.id.lay2), "Demo at the shop");
        save(add);

        // Each objective is stored as its own row, and both rows carry the chosen client's id.
        assertEquals("Order Value=120 ClientId=15 | Product Demo=Demo at the shop ClientId=15",
                rows(plans(today(0)), "CompanyName", "Ahmedabad Pumps 15", "ClientId"));
    }

    @Test
    public void addsAPlanForAnUnknownPartyWithDistrictAndClientType() throws Exception {
        DailyPlanAdd add = add(dailyPlan());
        party(add, "Unknown Company");
        assertEquals(View.VISIBLE, add.findViewById(R.id.layDistrict).getVisibility());

        add.findViewById(R.id.laySelectDistrict).performClick();
        Intent request = StandIn.next(add);
        District_List districts = open(request, District_List.class);
        pick(add, request, districts, (ListView) districts.findViewById(R.id.listView), R.id.txtDistrictName, "Vadodara");
        // The district field shows the district name followed by its state.
        assertEquals("Vadodara, Gujarat", text(add, R.id.edDistrict));
        select(add.findViewById(R.id.spnClientType), "Contractor");
        select(add.findViewById(R.id.spn1), "New Enquiry");
        enterText(add.findViewById(R.id.lay1), "Meet new dealers in Vadodara");
        save(add);

        // With no known client the row keeps ClientId 0 and an empty CompanyName, and it stores
        // the chosen district and client type instead.
        assertEquals("New Enquiry=Meet new dealers in Vadodara ClientId=0 CompanyName= DistrictId=13 District=Vadodara ClientTypeId=3",
                rows(plans(today(0)), "Target", "Meet new dealers in Vadodara", "ClientId", "CompanyName", "DistrictId",
                        "District", "ClientTypeId"));
    }

    @Test
    public void showsTheObjectivesAndClientTypesFetchedWhenTheCachesAreEmpty() {
        DailyPlan plan = dailyPlan();
        // Emptying both session caches makes DailyPlanAdd fetch the objectives and client types
        // itself.
        MySession.setObjectResult(plan, "");
        MySession.setClientTypeList(plan, "");
        // The screen's tasks run one by one on this thread: each shows the empty cache, then downloads.
        List<Runnable> tasks = new ArrayList<>();
        // The executor only collects tasks, so none runs until runQueued, which runs them one
        // after another on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        DailyPlanAdd add = add(plan);
        StandIn.runQueued(tasks);

        // select throws if the label is missing, so these two calls assert that the fetched lists
        // reached the spinners.
        select(add.findViewById(R.id.spn1), "Order Value");
        select(add.findViewById(R.id.spnClientType), "Contractor");
    }

    @Test
    public void aPlanSavedOfflineIsSentWithTheNextSave() throws Exception {
        DailyPlan plan = dailyPlan();
        DailyPlanAdd add = add(plan);
        pickDate(add, today(-1));
        party(add, "Surat Irrigation 9");
        select(add.findViewById(R.id.spn1), "Payment Collection");
        ((EditText) add.findViewById(R.id.edn1)).setText("75");
        // With no active network the save still finishes with the success toast, but the plan is
        // kept in OfflineStore and not on the server.
        online(false);
        save(add);
        assertEquals("", rows(plans(today(-1)), "CompanyName", "Surat Irrigation 9"));
        assertEquals(1, OfflineStore.getDailyPlanOff(add).size());

        // The next plan is for the same party on another day: each plan goes with its own date and objectives.
        online(true);
        // Back online, the next save also sends the queued plan; each plan lands on its own date,
        // and the queue is left empty.
        DailyPlanAdd again = add(plan);
        pickDate(again, today(0));
        party(again, "Surat Irrigation 9");
        select(again.findViewById(R.id.spn1), "New Enquiry");
        enterText(again.findViewById(R.id.lay1), "Second visit");
        save(again);

        JSONArray yesterday = plans(today(-1));
        JSONArray todays = plans(today(0));
        assertEquals("Payment Collection=75", rows(yesterday, "CompanyName", "Surat Irrigation 9"));
        assertEquals("New Enquiry=Second visit", rows(todays, "CompanyName", "Surat Irrigation 9"));
        assertEquals(0, OfflineStore.getDailyPlanOff(again).size());
    }

    @Test
    public void refusesNoPartyNoObjectiveALaterDateAndTheHashSign() throws Exception {
        DailyPlan plan = dailyPlan();
        pickDate(plan, today(1));
        loaded(plan);
        // A future date hides the add button, so the test goes back to today before adding.
        assertEquals(View.GONE, plan.findViewById(R.id.layRight).getVisibility());
        pickDate(plan, today(0));
        loaded(plan);

        DailyPlanAdd add = add(plan);
        add.findViewById(R.id.layOver).performClick();
        // layOver refuses before any client is picked.
        assertEquals("Please Select Clients", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Select Party Name", ShadowToast.getTextOfLatestToast());

        pickDate(add, today(1));
        // A later date is refused with a toast, and the title keeps today's date.
        assertEquals("Please Select Current Date Or Before Date", ShadowToast.getTextOfLatestToast());
        assertEquals("Daily Plan Add : " + dmy(today(0)), text(add, R.id.txtTitle));

        party(add, "Rajkot Hardware 18");
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Select At least One Object", ShadowToast.getTextOfLatestToast());

        select(add.findViewById(R.id.spn1), "Product Demo");
        // The hash sign is refused; dismiss closes the text dialog before the next tap.
        enterText(add.findViewById(R.id.lay1), "Demo # 2").dismiss();
        assertEquals("# Sign not allow.", ShadowToast.getTextOfLatestToast());
        // ed1 is left empty after the refused text, so saving then flags it as blank.
        assertEquals("", text(add, R.id.ed1));
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Can't Be Blank", ((EditText) add.findViewById(R.id.ed1)).getError().toString());

        // Every refusal leaves the screen open, and nothing for this party reaches the server.
        assertFalse(add.isFinishing());
        assertEquals("", rows(plans(today(0)), "CompanyName", "Rajkot Hardware 18"));
    }
}
