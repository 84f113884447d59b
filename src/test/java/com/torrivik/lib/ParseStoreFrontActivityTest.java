/*
 * Tests the Parse-backed store: ParseStoreManager's per-type lists, its on-disk query cache and
 * the list screen that shows them. Before each test, refresh is cleared and the manager flushed,
 * so results come from cache files or the server rather than from an earlier test's memory. store
 * builds the list activity for one store type and waits for rows to appear. Item clicks are read
 * back as StoreItemActivity intents through their image extra.
 */
package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivik.lib.helpers.ParseStoreManager;
import com.torrivik.lib.helpers.ParseStoreManager.ParseStoreItem;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Parse store, against the seeded parse-server stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class ParseStoreFrontActivityTest {
    private Application app;

    @Before
    public void newStore() {
        // refresh and the manager's contents are static, so both are reset here; otherwise one
        // test's setting or loaded lists would carry into the next.
        app = RuntimeEnvironment.getApplication();
        ParseStoreManager.refresh = null;
        ParseStoreManager.flush();
    }

    private List<ParseStoreItem> golf() {
        return ParseStoreManager.getInstance(app).getList(ParseStoreManager.STORE_GOLF);
    }

    @Test
    public void tablesInOrderWithLineBreaks() {
        List<ParseStoreItem> golf = golf();
        // The golf table has three rows in a fixed order; titles and event dates keep their
        // embedded line breaks.
        assertEquals(3, golf.size());
        assertEquals("Club Polo\nMembers only", golf.get(0).title);
        assertEquals("Tour Balls", golf.get(1).title);
        assertNotNull(golf.get(0).image);
        assertNull(golf.get(1).image);
        ParseStoreItem event = ParseStoreManager.getInstance(app).getList(ParseStoreManager.STORE_EVENTS).get(0);
        assertEquals("June 12\nJune 13", event.date);
        assertEquals("$11.95", ParseStoreManager.getInstance(app).getList(ParseStoreManager.STORE_FOOD).get(0).price);
    }

    @Test
    public void onlyRefreshGoesPastTheKeptResults() throws Exception {
        golf();
        // Overwrites every cached parse-query- file with a single row titled Kept; after a flush,
        // a normal load must read that file rather than the server.
        for (File kept : app.getCacheDir().listFiles((dir, name) -> name.startsWith("parse-query-"))) {
            try (FileWriter w = new FileWriter(kept)) {
                w.write("{\"results\":[{\"objectId\":\"k\",\"Title\":\"Kept\"}]}");
            }
        }
        ParseStoreManager.flush();
        assertEquals("Kept", golf().get(0).title);
        ParseStoreManager.flush();
        // With refresh set, the next load goes past the kept files, so the server's first title
        // comes back.
        ParseStoreManager.refresh = "youbet";
        assertEquals("Club Polo\nMembers only", golf().get(0).title);
    }

    private ParseStoreFrontActivity store(int type) throws Exception {
        Intent i = new Intent(app, ParseStoreFrontActivity.class).putExtra(ParseStoreFrontActivity.EXTRA_TYPE, type);
        ParseStoreFrontActivity store = Robolectric.buildActivity(ParseStoreFrontActivity.class, i).setup().get();
        ListView list = (ListView) store.findViewById(android.R.id.list);
        // Waits up to 100 rounds of 50 ms (about 5 s) for the first row, idling the main looper so
        // list updates posted from the loading thread take effect.
        for (int n = 0; n < 100 && list.getChildCount() == 0; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return store;
    }

    @Test
    public void rowsOpenTheItemWithItsImageOrTheLogo() throws Exception {
        ParseStoreFrontActivity store = store(ParseStoreManager.STORE_GOLF);
        ListView list = (ListView) store.findViewById(android.R.id.list);
        assertEquals("$44.00", ((TextView) list.getChildAt(1).findViewById(R.id.price)).getText().toString());
        // Row 0 has an image, so its URL is passed on; row 1 has none, so the logo_url string is
        // passed instead.
        shadowOf(list).performItemClick(0);
        String image = shadowOf(store).getNextStartedActivity().getStringExtra("com.torrivik.lib.StoreItemActivity.image");
        assertEquals(golf().get(0).image.getUrl(), image);
        shadowOf(list).performItemClick(1);
        assertEquals(app.getString(R.string.logo_url),
                shadowOf(store).getNextStartedActivity().getStringExtra("com.torrivik.lib.StoreItemActivity.image"));
    }

    @Test
    public void aRecycledRowKeepsNoOldDescription() throws Exception {
        ListView list = (ListView) store(ParseStoreManager.STORE_GOLF).findViewById(android.R.id.list);
        // Row 1's description is set to null and then rendered into row 0's view, passed as the
        // recycled view; the description must come back empty rather than keep row 0's text.
        golf().get(1).description = null;
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("", ((TextView) row.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void eventsShowTheirDates() throws Exception {
        ListView list = (ListView) store(ParseStoreManager.STORE_EVENTS).findViewById(android.R.id.list);
        assertEquals("June 12\nJune 13", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());
    }
}
