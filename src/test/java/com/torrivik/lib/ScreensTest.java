/*
 * Tests the course info screens: weather read from its feed or a toast when it cannot be reached,
 * scoring remembering its chosen page, and the photo page. Weather loads off the main thread, so
 * waitFor polls until the target text is filled or a toast appears. Scoring is started through an
 * intent with a resume flag. page reports the WebView's last loaded URL only when the switcher is
 * showing that view.
 */
package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torrivik.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Course info, photos, weather (from the content stand-in, README) and scoring. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Weather with its feed out of reach. */
    public static class OfflineWeather extends WeatherActivity {
        private Resources settings;

        @Override
        public Resources getResources() {
            if (settings == null) {
                // Points the weather query at a local address that the test expects nothing to
                // answer, so the load fails.
                settings = new Settings(super.getResources(), R.string.weather_query, "http://127.0.0.1:9/weather.xml");
            }
            return settings;
        }
    }

    /**
     * Each id is looked up inside the view found by the one before it, so text(a,
     * R.id.weather_day3, R.id.forcast_lo) reads the low temperature inside the third day's panel.
     */
    private static String text(Activity a, int... ids) {
        android.view.View v = a.getWindow().getDecorView();
        for (int id : ids) {
            v = v.findViewById(id);
        }
        return ((TextView) v).getText().toString();
    }

    private static void waitFor(Activity a, int id) throws Exception {
        // Stops as soon as the text is filled or any toast has been shown, or after 100 rounds of
        // 50 ms; the toast check lets the offline test finish early.
        for (int i = 0; i < 100 && text(a, id).isEmpty() && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void weatherFromTheFeed() throws Exception {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        waitFor(weather, R.id.current_temp);
        assertEquals("68", text(weather, R.id.current_temp));
        assertEquals("Wind: SW at 8 mph", text(weather, R.id.current_wind_condition));
        assertEquals("72", text(weather, R.id.current_hi));
        assertEquals("Mon", text(weather, R.id.weather_day1, R.id.day_of_week));
        assertEquals("Showers", text(weather, R.id.weather_day3, R.id.forcast_condition));
        assertEquals("52", text(weather, R.id.weather_day3, R.id.forcast_lo));
    }

    @Test
    public void weatherWithoutFeedToasts() throws Exception {
        WeatherActivity weather = Robolectric.buildActivity(OfflineWeather.class).setup().get();
        waitFor(weather, R.id.current_temp);
        assertEquals(weather.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    private static ScoringActivity scoring(boolean resume) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoringActivity.class)
                .putExtra("com.torrivik.lib.ScoringActivity.resume", resume);
        return Robolectric.buildActivity(ScoringActivity.class, i).setup().get();
    }

    private static String page(Activity a) {
        ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.view_switcher);
        // Child 0 of the switcher counts as the chooser, so null means no page is showing;
        // otherwise the WebView's last loaded URL is returned.
        return switcher.getDisplayedChild() == 0 ? null : shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void scoringKeepsTheChosenPageUntilTheMenuCloses() {
        ScoringActivity chooser = scoring(false);
        // Once a page is chosen, a new scoring screen without resume shows the chooser and a
        // resumed one shows the chosen page; destroying a menu then clears the choice, so a later
        // resume shows the chooser again.
        chooser.onTournamentScoring(null);
        assertEquals(chooser.getString(R.string.escoring_url), page(chooser));
        assertNull(page(scoring(false)));
        assertEquals(chooser.getString(R.string.escoring_url), page(scoring(true)));

        Robolectric.buildActivity(MenuActivity.class).setup().destroy();
        assertNull(page(scoring(true)));
    }

    @Test
    public void photosLoadThePhotoPage() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(gallery.getString(R.string.photos_url),
                shadowOf((WebView) gallery.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
