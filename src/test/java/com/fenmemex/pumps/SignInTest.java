package com.fenmemex.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import com.fenmemex.utils.MySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the launcher activity: number, Login, the code from the SMS, Home. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startStandIn() {
        // StandIn.start returns at once after its first call in the JVM, because it checks the
        // standin.port System property.
        StandIn.start();
    }

    /**
     * Builds a new, fully set-up launcher, types the number and clicks Login; it does not wait for
     * the reply, so callers wait themselves.
     */
    private MainActivity login(String number) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edMobileNumber)).setText(number);
        activity.findViewById(R.id.layLogin).performClick();
        return activity;
    }

    @Test
    public void signInWithTheCodeFromTheSms() {
        String before = StandIn.smsTo("9876543210");
        MainActivity activity = login("9876543210");
        StandIn.waitFor(() -> activity.findViewById(R.id.edVerifyCode).isShown());

        StandIn.waitFor(() -> StandIn.smsTo("9876543210").length() > before.length());
        String[] sms = StandIn.smsTo("9876543210").trim().split("\n");
        // Keeps the text after the last colon and its spaces on the newest line; a line ending in
        // ": 4821" gives "4821".
        String code = sms[sms.length - 1].replaceAll(".*: *", "");
        assertEquals(4, code.length());

        ((EditText) activity.findViewById(R.id.edVerifyCode)).setText(code);

        // No click follows the code, so the activity must move on from the entered text alone.
        assertEquals(Home.class.getName(), StandIn.nextScreen(activity));
        assertEquals("101", MySession.getUID(activity));
        assertEquals("Ravi Mehta", MySession.getName(activity));

        // With the session now stored, a second launcher skips the form, starts Home and finishes
        // itself.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home.class.getName(), StandIn.nextScreen(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void theLauncherStopsItsLocationUpdatesWhenClosed() {
        LocationManager locationManager = (LocationManager) StandIn.signedIn().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Home.class.getName(), StandIn.nextScreen(main.get()));
        main.destroy();
        // Closing the launcher must leave no listener registered with the shadow LocationManager.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusesEmptyShortAndUnknownNumbers() {
        login("");
        assertEquals("Please Enter Your Mobile Number", ShadowToast.getTextOfLatestToast());

        login("98765");
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        MainActivity activity = login("9000000000");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.edMobileNumber).isShown());
        assertTrue(MySession.getUID(activity).isEmpty());
    }
}
