/*
 * Stand-in for the Parse Android SDK (stubs/, README): analytics events posted to the server off
 * the calling thread.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
        // Ignores the intent; the Parse SDK uses it to link an open to a push.
        Parse.requestInBackground("POST", "events/AppOpened", "{}");
    }

    public static void trackEvent(String name) {
        Parse.requestInBackground("POST", "events/" + Parse.encode(name), "{}");
    }
}
