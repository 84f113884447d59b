/*
 * Tests StoreManager's feed parsing and cache, and ImageCache's image loading. Each test first
 * drops the static instance so getInstance reads the feed again. offline also removes the active
 * network, so the next getInstance has only the store.json cache to work from. cached checks
 * whether an image is already held by whether setImage fills the view at once, with no looper
 * idle.
 */
package com.torrivik.lib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The course's JSON store feed, served by the content stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
    /**
     * Image URLs on a local port that the tests ask ImageCache for.
     */
    private static final String POLO = "http://127.0.0.1:8080/polo.png";
    private static final String LOGO = "http://127.0.0.1:8080/logo.png";
    private Application app;

    @Before
    public void newStore() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(StoreManager.class, "mInstance", null);
    }

    private void offline() {
        ReflectionHelpers.setStaticField(StoreManager.class, "mInstance", null);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void aListPerTypeFromTheFeed() {
        StoreManager store = StoreManager.getInstance(app);
        assertEquals("Clubhouse Burger", store.getList(StoreManager.STORE_FOOD).get(0).name);
        assertEquals("$54.00", store.getList(StoreManager.STORE_GOLF).get(0).price);
        StoreManager.StoreItem event = store.getList(StoreManager.STORE_EVENTS).get(0);
        assertEquals("Member-Guest", event.name);
        assertEquals("June 12-13", event.date);
        // The second food item has no thumbnail, so its thumbImage stays null.
        assertNull(store.getList(StoreManager.STORE_FOOD).get(1).thumbImage);
    }

    @Test
    public void offlineStartsFromTheCachedCopy() {
        StoreManager.getInstance(app);
        offline();
        assertEquals("Club Polo", StoreManager.getInstance(app).getList(StoreManager.STORE_GOLF).get(0).name);
    }

    @Test
    public void badCacheIsDeleted() throws Exception {
        // A cache that is not valid JSON, with no network to fall back on, makes getInstance
        // return null and deletes the file.
        File cache = new File(app.getCacheDir(), "store.json");
        try (FileWriter w = new FileWriter(cache)) {
            w.write("{ not json");
        }
        offline();
        assertNull(StoreManager.getInstance(app));
        assertFalse(cache.exists());
    }

    /** Whether the image of url is cached: a cached one is shown at once. */
    private boolean cached(String url) {
        ImageView view = new ImageView(app);
        ImageCache.setImage(app, url, view, new Handler(Looper.getMainLooper()));
        return view.getDrawable() != null;
    }

    @Test
    public void imagesAreFlushedWhenTheFeedIsNewer() {
        // With the logo already cached and a stored last_update equal to the feed's, the image
        // survives. With an older stored date, the image cache is flushed and the feed's timestamp
        // is stored.
        ImageCache.preCache(app, LOGO, false);
        app.getSharedPreferences("StoreManager", 0).edit().putString("last_update", "2026-12-01 08:00:00").commit();
        StoreManager.getInstance(app);
        assertTrue(cached(LOGO));

        ReflectionHelpers.setStaticField(StoreManager.class, "mInstance", null);
        app.getSharedPreferences("StoreManager", 0).edit().putString("last_update", "2026-11-30").commit();
        StoreManager.getInstance(app);
        assertFalse(cached(LOGO));
        assertEquals("2026-12-01 08:00:00", app.getSharedPreferences("StoreManager", 0).getString("last_update", ""));
    }

    @Test
    public void setImageShowsTheDownloadOnlyIfTheViewStillWantsIt() throws Exception {
        Handler h = new Handler(Looper.getMainLooper());
        ImageView wanted = new ImageView(app);
        ImageView recycled = new ImageView(app);
        // recycled is pointed at balls.png and then at null, as a reused list row would be; the
        // pending balls download must then not reach it.
        ImageCache.setImage(app, POLO, wanted, h);
        ImageCache.setImage(app, "http://127.0.0.1:8080/balls.png", recycled, h);
        ImageCache.setImage(app, null, recycled, h);
        for (int i = 0; i < 100 && wanted.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The polo image is 64 px wide.
        assertEquals(64, wanted.getDrawable().getIntrinsicWidth());
        // The extra 300 ms gives the balls download time to finish before the test checks that it
        // was dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recycled.getDrawable());
        assertTrue(cached(POLO));
    }
}
