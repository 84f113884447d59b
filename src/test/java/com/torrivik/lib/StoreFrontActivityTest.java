/*
 * Tests the JSON store's list screen and item screen. StoreManager keeps a static instance, which
 * is cleared through reflection before each test so every store screen loads the feed anew. store
 * opens the list for one type through EXTRA_TYPE. A row click produces a StoreItemActivity intent,
 * which is then passed straight to that activity to check the fields it shows.
 */
package com.torrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivik.lib.helpers.StoreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The JSON store's screens, fed by the content stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class StoreFrontActivityTest {

    @Before
    public void newStore() {
        // Without this reset, lists loaded by an earlier test would feed this one.
        ReflectionHelpers.setStaticField(StoreManager.class, "mInstance", null);
    }

    private static StoreFrontActivity store(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreFrontActivity.class);
        i.putExtra(StoreFrontActivity.EXTRA_TYPE, type);
        return Robolectric.buildActivity(StoreFrontActivity.class, i).setup().get();
    }

    @Test
    public void orderButtonOnlyForFood() {
        StoreFrontActivity food = store(StoreManager.STORE_FOOD);
        assertEquals(View.VISIBLE, food.findViewById(R.id.order).getVisibility());
        // On the food list, the order button dials the food order number.
        food.findViewById(R.id.order).performClick();
        assertEquals("tel:" + food.getString(R.string.food_order_number),
                shadowOf(food).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, store(StoreManager.STORE_GOLF).findViewById(R.id.order).getVisibility());
    }

    @Test
    public void aRowOpensTheItemScreen() {
        StoreFrontActivity events = store(StoreManager.STORE_EVENTS);
        // Idling the main looper lets posted list updates run before the switcher and rows are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, events.findViewById(R.id.switcher).getVisibility());
        ListView list = (ListView) events.findViewById(android.R.id.list);
        assertEquals("Junior Clinic", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent i = shadowOf(events).getNextStartedActivity();
        assertEquals("Junior Clinic", i.getStringExtra("com.torrivik.lib.StoreItemActivity.name"));
        // For events, the dateprice extra carries the event's date.
        assertEquals("July 8", i.getStringExtra("com.torrivik.lib.StoreItemActivity.dateprice"));

        StoreItemActivity item = Robolectric.buildActivity(StoreItemActivity.class, i).setup().get();
        assertEquals("July 8", ((TextView) item.findViewById(R.id.dateprice)).getText().toString());
        assertEquals("A morning of short game and etiquette with the club pros.",
                ((TextView) item.findViewById(R.id.description)).getText().toString());
    }
}
