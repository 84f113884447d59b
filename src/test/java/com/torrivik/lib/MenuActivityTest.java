package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import com.torrivik.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library's own app: its GlobalState, splash and menu, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalState.class)
public class MenuActivityTest {

    /** A course that takes tee times by phone only. */
    public static class PhoneTeeTimesMenu extends MenuActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                settings = new Settings(super.getResources(), R.string.tee_time_webpage, "");
            }
            return settings;
        }
    }

    /** A course without an email address. */
    public static class NoEmailContact extends ContactActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                settings = new Settings(super.getResources(), R.string.contact_email, "");
            }
            return settings;
        }
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashHandsOnToTheLibraryMenu() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalState);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuActivity.class.getName(), next().getComponent().getClassName());
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(null, next());
    }

    @Test
    public void teeTimesWithoutPageDialsThePhone() {
        PhoneTeeTimesMenu menu = Robolectric.buildActivity(PhoneTeeTimesMenu.class).setup().get();
        menu.findViewById(R.id.tee_times).performClick();
        assertEquals("tel: " + menu.getString(R.string.tee_time_phone), next().getDataString());
    }

    @Test
    public void contactShowsTheFramesOfItsSettings() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.email_frame).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.twitter_frame).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.facebook_frame).getVisibility());
        contact.onEmail(null);
        assertEquals(contact.getString(R.string.contact_email), next().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ContactActivity noEmail = Robolectric.buildActivity(NoEmailContact.class).setup().get();
        assertEquals(View.INVISIBLE, noEmail.findViewById(R.id.email_frame).getVisibility());
    }
}
