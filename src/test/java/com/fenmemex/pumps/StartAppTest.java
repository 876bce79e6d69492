package com.fenmemex.pumps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity, with the service stand-in, nobody signed in: the sign-in form shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsSignInForm() {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.edMobileNumber).isShown());
        assertTrue(activity.findViewById(R.id.layLogin).isShown());
        assertFalse(activity.findViewById(R.id.edVerifyCode).isShown());
    }
}
