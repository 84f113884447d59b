/*
 * Fetches the feed named by the weather_query string on a background thread and parses it as XML.
 * It then posts the parsed document to the UI thread, where showWeather copies attribute values
 * into the layout's text views. The first forecast element fills today's high and low, and the
 * next three fill the day panels in DAY_IDS order. A failure while fetching or parsing shows the
 * no_internet toast instead.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Weather screen, filled from the weather_query feed: XML with a current_conditions element and
 * forecast_conditions elements (today first), each value in the data attribute of its child.
 */
public class WeatherActivity extends Activity {

    /**
     * Panels for the three days after today; the array's length sets how many forecast elements
     * past the first are read, so the feed needs at least four.
     */
    private static final int[] DAY_IDS = { R.id.weather_day1, R.id.weather_day2, R.id.weather_day3 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        // Created on the UI thread in onCreate, so the runnables posted to it run there, where
        // views may be touched.
        final Handler h = new Handler();
        final String query = getString(R.string.weather_query);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(query).openStream();
                    final Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                    is.close();
                    h.post(new Runnable() {
                        public void run() {
                            showWeather(feed);
                        }
                    });
                } catch (Exception e) {
                    // Catches any exception, including a bad URL, a network error or malformed
                    // XML; the toast is posted because it must be shown from the UI thread's
                    // looper.
                    e.printStackTrace();
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(WeatherActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        })).start();
    }

    /**
     * Returns the data attribute of the first descendant with that tag; for example, a temp_f
     * child with data 72 gives "72". An absent attribute gives an empty string, and an absent
     * child throws NullPointerException.
     */
    private static String data(Element parent, String tag) {
        return ((Element) parent.getElementsByTagName(tag).item(0)).getAttribute("data");
    }

    /**
     * Searches only under the given parent, so each day panel can reuse the same child ids.
     */
    private void setText(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private void showWeather(Document feed) {
        // The decor view is the window's root, so every view of the activity can be found under
        // it.
        View screen = getWindow().getDecorView();
        Element current = (Element) feed.getElementsByTagName("current_conditions").item(0);
        setText(screen, R.id.current_temp, data(current, "temp_f"));
        setText(screen, R.id.current_condition, data(current, "condition"));
        setText(screen, R.id.current_humidity, data(current, "humidity"));
        setText(screen, R.id.current_wind_condition, data(current, "wind_condition"));

        NodeList forecasts = feed.getElementsByTagName("forecast_conditions");
        // Item 0 is today; its high and low go in the current section rather than in a day panel.
        Element today = (Element) forecasts.item(0);
        setText(screen, R.id.current_hi, data(today, "high"));
        setText(screen, R.id.current_lo, data(today, "low"));

        for (int i = 0; i < DAY_IDS.length; i++) {
            // Panel i takes forecast element i + 1, skipping today's, so panel 0 shows the element
            // at index 1.
            Element day = (Element) forecasts.item(i + 1);
            View dayView = findViewById(DAY_IDS[i]);
            setText(dayView, R.id.day_of_week, data(day, "day_of_week"));
            setText(dayView, R.id.forcast_hi, data(day, "high"));
            setText(dayView, R.id.forcast_lo, data(day, "low"));
            setText(dayView, R.id.forcast_condition, data(day, "condition"));
        }
    }

    public void onHome(View v) {
        finish();
    }
}
