package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.OB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** Steps the daily plan and daily report tests share: the signed-in Home, the screens it opens, dialogs, lists. */
class DailySteps {

    /** The seeded day with plans of user 101 (stubs/server/seed.json, "dailyPlans"). */
    static final Calendar SEEDED_DAY = day(2026, Calendar.MARCH, 5);

    static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c;
    }

    static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c;
    }

    static String ymd(Calendar c) {
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static String dmy(Calendar c) {
        return String.format("%02d-%02d-%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /**
     * Signed in as seed user 101 (what MainActivity stores), location permission granted and GPS on; the launcher
     * opens Home, whose first visit downloads the cached lists.
     */
    static Home home() {
        StandIn.signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home home = open(main, Home.class);
        StandIn.waitFor(() -> ((AsyncTask<?, ?, ?>) home.dataDownloadAsync).getStatus() == AsyncTask.Status.FINISHED);
        return home;
    }

    /** Starts the screen with the intent that the given screen started for it. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return open(StandIn.next(from), screen);
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the row whose view with this id shows this text in a picker list, and hands its result back. */
    static void pick(Activity from, Intent request, Activity picker, AdapterView<?> list, int id, String text) {
        StandIn.waitFor(() -> position(list, id, text) >= 0);
        int position = position(list, id, text);
        list.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static int position(AdapterView<?> list, int id, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(text(list.getAdapter().getView(i, null, (ViewGroup) list), id))) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row as its adapter shows it, where the view with this id shows this text. */
    static View row(AdapterView<?> list, int id, String text) {
        int position = position(list, id, text);
        assertTrue("no row " + text, position >= 0);
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the list's rows as its adapter shows them, in order. */
    static String listTexts(AdapterView<?> list, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(sb.length() == 0 ? "" : " | ").append(text(list.getAdapter().getView(i, null, (ViewGroup) list), id));
        }
        return sb.toString();
    }

    /** The texts of the views with this id inside the group, in order. */
    static String texts(ViewGroup group, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            sb.append(sb.length() == 0 ? "" : " | ").append(text(group.getChildAt(i), id));
        }
        return sb.toString();
    }

    /** Taps the title and picks the day in the date dialog. */
    static void pickDate(Activity screen, Calendar c) {
        screen.findViewById(R.id.layTitle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that opens a text dialog, types the text and taps Add; gives the dialog back. */
    static Dialog enterText(View tap, String text) {
        tap.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed)).setText(text);
        dialog.findViewById(R.id.layAdd).performClick();
        return dialog;
    }

    static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** User 101's plan rows of the day, read back from the service. */
    static JSONArray plans(Calendar c) throws Exception {
        String reply = GetDataFromSVC.GetData("ED",
                Arrays.asList(OB.SetData("UID", "101"), OB.SetData("PostDate", ymd(c))).toString(), "storeA_GetDailyPlan");
        return new JSONObject(reply).getJSONArray("ECOUNT");
    }

    /** The day's plan rows whose field has this value, as "Objective=Target" texts with the other fields asked for. */
    static String rows(JSONArray plans, String field, String value, String... more) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject row = plans.getJSONObject(i);
            if (row.getString(field).equals(value)) {
                sb.append(sb.length() == 0 ? "" : " | ").append(row.getString("Objective")).append("=").append(row.getString("Target"));
                for (String key : more) {
                    sb.append(" ").append(key).append("=").append(row.getString(key));
                }
            }
        }
        return sb.toString();
    }
}
