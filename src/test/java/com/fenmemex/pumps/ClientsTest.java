/*
 * Robolectric tests that follow the client screens the way a signed-in salesman reaches them.
 * openHome builds MainActivity, follows the intent it starts into Home and waits out Home's
 * progress dialog; next() then builds each following screen from the intent its parent started,
 * and handBack returns a picker's result to the screen that asked. Expected values are read from
 * the same service through call(), so assertions compare each screen with what the service holds
 * rather than with fixed lists. Gallery picks are served through the shadow content resolver. Two
 * tests swap the AsyncTask executor for a list so they choose when each background step runs.
 */
package com.fenmemex.pumps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The client screens as the signed-in salesman (user 101, Gujarat) reaches them from Home's Clients tile. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    // Two small images, as a gallery would hand them over: 48x30 and 64x28 pixels.
    static final byte[] CARD = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAeCAIAAADlxgqWAAAARklEQVR4Xu3OoRUAIAwD0S7BiOzJZmBQNScbcfeion7dsKof033Q2md8gmiCaIJogmjZoJwEUYIoQZQgShAliBJECaLiQA+AnMi8Il2xugAAAABJRU5ErkJggg==");
    /**
     * pickImage hands these bytes to the shadow content resolver, and the add test later compares
     * them byte for byte with what the image hosts serve back.
     */
    static final byte[] CHEQUE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAcCAIAAABeRy4FAAAAR0lEQVR4Xu3PsQ0AIAwDwUxEwX6ZPTQ0sMDL0r9cubua8Oo/0rqA1TtuAugJoCeAngB6DyA3AXQC6ATQCaATQCeATgCdALoDRdNwcSOML1sAAAAASUVORK5CYII=");

    /**
     * Set before each test; used to read the MySession caches and to clear the stored state list.
     */
    Application app;

    @Before
    public void signedIn() {
        app = StandIn.signedIn();
    }

    // ---- the way there ----

    /** Home as the launcher opens it for a signed-in user, after its first download of the cached lists. */
    private Home openHome() {
        // The intent MainActivity starts is what Home is built from; the assert fails the test if
        // none is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = StandIn.next(main);
        assertNotNull(intent);
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        // Home shows a progress dialog while its first download runs. This dialog is captured
        // right after setup and waited on until it is hidden, so the cached lists are filled when
        // Home is returned.
        Dialog progress = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> !progress.isShowing());
        return home;
    }

    /** Home's Clients tile, then the first list the screen shows. */
    private Clients_List openClients() {
        Home home = openHome();
        home.findViewById(R.id.layClient).performClick();
        Clients_List list = next(home, Clients_List.class);
        // The title gains its count only once a list is shown, so waiting on the prefix marks the
        // first list as on screen.
        waitForTitle(list, "Clients List (");
        return list;
    }

    /** The intent of the screen the activity started last (Robolectric logs each start twice: started, and for a result). */
    private static Intent started(Activity from) {
        // A start for a result is logged in both places; removing the for-result entry as well
        // keeps the two logs in step, so a later call does not read an older start.
        shadowOf(from).getNextStartedActivityForResult();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen the activity started last, built from the intent it started. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from);
        // Fails early if the parent opened some other screen than expected, before trying to build
        // it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the picker's result back to the screen that asked for it, as the system does when the picker finishes. */
    private static void handBack(Activity asker, Activity picker) {
        assertTrue(picker.isFinishing());
        // receiveResult finds the request code by matching the picker's starting intent to the one
        // asker started, then delivers the picker's result code and data to asker.
        shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void waitForTitle(Activity screen, String start) {
        TextView title = screen.findViewById(R.id.txtTitle);
        StandIn.waitFor(() -> title.getText().toString().startsWith(start));
    }

    /** Types into the search box and waits for the search to show its count. */
    private static void search(Activity screen, String text) {
        TextView title = screen.findViewById(R.id.txtTitle);
        // Clearing the title first makes the wait below see the count of this search, not the
        // count that was already shown.
        title.setText("");
        ((EditText) screen.findViewById(R.id.edSearch)).setText(text);
        waitForTitle(screen, "Clients List (");
    }

    private static void select(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                // The next layout pass tells the screen's listener.
                StandIn.waitFor(() -> true);
                return;
            }
        }
        // Fails with the item's name when the spinner has no such entry, for example a list that
        // has not loaded yet.
        throw new AssertionError("No " + item);
    }

    /** The first line (company) of each row shown. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        // The null check lets rows be read before any adapter is set, giving an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.txtCompanyName)).getText().toString());
        }
        return out;
    }

    private static void tapRow(Activity screen, String company) {
        ListView list = screen.findViewById(R.id.listView);
        // Rows are tapped by company name rather than by position, so the tap still hits the right
        // row in filtered lists.
        int i = rows(screen).indexOf(company);
        assertTrue(company, i >= 0);
        // The index found is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Picks an image in the gallery for the row that opens the image dialog. */
    private static void pickImage(AddClient add, int rowId, byte[] image, String name) {
        add.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tapped row must open ImageSelectDialog; its Gallery option then starts an
        // ACTION_OPEN_DOCUMENT request.
        assertTrue(dialog instanceof AddClient.ImageSelectDialog && dialog.isShowing());
        dialog.findViewById(R.id.layGallery).performClick();
        Intent gallery = started(add);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/" + name);
        // The stream is registered for the URI before the result is delivered, so the screen can
        // read the bytes while it handles the result; name keeps the URIs of separate picks apart.
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** The bitmap an ImageView shows once Picasso has put it there (its dispatcher batches results for 200 ms). */
    private static Bitmap shownBitmap(ImageView view) {
        StandIn.waitFor(() -> {
            // Each poll moves the main looper 250 ms on, past the 200 ms batch, so a result queued
            // by Picasso is delivered before the drawable is checked.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return view.getDrawable() instanceof BitmapDrawable;
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // ---- reading back from the stand-in ----

    private static String call(String operation, String... params) {
        List<String> ob = new ArrayList<>();
        // Params are read two at a time as name then value: call("X", "UID", "101") builds one
        // entry from OB.SetData("UID", "101").
        for (int i = 0; i < params.length; i += 2) {
            ob.add(OB.SetData(params[i], params[i + 1]));
        }
        // With no params an empty string is sent, not the empty list's text "[]".
        return GetDataFromSVC.GetData("ED", params.length == 0 ? "" : ob.toString(), operation);
    }

    /** Every client the service lists for user 101, page by page. */
    private static List<JSONObject> serverClients() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Pages are requested from 1 with 100 rows each until a page comes back empty; a short
        // page is not taken as the end.
        for (int page = 1; ; page++) {
            JSONArray rows = new JSONObject(call("storeA_GetNewClientList", "UID", "101", "PageNumber", "" + page, "PageSize", "100"))
                    .getJSONArray("ECOUNT");
            if (rows.length() == 0) {
                return out;
            }
            for (int i = 0; i < rows.length(); i++) {
                out.add(rows.getJSONObject(i));
            }
        }
    }

    private static List<String> serverCompanies(String stateId, boolean mainDealersOnly) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject c : serverClients()) {
            // StateId is compared as text, and when mainDealersOnly is set only rows whose
            // OnParentList is "1" are kept; the order of the service's pages is kept.
            if (c.getString("StateId").equals(stateId) && (!mainDealersOnly || c.getString("OnParentList").equals("1"))) {
                out.add(c.getString("CompanyName"));
            }
        }
        return out;
    }

    private static JSONObject profile(String clientId) throws Exception {
        // Takes the first row of ECOUNT; an empty result throws.
        return new JSONObject(call("storeA_GetClientProfile", "UID", "101", "ClientId", clientId)).getJSONArray("ECOUNT").getJSONObject(0);
    }

    private static byte[] served(String host, String path) throws Exception {
        // Only spaces in the stored path are escaped, as %20, before the path is appended to the
        // host.
        HttpURLConnection c = (HttpURLConnection) new URL(host + path.replace(" ", "%20")).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- the jobs ----

    @Test
    public void listsTheCachedAndDownloadedClientsOfAStateAndSearches() throws Exception {
        Home home = openHome();
        // Added at the office after Home's download: only the list's own download brings it.
        call("storeA_SaveClientNew", "UID", "101", "CompanyName", "Navsari Pipes", "ContactPersonName", "Yogesh Joshi",
                "MobileNo", "9825099001", "DistrictId", "12", "StateId", "1", "Town", "Navsari", "ClientTypeId", "3");
        // Saved after Home's download, so the cache must not hold it yet; the later wait shows
        // that the list screen's own download rewrote the cache.
        assertFalse(MySession.getClientsArray(app).toString().contains("Navsari Pipes"));

        home.findViewById(R.id.layClient).performClick();
        Clients_List list = next(home, Clients_List.class);
        // The salesman's state, Gujarat, is selected once the state spinner is filled.
        StandIn.waitFor(() -> "Gujarat".equals(((Spinner) list.findViewById(R.id.spnState)).getSelectedItem()));
        StandIn.waitFor(() -> MySession.getClientsArray(app).toString().contains("Navsari Pipes"));

        // The lowercase search matches "Navsari Pipes", so the match ignores case.
        search(list, "navsari");
        assertEquals(List.of("Navsari Pipes"), rows(list));
        assertEquals("Clients List (1)", text(list, R.id.txtTitle));
        View row = ((ListView) list.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
        // The second line of a row joins mobile, town and district with a comma and two spaces;
        // district 12 is shown as Surat.
        assertEquals("9825099001,  Navsari,  Surat", ((TextView) row.findViewById(R.id.txtMobile)).getText().toString());

        list.findViewById(R.id.imgClear).performClick();
        // After clearing, the title count equals the number of state "1" clients the service
        // lists, and the rows come in the service's order.
        waitForTitle(list, "Clients List (" + serverCompanies("1", false).size() + ")");
        assertEquals(serverCompanies("1", false), rows(list));
        assertTrue(rows(list).contains("Navsari Pipes"));

        ((TextView) list.findViewById(R.id.txtTitle)).setText("");
        select(list, R.id.spnState, "Maharashtra");
        waitForTitle(list, "Clients List (");
        assertEquals(serverCompanies("2", false), rows(list));
        assertFalse(rows(list).contains("Navsari Pipes"));

        // The placeholder drops the state filter: every client of the permitted states (all, for this salesman).
        ((TextView) list.findViewById(R.id.txtTitle)).setText("");
        select(list, R.id.spnState, "Select State");
        waitForTitle(list, "Clients List (");
        // Only the counts are compared here, since the rows of every state are listed together.
        assertEquals(serverClients().size(), rows(list).size());
    }

    @Test
    public void profileShowsTheClientAndOpensItsImagesFullScreen() throws Exception {
        Clients_List list = openClients();
        // Searching by mobile number narrows the list so the tap finds this client.
        search(list, "9825000074");
        tapRow(list, "Surat Irrigation 2");
        ClientDetails details = next(list, ClientDetails.class);
        // The profile fills in after its own download, so the test waits on the company name
        // before reading any field.
        StandIn.waitFor(() -> text(details, R.id.txtCompanyName).equals("Surat Irrigation 2"));

        assertEquals("9825000074", text(details, R.id.txtMobileNumber));
        assertEquals("4 Ring Road, Udhna", text(details, R.id.txtAddress));
        assertEquals("Surat", text(details, R.id.txtCity));
        assertEquals("Surat", text(details, R.id.txtDistrict));
        assertEquals("Gujarat", text(details, R.id.txtState));
        assertEquals("394210", text(details, R.id.txtPincode));
        assertEquals("Surat Branch", text(details, R.id.txtBranchName));
        assertEquals("West Zone", text(details, R.id.txtZoneName));
        assertEquals("200000", text(details, R.id.txtMCL));
        assertEquals("30", text(details, R.id.txtMTL));
        assertEquals("Ahmedabad Pumps 1", text(details, R.id.txtParentDealerName));

        // The thumbnails are the images the media host serves (48x30 card, 64x28 cheque).
        Bitmap card = shownBitmap(details.findViewById(R.id.imgVisitingCard));
        assertEquals("48x30", card.getWidth() + "x" + card.getHeight());
        Bitmap cheque = shownBitmap(details.findViewById(R.id.imgCheque));
        assertEquals("64x28", cheque.getWidth() + "x" + cheque.getHeight());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layCheque).getVisibility());

        // Each opens full screen, loaded from the other image host.
        int[] thumbs = {R.id.imgVisitingCard, R.id.imgCheque};
        String[] sizes = {"48x30", "64x28"};
        for (int i = 0; i < thumbs.length; i++) {
            details.findViewById(thumbs[i]).performClick();
            // Each thumbnail tap opens ImageZoom_Dialog; the dialog is dismissed before the next
            // tap, so getLatestDialog returns the new one.
            Dialog zoom = ShadowDialog.getLatestDialog();
            assertTrue(zoom instanceof ImageZoom_Dialog && zoom.isShowing());
            Bitmap full = shownBitmap(zoom.findViewById(R.id.img_fullscreen));
            assertEquals(sizes[i], full.getWidth() + "x" + full.getHeight());
            zoom.dismiss();
        }

        // A client with no cheque on file shows no cheque row.
        search(list, "9825000037");
        tapRow(list, "Ahmedabad Pumps 1");
        ClientDetails main = next(list, ClientDetails.class);
        StandIn.waitFor(() -> text(main, R.id.txtCompanyName).equals("Ahmedabad Pumps 1"));
        assertEquals(View.GONE, main.findViewById(R.id.layCheque).getVisibility());
    }

    @Test
    public void pickModeHandsTheClientBackToTheScreenThatAsked() {
        Home home = openHome();
        home.findViewById(R.id.layDailyPlan).performClick();
        DailyPlan plan = next(home, DailyPlan.class);
        plan.findViewById(R.id.layRight).performClick();
        DailyPlanAdd add = next(plan, DailyPlanAdd.class);

        add.findViewById(R.id.laySelectClients).performClick();
        Clients_List list = next(add, Clients_List.class);
        waitForTitle(list, "Clients List (");
        // Opened from DailyPlanAdd, the list is in pick mode and shows an "Unknown Company" row
        // first.
        assertEquals("Unknown Company", rows(list).get(0));

        search(list, "9825000148");
        // The "Unknown Company" row stays first even when a search matches nothing else it could
        // hold.
        assertEquals(List.of("Unknown Company", "Rajkot Hardware 4"), rows(list));
        tapRow(list, "Rajkot Hardware 4");
        // In pick mode a tap opens no further screen; the choice travels back only as the result.
        assertNull(StandIn.nextScreen(list));
        handBack(add, list);

        // The picked client fills the field as the company on one line, then contact name and
        // mobile on the next.
        assertEquals("Rajkot Hardware 4\nDinesh Shah, 9825000148", text(add, R.id.edClientsName));
    }

    @Test
    public void addsAClientOfAChildTypeWithItsMainDealerDistrictAndImages() throws Exception {
        Clients_List list = openClients();
        list.findViewById(R.id.layRight).performClick();
        AddClient add = next(list, AddClient.class);
        // The starred hint and three loaded client types mark the form as set up; select would
        // fail on a type list that has not loaded.
        StandIn.waitFor(() -> ((EditText) add.findViewById(R.id.edCompanyName)).getHint().toString().equals("Company Name*"));
        StandIn.waitFor(() -> ((Spinner) add.findViewById(R.id.spnClientType)).getAdapter() != null
                && ((Spinner) add.findViewById(R.id.spnClientType)).getAdapter().getCount() == 3);

        // A dealer (a child type) needs its main dealer, picked among the main dealers of the salesman's state.
        assertEquals(View.GONE, add.findViewById(R.id.layMainClient).getVisibility());
        select(add, R.id.spnClientType, "Dealer");
        // The main dealer row appears only once a child type such as Dealer is chosen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.layMainClient).getVisibility());
        add.findViewById(R.id.laySelectMainClients).performClick();
        ClientList_ByType mains = next(add, ClientList_ByType.class);
        waitForTitle(mains, "Clients List (");
        // Only the main dealers of state "1" are offered, in the service's order.
        assertEquals(serverCompanies("1", true), rows(mains));
        tapRow(mains, "Ahmedabad Pumps 1");
        handBack(add, mains);
        assertEquals("Ahmedabad Pumps 1\nAmit Shah, 9825000037", text(add, R.id.edMainClientsName));

        add.findViewById(R.id.laySelectClientDistrict).performClick();
        District_List districts = next(add, District_List.class);
        ((EditText) districts.findViewById(R.id.edSearch)).setText("rajkot");
        ListView districtList = districts.findViewById(R.id.listView);
        // Searching "rajkot" narrows the district list to one row, which is then tapped.
        StandIn.waitFor(() -> districtList.getAdapter() != null && districtList.getAdapter().getCount() == 1);
        districtList.performItemClick(districtList.getAdapter().getView(0, null, districtList), 0, 0);
        handBack(add, districts);
        assertEquals("Rajkot", text(add, R.id.edClientDistrict));
        // The state is filled from the picked district, not chosen separately.
        assertEquals("Gujarat", text(add, R.id.edClientState));

        ((EditText) add.findViewById(R.id.edCompanyName)).setText("Gondal Krishi Kendra");
        ((EditText) add.findViewById(R.id.edContactName)).setText("Harsh Vora");
        ((EditText) add.findViewById(R.id.edContactNumber)).setText("9825077001");
        ((EditText) add.findViewById(R.id.edClientAddress)).setText("Station Road, near Market Yard");
        ((EditText) add.findViewById(R.id.edClientCity)).setText("Gondal");
        ((EditText) add.findViewById(R.id.edClientPincode)).setText("360311");
        pickImage(add, R.id.imgVisitingCard, CARD, "card");
        // The preview is read at once after the pick, with no wait, so the image is shown while
        // the gallery result is handled.
        Bitmap cardPreview = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgVisitingCard)).getDrawable()).getBitmap();
        assertEquals("48x30", cardPreview.getWidth() + "x" + cardPreview.getHeight());
        pickImage(add, R.id.layAttached, CHEQUE, "cheque");
        Bitmap chequePreview = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgCheque)).getDrawable()).getBitmap();
        assertEquals("64x28", chequePreview.getWidth() + "x" + chequePreview.getHeight());

        add.findViewById(R.id.layRight).performClick();
        // The save runs in the background, so the test waits for the screen to close before
        // checking its toast.
        StandIn.waitFor(add::isFinishing);
        assertEquals("Data Successfully Added", ShadowToast.getTextOfLatestToast());

        // Saved to the service with everything typed and picked; the images are on the image hosts.
        JSONObject saved = null;
        // The last match is kept; if nothing matches, saved stays null and the next line throws.
        for (JSONObject c : serverClients()) {
            if (c.getString("CompanyName").equals("Gondal Krishi Kendra")) {
                saved = c;
            }
        }
        // Six saved fields are joined into one string so a single assert checks them all.
        assertEquals("Harsh Vora 9825077001 Gondal Rajkot 1 Dealer",
                saved.getString("ContactPersonName") + " " + saved.getString("MobileNo") + " " + saved.getString("Town") + " "
                        + saved.getString("DistrictName") + " " + saved.getString("StateId") + " " + saved.getString("ClientType"));
        JSONObject profile = profile(saved.getString("ClientId"));
        assertEquals("Station Road, near Market Yard", profile.getString("Address"));
        assertEquals("360311", profile.getString("Pincode"));
        assertEquals("Ahmedabad Pumps 1", profile.getString("ParentDealerName"));
        // The visiting card is served from the media host and the cheque from the server host,
        // each byte for byte as picked.
        assertArrayEquals(CARD, served("http://media.example", profile.getString("VisitingImagePath")));
        assertArrayEquals(CHEQUE, served("http://server.example", profile.getString("ChequeFilePath")));

        // Back on the list it is listed, and its profile shows it.
        search(list, "gondal");
        assertEquals(List.of("Gondal Krishi Kendra"), rows(list));
        tapRow(list, "Gondal Krishi Kendra");
        ClientDetails details = next(list, ClientDetails.class);
        StandIn.waitFor(() -> text(details, R.id.txtCompanyName).equals("Gondal Krishi Kendra"));
        assertEquals("Station Road, near Market Yard", text(details, R.id.txtAddress));
        assertEquals("Ahmedabad Pumps 1", text(details, R.id.txtParentDealerName));
        Bitmap card = shownBitmap(details.findViewById(R.id.imgVisitingCard));
        assertEquals("48x30", card.getWidth() + "x" + card.getHeight());
        Bitmap cheque = shownBitmap(details.findViewById(R.id.imgCheque));
        assertEquals("64x28", cheque.getWidth() + "x" + cheque.getHeight());
    }

    @Test
    public void refusesAMissingImageRequiredFieldDistrictClientTypeAndMainDealer() throws Exception {
        Clients_List list = openClients();
        list.findViewById(R.id.imgAdd).performClick();
        AddClient add = next(list, AddClient.class);
        EditText company = add.findViewById(R.id.edCompanyName);
        StandIn.waitFor(() -> company.getHint().toString().equals("Company Name*"));
        StandIn.waitFor(() -> ((Spinner) add.findViewById(R.id.spnClientType)).getAdapter() != null
                && ((Spinner) add.findViewById(R.id.spnClientType)).getAdapter().getCount() == 3);

        // The checks run in a fixed order: visiting card image, then company name, address,
        // district, client type and main client; each submit here stops at the first missing one.
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Add Visiting Card Image", ShadowToast.getTextOfLatestToast());

        pickImage(add, R.id.imgVisitingCard, CARD, "card-refused");
        add.findViewById(R.id.layRight).performClick();
        // Once an image is picked, a missing company name shows as an error on its field rather
        // than as a toast.
        assertEquals("Enter Company Name", company.getError().toString());

        company.setText("Morbi Tiles Depot");
        ((EditText) add.findViewById(R.id.edContactName)).setText("Kishan Patel");
        ((EditText) add.findViewById(R.id.edContactNumber)).setText("9825077002");
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Enter Address", ((EditText) add.findViewById(R.id.edClientAddress)).getError().toString());

        ((EditText) add.findViewById(R.id.edClientAddress)).setText("Sanala Road");
        ((EditText) add.findViewById(R.id.edClientCity)).setText("Morbi");
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Select District", ((EditText) add.findViewById(R.id.edClientDistrict)).getError().toString());

        add.findViewById(R.id.laySelectClientDistrict).performClick();
        Intent askedDistrict = started(add);
        shadowOf(add).receiveResult(askedDistrict, Activity.RESULT_OK,
                new Intent().putExtra("SN", "Gujarat").putExtra("SI", "1").putExtra("DN", "Rajkot").putExtra("DI", "14"));
        // Resetting the toasts means the assert reads only a toast raised by this submit, not an
        // earlier one.
        ShadowToast.reset();
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Select Client Type", ShadowToast.getTextOfLatestToast());

        select(add, R.id.spnClientType, "Dealer");
        ShadowToast.reset();
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Select Main Client", ShadowToast.getTextOfLatestToast());

        // A main dealer picked for a Dealer is dropped when a type without one is chosen, so it is asked for again.
        add.findViewById(R.id.laySelectMainClients).performClick();
        // A main dealer is delivered by hand with the extras CID, CNM, CPNM, MO and DN.
        shadowOf(add).receiveResult(started(add), Activity.RESULT_OK, new Intent().putExtra("CID", "1")
                .putExtra("CNM", "Ahmedabad Pumps 1").putExtra("CPNM", "").putExtra("MO", "").putExtra("DN", ""));
        select(add, R.id.spnClientType, "Contractor");
        // Switching to Contractor and back to Dealer must clear the main dealer delivered just
        // before.
        select(add, R.id.spnClientType, "Dealer");
        ShadowToast.reset();
        add.findViewById(R.id.layRight).performClick();
        assertEquals("Please Select Main Client", ShadowToast.getTextOfLatestToast());

        // Nothing was saved: the screen stays open, no progress dialog started, and the service
        // does not list the company.
        StandIn.waitFor(() -> true);
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        for (JSONObject c : serverClients()) {
            assertFalse(c.getString("CompanyName").equals("Morbi Tiles Depot"));
        }
    }

    @Test
    public void screensOpenedBeforeAnyListIsCachedShowTheStatesAndClientTypesTheyDownload() {
        // Home's download has not run: the caches are empty, and each screen's own download fills its spinner.
        List<Runnable> queued = new ArrayList<>();
        // Background tasks are collected in this list instead of run, so each screen's download
        // runs only when runQueued is called right after that screen is built.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Spinner types = Robolectric.buildActivity(AddClient.class).setup().get().findViewById(R.id.spnClientType);
        StandIn.runQueued(queued);
        // The client type spinner holds three entries, all from this screen's own download.
        assertEquals(3, types.getCount());

        Spinner states = Robolectric.buildActivity(Clients_List.class).setup().get().findViewById(R.id.spnState);
        StandIn.runQueued(queued);
        assertEquals(3, states.getCount());
        assertEquals("Gujarat", states.getSelectedItem());

        // Clearing the stored state list makes sure this spinner's count comes from this screen's
        // own download, not from what the previous screen may have stored.
        MySession.setStateList(app, "");
        // CTYPE "MD" opens the picker listing main dealers.
        Spinner mainStates = Robolectric.buildActivity(ClientList_ByType.class, new Intent().putExtra("CTYPE", "MD"))
                .setup().get().findViewById(R.id.spnState);
        StandIn.runQueued(queued);
        assertEquals(3, mainStates.getCount());
        assertEquals("Gujarat", mainStates.getSelectedItem());
    }

    @Test
    public void mainDealerPickerTakesASearchTypedBeforeItsStatesAndHandsBackTheRowTappedWhileASearchRuns() {
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ClientList_ByType mains = Robolectric.buildActivity(ClientList_ByType.class, new Intent().putExtra("CTYPE", "MD"))
                .setup().get();
        // Typed before the screen's state list has come, while its spinner has no position yet.
        ((EditText) mains.findViewById(R.id.edSearch)).setText("rajkot");
        StandIn.runQueued(queued);
        // The search typed before the states arrived is still applied once the queued tasks run,
        // giving only the two Rajkot main dealers.
        assertEquals(List.of("Rajkot Hardware 11", "Rajkot Hardware 81"), rows(mains));

        // The next search has gathered its rows but not shown them yet when the salesman taps a row on screen.
        ((EditText) mains.findViewById(R.id.edSearch)).setText("ahmedabad");
        // Running only the first queued task leaves the rest unrun, so the rows on screen are
        // still those of the rajkot search.
        queued.remove(0).run();
        tapRow(mains, "Rajkot Hardware 11");
        // The result must carry the tapped row's id 11 and name, not a row gathered by the
        // ahmedabad search.
        assertEquals("11 Rajkot Hardware 11", shadowOf(mains).getResultIntent().getStringExtra("CID") + " "
                + shadowOf(mains).getResultIntent().getStringExtra("CNM"));
    }
}
