/*
 * Robolectric tests for the library app's splash, menu and contact screens, run with GlobalState
 * as the application. Three nested activities subclass those screens only to return a Settings
 * wrapper from getResources, so each test can run a course with one setting left empty. next()
 * reads activity starts back from the application shadow in the order they happened, and returns
 * null once none remain. The tests use it to check both what started and that nothing more did.
 * shownMenu is public and static so the travelers menu tests can reuse it.
 */
package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torrivik.Settings;
import com.torrivik.lib.helpers.ParseStoreManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The library's own app: its GlobalState, splash and menu, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalState.class)
public class MenuActivityTest {

    /** A course that takes tee times by phone only. */
    public static class PhoneTeeTimesMenu extends MenuActivity {
        /**
         * Built on the first getResources call and then kept, so every later call, including the
         * framework's own, gets the same wrapper rather than a fresh one over super's resources.
         */
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                // Pairs the tee-time page string with an empty value;
                // teeTimesWithoutPageDialsThePhone relies on this to make the button dial instead
                // of opening a page.
                settings = new Settings(super.getResources(), R.string.tee_time_webpage, "");
            }
            return settings;
        }
    }

    /** A course with neither store. */
    public static class NoStoresMenu extends MenuActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                // Empties both the store URL and the Parse app id, so the menu sees that neither
                // store is set.
                settings = new Settings(super.getResources(), R.string.store_url, "", R.string.parse_app_id, "");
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

    /**
     * Pops the oldest recorded activity start, or returns null when none is left; each call
     * consumes one, so a second call checks that nothing else was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashHandsOnToTheLibraryMenu() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalState);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper's clock by three seconds runs any work the splash posted
        // within that delay, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuActivity.class.getName(), next().getComponent().getClassName());
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Setting up the library menu must start nothing of its own, unlike the travelers menu,
        // which opens the yardage guide.
        assertEquals(null, next());
    }

    @Test
    public void aSplashLeftAndRestartedOpensTheMenuOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The splash is left and brought back after one second; the later check for exactly one
        // start shows the restart did not add a second hand-off.
        splash.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(null, next());
    }

    /**
     * Shows a menu as the manifest declares the app's own and draws it as a screen does; its worker
     * asks for the Parse store only then. Returns it once its store buttons hide, or after 2 s.
     */
    public static Activity shownMenu(Class<? extends Activity> menu, Class<?> declared) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Copies the manifest entry of the declared activity under the subclass's name, so the
        // test subclass is built with the same declared attributes as the real menu.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, declared), 0);
        info.name = menu.getName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Activity shown;
        // Any code synchronized on ParseStoreManager.class waits while the menu is built and drawn
        // inside this block.
        synchronized (ParseStoreManager.class) {
            shown = Robolectric.buildActivity(menu).setup().get();
            View screen = shown.getWindow().getDecorView();
            // Draws the decor view into an offscreen ARGB bitmap the size of the view, as a real
            // frame would.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time so work
        // posted back from other threads runs; it stops early once events_frame leaves VISIBLE.
        for (int i = 0; i < 100 && shown.findViewById(R.id.events_frame).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown;
    }

    @Test
    public void withoutStoresTheShownMenuHidesTheirButtons() throws Exception {
        Activity menu = shownMenu(NoStoresMenu.class, MenuActivity.class);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.events_frame).getVisibility());
    }

    @Test
    public void teeTimesWithoutPageDialsThePhone() {
        PhoneTeeTimesMenu menu = Robolectric.buildActivity(PhoneTeeTimesMenu.class).setup().get();
        menu.findViewById(R.id.tee_times).performClick();
        // With no page set, the tee-times click must start a tel: intent built from the course's
        // phone string.
        assertEquals("tel:" + menu.getString(R.string.tee_time_phone), next().getDataString());
    }

    @Test
    public void contactShowsTheFramesOfItsSettings() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.email_frame).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.twitter_frame).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.facebook_frame).getVisibility());
        // onEmail is called directly with a null view; the first started intent must carry the
        // configured address as its first EXTRA_EMAIL entry.
        contact.onEmail(null);
        assertEquals(contact.getString(R.string.contact_email), next().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ContactActivity noEmail = Robolectric.buildActivity(NoEmailContact.class).setup().get();
        // A course without an email hides the frame as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, noEmail.findViewById(R.id.email_frame).getVisibility());
    }
}
