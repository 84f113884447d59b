/*
 * Checks the app's push setup against a locally running parse-server. The first test polls the
 * server's REST API until the installation saved at startup appears, then checks its channels and
 * device type. The other two tests fake an incoming push with the push helper, run the activity it
 * returns through Robolectric, and inspect the notifications that were posted.
 */
package com.torrivik.travelers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Parse set up at the start, and push messages; against the parse-server stand-in (README). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void startSavesTheInstallationOnTheBroadcastChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the id from the same "com.parse" preferences key where
        // ParseInstallation.installationId stores it, so the query matches only this run's
        // installation row.
        String id = app.getSharedPreferences("com.parse", 0).getString("installationId", null);
        String where = URLEncoder.encode(new JSONObject().put("installationId", id).toString(), "UTF-8");
        JSONArray found = new JSONArray();
        // Polls because the installation is saved on a background thread: up to 100 tries 50 ms
        // apart (about 5 s), stopping at the first non-empty results; if none come,
        // getJSONObject(0) below throws and the test fails.
        for (int i = 0; i < 100 && found.length() == 0; i++) {
            Thread.sleep(50);
            // The master key of stubs/parse-server/start.sh: only it may read installations
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/installations?where=" + where).openConnection();
            con.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
            con.setRequestProperty("X-Parse-Master-Key", "travelers-master-key");
            try (InputStream in = con.getInputStream()) {
                found = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("results");
            }
        }
        // A single empty-string channel is the broadcast channel, which JSONArray prints as [""].
        assertEquals("[\"\"]", found.getJSONObject(0).getJSONArray("channels").toString());
        assertEquals("android", found.getJSONObject(0).getString("deviceType"));
    }

    /** Delivers a push message as the push service does; returns the activity that it starts. */
    private static Intent push(Application app, String message) throws Exception {
        // setPackage confines the broadcast to this app's own receivers.
        Intent push = new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName());
        // The extra carries the JSON text {"alert": message}, the shape the receiver parses.
        app.sendBroadcast(push.putExtra(PushReceiver.EXTRA_DATA, new JSONObject().put("alert", message).toString()));
        // Runs the queued broadcast on the main looper so the receiver has started its activity
        // before the next line reads it; without this the result would be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the started intent, so a second call returns the next one rather than the same
        // one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachPushIsItsOwnNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String message : new String[] { "Frost delay until 9", "Range closed" }) {
            // Creates, starts and resumes a SplashActivity with each push's intent; each run is
            // expected to post one notification.
            Robolectric.buildActivity(SplashActivity.class, push(app, message)).setup();
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Two notifications rather than one shows the second push did not replace the first.
        assertEquals(2, posted.size());
        assertEquals(app.getString(R.string.course_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Frost delay until 9", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Range closed", posted.get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    @Config(application = com.torrivik.lib.GlobalState.class)
    public void theLibrarysAppPostsThePushFromItsOwnSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent splash = push(app, "Course closed");
        // With the library's GlobalState as the application, the receiver must route the push to
        // the library's own splash, not the app's.
        assertEquals(com.torrivik.lib.SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(com.torrivik.lib.SplashActivity.class, splash).setup();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.course_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // In a PendingIntent holding several activity intents, the last one is shown on top, so
        // the menu is what the user sees after tapping.
        assertEquals(com.torrivik.lib.MenuActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
