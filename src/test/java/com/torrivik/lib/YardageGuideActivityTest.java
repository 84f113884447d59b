/*
 * Tests the yardage guide and what surrounds it: GPS distances, hole paging and the saved hole,
 * the info dialog, long-press video and double-tap zoom on the course image, flyover buttons, the
 * menu's video copy, and point-file loading. Before each test, the course points from R.raw.points
 * are loaded into HoleManager. fix pushes a simulated GPS location through the LocationManager
 * shadow and idles the main looper, so the guide has updated before its text is read. copyVideo
 * creates an empty holeNN.mp4 under the menu's external path; the info and long-press checks only
 * need the file to exist.
 */
package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torrivik.lib.helpers.HoleManager;
import com.torrivik.lib.helpers.PinchImageView;
import com.torrivik.travelers.FlyoverActivity;
import com.torrivik.travelers.FlyoverVideoActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YardageGuideActivityTest {
    private Application app;

    @Before
    public void loadCourse() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HoleManager.loadHoles(app, R.raw.points);
    }

    private YardageGuideActivity guide() {
        return Robolectric.buildActivity(YardageGuideActivity.class).setup().get();
    }

    private void fix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(YardageGuideActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    private void copyVideo(int hole) throws Exception {
        // %02d pads the hole number, so hole 2 becomes hole02.mp4.
        File video = new File(MenuActivity.getExternalPath(app), String.format("hole%02d.mp4", hole));
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
    }

    @Test
    public void distancesInYardsFromAGoodFix() {
        YardageGuideActivity guide = guide();
        // Before any fix, the front field shows the locking message; a fix with 5 m accuracy near
        // hole 1 then gives 59, 75 and 90 yards to front, middle and back.
        assertEquals(app.getString(R.string.gps_locking), text(guide, R.id.front_distance));
        fix(41.7722, -72.6339, 5);
        assertEquals("59", text(guide, R.id.front_distance));
        assertEquals("75", text(guide, R.id.middle_distance));
        assertEquals("90", text(guide, R.id.back_distance));
    }

    @Test
    public void farPoorAndDisabledFixes() {
        YardageGuideActivity guide = guide();
        // An accuracy of 20 still counts as locking, while 10 and 5 are accepted.
        fix(41.7722, -72.6339, 20);
        assertEquals(app.getString(R.string.gps_locking), text(guide, R.id.front_distance));
        // Moving the latitude to 41.70, well south of the course, gives the too-far message and
        // empties the middle field.
        fix(41.70, -72.6339, 10);
        assertEquals(app.getString(R.string.gps_too_far_away), text(guide, R.id.front_distance));
        assertEquals("", text(guide, R.id.middle_distance));

        // With GPS disabled, a newly built guide shows the disabled message.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(app.getString(R.string.gps_disabled), text(guide(), R.id.front_distance));
    }

    @Test
    public void holesWrapAndTheLastOneIsRestored() {
        YardageGuideActivity guide = guide();
        // Prev from hole 1 wraps to hole 18, whose front is 577 yards from the same spot.
        guide.findViewById(R.id.prev).performClick();
        fix(41.7722, -72.6339, 5);
        assertEquals("577", text(guide, R.id.front_distance)); // hole 18
        guide.findViewById(R.id.next).performClick();
        assertEquals("59", text(guide, R.id.front_distance));
        // From hole 18, two nexts land on hole 2. Finishing stores 2 under PREF_COURSE in the
        // MenuActivity preferences, and opening a new guide leaves it at 2.
        guide.findViewById(R.id.next).performClick();
        guide.finish();
        assertEquals(2, app.getSharedPreferences("MenuActivity", 0).getInt(YardageGuideActivity.PREF_COURSE, 0));
        guide();
        assertEquals(2, app.getSharedPreferences("MenuActivity", 0).getInt(YardageGuideActivity.PREF_COURSE, 0));
    }

    @Test
    public void infoTellsOfFlyoversOnlyWhenCopied() throws Exception {
        // The dialog text depends only on whether hole 1's video exists on external storage.
        guide().onInfo(null);
        assertEquals(app.getString(R.string.yardage_guide_text_no_flyover),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        copyVideo(1);
        guide().onInfo(null);
        assertEquals(app.getString(R.string.yardage_guide_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void longPressPlaysTheHoleVideoOnlyWhenCopied() throws Exception {
        YardageGuideActivity guide = guide();
        // next moves to hole 2. The first long press starts nothing; after hole02.mp4 is copied,
        // it starts VideoActivity with hole extra 2.
        guide.findViewById(R.id.next).performClick();
        longPress(guide);
        assertNull(shadowOf(app).getNextStartedActivity());
        copyVideo(2);
        longPress(guide);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("com.torrivik.extra.hole", 0));
    }

    private static void longPress(YardageGuideActivity guide) {
        // ACTION_DOWN, then one second of looper time so the long-press timeout can fire, then
        // ACTION_UP at the same spot.
        long t = SystemClock.uptimeMillis();
        guide.findViewById(R.id.course_image).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.findViewById(R.id.course_image).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void doubleTapZoomsInAndOut() {
        YardageGuideActivity guide = guide();
        PinchImageView image = (PinchImageView) guide.findViewById(R.id.course_image);
        // Each round sends down, up, down, up with event times 50 ms apart; the first round zooms
        // to 3 and the second back to 1, with one second of looper time idled between rounds.
        for (float expected : new float[] { 3f, 1f }) {
            long t = SystemClock.uptimeMillis();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                image.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 50, 50, 0));
            }
            assertEquals(expected, image.getScale(), 0.001f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void flyoverButtonPlaysItsRawVideo() {
        FlyoverActivity flyovers = Robolectric.buildActivity(FlyoverActivity.class).setup().get();
        flyovers.findViewById(com.torrivik.travelers.R.id.flyover3).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(FlyoverVideoActivity.class.getName(), i.getComponent().getClassName());
        // The extra is an android.resource URI built from a raw id, and the test checks that the
        // id resolves to raw/hole03, the third flyover.
        assertEquals("android.resource://com.torrivik.travelers/2131034114", i.getStringExtra("keyName"));
        assertEquals("raw/hole03", app.getResources().getResourceName(2131034114).split(":")[1]);
    }

    @Test
    public void menuCopiesTheVideosOnceAndLoadsThePoints() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MenuActivity.class).setup();
        File last = new File(MenuActivity.getExternalPath(app), "hole18.mp4");
        // Polls until the copy has recorded video_version 1 in the menu's preferences, for up to
        // 100 rounds of 50 ms.
        for (int i = 0; i < 100 && app.getSharedPreferences("MenuActivity", 0).getInt("video_version", -1) != 1; i++) {
            Thread.sleep(50);
        }
        assertTrue(VideoActivity.videoExists(app, 1));
        // The copied last video must be as long as its raw resource's available byte count.
        assertEquals(app.getResources().openRawResource(com.torrivik.travelers.R.raw.hole18).available(), last.length());
        // After the file is deleted, a second menu must not copy it again; the half-second sleep
        // gives any copy time to have run.
        assertTrue(last.delete());
        Robolectric.buildActivity(MenuActivity.class).setup();
        Thread.sleep(500);
        assertFalse(last.exists());
    }

    @Test
    public void eachPointFileIsOneCourse() throws Exception {
        final Resources base = app.getResources();
        Context files = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // Raw id 1 is served a one-line file whose hole 1 front is at 1,1, and any
                        // other id gets one with its front at 5,5.
                        return new ByteArrayInputStream((id == 1 ? "1 1 1 2 2 3 3\n" : "1 5 5 6 6 7 7\n").getBytes());
                    }
                };
            }
        };
        HoleManager.loadHoles(files, 1);
        HoleManager.loadHoles(files, 2);
        int course = 0;
        // Skips courses whose hole-1 front is not at 1,1, such as those loaded by loadCourse; the
        // course after the match must hold the second file's front, so each file became its own
        // course.
        while (HoleManager.getHole(course, 1).getFront().distanceTo(1, 1) > 0) {
            course++;
        }
        assertEquals(0, HoleManager.getHole(course + 1, 1).getFront().distanceTo(5, 5), 0);
    }
}
