/*
 * Stand-in for the Parse Android SDK (stubs/, README): this device's installation row on the
 * server, with the push channels it is subscribed to.
 */
package com.parse;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class ParseInstallation {
    private static ParseInstallation current;

    final Set<String> channels = new LinkedHashSet<String>();

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        return current;
    }

    /** The id of this installation, made once and kept in the app's preferences. */
    static String installationId() {
        SharedPreferences prefs = Parse.context.getSharedPreferences("com.parse", 0);
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installationId", id).commit();
        }
        return id;
    }

    /** Creates or updates the installation on the server, off the calling thread. */
    public void saveInBackground() {
        try {
            // Only these fields; the Parse SDK also sends ones such as timeZone and appVersion.
            JSONObject body = new JSONObject();
            body.put("installationId", installationId());
            body.put("deviceType", "android");
            body.put("appIdentifier", Parse.context.getPackageName());
            body.put("channels", new JSONArray(channels));
            Parse.requestInBackground("POST", "installations", body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
