/*
 * Tests the travelers app's splash and menu: the three-second hand-off, opening the yardage guide
 * once, hidden store and contest buttons, point loading after a failed video copy, license checks,
 * and the tee-time, contest and location buttons. The nested menus return Settings wrappers from
 * getResources. PointsMenu also watches getIdentifier to learn when point2 is looked up, setting a
 * volatile flag that the test thread polls. LICENSE is static, and invalidLicenseOnlyToasts
 * changes it, so it is set back to Valid after each test.
 */
package com.torrivik.travelers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.torrivik.Settings;
import com.torrivik.lib.ContactActivity;
import com.torrivik.lib.YardageGuideActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** The menu of a course without a contest page. */
    public static class NoContestMenu extends MenuActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                settings = new Settings(super.getResources(), R.string.contest_url, "");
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
                settings = new Settings(super.getResources(), R.string.store_url, "", R.string.parse_app_id, "");
            }
            return settings;
        }
    }

    /** A menu that tells when it looks for the extra point files, as it does after the course's points. */
    public static class PointsMenu extends MenuActivity {
        /**
         * Volatile because the test thread polls it while another thread may set it.
         */
        volatile boolean pointsLoaded;
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                settings = new Settings(super.getResources()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // |= keeps the flag true once point2 has been asked for; lookups of other
                        // names leave it as it was.
                        pointsLoaded |= name.equals("point2");
                        return super.getIdentifier(name, type, pkg);
                    }
                };
            }
            return settings;
        }
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void validLicense() {
        MenuActivity.LICENSE = "Valid";
    }

    @Test
    public void splashHandsOnToTheMenuAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 s nothing has started yet; 200 ms more passes the three-second mark, so the menu
        // starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MenuActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void menuOpensTheGuideOnceAndShowsTheContest() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Setup starts the yardage guide; calling onStart again must not start it a second time.
        assertEquals(YardageGuideActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contest_frame).getVisibility());
        menu.onStart();
        assertNull(next());
    }

    @Test
    public void withoutStoresTheShownMenuHidesTheirButtons() throws Exception {
        // Reuses the library test's shownMenu, with this app's menu as the manifest entry to copy.
        Activity menu = com.torrivik.lib.MenuActivityTest.shownMenu(NoStoresMenu.class, MenuActivity.class);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.events_frame).getVisibility());
    }

    @Test
    public void aFailedVideoCopyStillLoadsThePoints() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No file can be written where a folder stands
        assertTrue(new File(MenuActivity.getExternalPath(RuntimeEnvironment.getApplication()), "hole01.mp4").mkdirs());
        // Copying hole01 must fail here, yet the menu must still go on to look up point2.
        PointsMenu menu = Robolectric.buildActivity(PointsMenu.class).setup().get();
        // Polls for up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && !menu.pointsLoaded; i++) {
            Thread.sleep(20);
        }
        assertTrue(menu.pointsLoaded);
    }

    @Test
    public void invalidLicenseOnlyToasts() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Discards the guide started on setup, so later next calls see only what the clicks start.
        next();
        // With an invalid license, each of the two buttons shows a toast and starts nothing.
        MenuActivity.LICENSE = "Invalid";
        menu.findViewById(R.id.tee_times).performClick();
        menu.findViewById(R.id.flyovers).performClick();
        assertNull(next());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("License Expired.  Please contact the course for details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teeTimesOpensThePage() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        next();
        menu.findViewById(R.id.tee_times).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(menu.getString(R.string.tee_time_webpage), i.getDataString());
    }

    @Test
    public void emptyContestToastsAndOpensContact() {
        NoContestMenu menu = Robolectric.buildActivity(NoContestMenu.class).setup().get();
        next();
        // With an empty contest URL, the frame is GONE, and onContest shows the phone toast and
        // opens the contact screen.
        assertEquals(View.GONE, menu.findViewById(R.id.contest_frame).getVisibility());
        menu.onContest(null);
        assertEquals(menu.getString(R.string.tee_time_phone_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(ContactActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void locationWithoutMapsAppToasts() {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // location button reaches its fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.location).performClick();
        assertEquals("Sorry no mapping application found.", ShadowToast.getTextOfLatestToast());
    }
}
