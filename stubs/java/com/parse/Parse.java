/*
 * Stand-in for the Parse Android SDK (stubs/, README): a small REST client of the parse-server in
 * stubs/parse-server. Only the members that the app calls.
 */
package com.parse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Parse {
    /** Manifest meta-data naming the server's URL, ending with a slash. */
    static final String SERVER_URL_KEY = "com.parse.SERVER_URL";
    private static final String TAG = "Parse";

    static Context context;
    private static String serverUrl;
    private static String applicationId;
    private static String clientKey;

    public static void initialize(Context c, String appId, String key) {
        context = c.getApplicationContext();
        applicationId = appId;
        clientKey = key;
        try {
            serverUrl = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends one REST request to the server and returns the body of its answer. */
    static String request(String method, String path, String body) throws ParseException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            try {
                con.setRequestMethod(method);
                con.setRequestProperty("X-Parse-Application-Id", applicationId);
                con.setRequestProperty("X-Parse-Client-Key", clientKey);
                if (body != null) {
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = con.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                int code = con.getResponseCode();
                String answer = new String(readAll(code < 400 ? con.getInputStream() : con.getErrorStream()), "UTF-8");
                if (code >= 400) {
                    throw new ParseException(code, answer);
                }
                return answer;
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            throw new ParseException(ParseException.CONNECTION_FAILED, String.valueOf(e));
        }
    }

    /** Sends the request off the calling thread; a failure is only logged. */
    static void requestInBackground(final String method, final String path, final String body) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    request(method, path, body);
                } catch (ParseException e) {
                    Log.e(TAG, method + " " + path + " failed", e);
                }
            }
        }).start();
    }

    /** A path segment or query value, %-encoded. */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int read;
        while ((read = in.read(data)) != -1) {
            out.write(data, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
