/*
 * Robolectric checks of what MainActivity does on launch. With nobody signed in, it starts
 * RegisterActivity and finishes itself, and that screen opens on page 0 holding a LoginFragment.
 * After register and signIn, it shows HomeFragment in the frame container, counts one use for the
 * user and puts the user's name in the drawer header.
 */
package com.priretra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priretra.video.fragment.HomeFragment;
import com.priretra.video.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobSupport {

    @Test
    public void loggedOutStartShowsTheLoginPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the intent MainActivity launched during setup; it is reused below to build
        // RegisterActivity the way the system would.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(0, register.viewPager.getCurrentItem());
        assertTrue(register.getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);
        assertTrue(shows(register, "Login"));
    }

    @Test
    public void loggedInStartShowsTheHomePage() throws Exception {
        String id = register("Asha", "9876543210", "secret1");
        signIn(id, "Asha", "9876543210");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment and the use count may not be in place right after setup, so both are polled
        // rather than asserted at once.
        waitUntil("the home page", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        assertEquals("Priretra Video", main.getTitle().toString());
        waitUntil("the use to be counted", () -> printed().contains("Use of the app by user " + id + ": 1"));
        assertEquals("Asha", ((TextView) main.findViewById(R.id.Txt_header)).getText().toString());
    }
}
