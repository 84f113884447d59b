/*
 * Stand-in for the Parse Android SDK (stubs/, README): analytics events posted to the server off
 * the calling thread.
 */
package com.parse;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
        Parse.requestInBackground("POST", "events/AppOpened", "{}");
    }

    public static void trackEvent(String name) {
        try {
            Parse.requestInBackground("POST", "events/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), "{}");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
