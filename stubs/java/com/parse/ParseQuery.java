/*
 * Stand-in for the Parse Android SDK (stubs/, README): a query of one class over the server's REST
 * API. The last result of each query is kept in the cache directory for the cache policies.
 */
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParseQuery<T extends ParseObject> {
    /**
     * Two policies only; the Parse SDK also has IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY and
     * CACHE_THEN_NETWORK.
     */
    public enum CachePolicy {
        /** The kept result when there is one, else the server. */
        CACHE_ELSE_NETWORK,
        /** The server, else the kept result when the server can't be reached. */
        NETWORK_ELSE_CACHE
    }

    private final String className;
    private int limit = 100;
    private String order;
    /**
     * Defaults to NETWORK_ELSE_CACHE here; in the Parse SDK the default is IGNORE_CACHE, which
     * never reads the cache.
     */
    private CachePolicy cachePolicy = CachePolicy.NETWORK_ELSE_CACHE;

    public ParseQuery(String className) {
        this.className = className;
    }

    public ParseQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ParseQuery<T> setCachePolicy(CachePolicy policy) {
        this.cachePolicy = policy;
        return this;
    }

    public ParseQuery<T> orderByAscending(String key) {
        this.order = key;
        return this;
    }

    /** Runs the query; blocks, so call it off the UI thread. */
    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException {
        String path = "classes/" + Parse.encode(className) + "?limit=" + limit + (order == null ? "" : "&order=" + Parse.encode(order));
        File cache = new File(Parse.context.getCacheDir(), "parse-query-" + Parse.encode(path));
        String answer;
        if (cachePolicy == CachePolicy.CACHE_ELSE_NETWORK && cache.exists()) {
            answer = read(cache);
        } else {
            try {
                answer = Parse.request("GET", path, null);
                write(cache, answer);
            } catch (ParseException e) {
                if (e.getCode() != ParseException.CONNECTION_FAILED || !cache.exists()) {
                    throw e;
                }
                answer = read(cache);
            }
        }
        try {
            JSONArray results = new JSONObject(answer).getJSONArray("results");
            List<T> objects = new ArrayList<T>();
            for (int i = 0; i < results.length(); i++) {
                objects.add((T) new ParseObject(results.getJSONObject(i)));
            }
            return objects;
        } catch (JSONException e) {
            throw new ParseException(ParseException.OTHER_CAUSE, String.valueOf(e));
        }
    }

    private static String read(File f) throws ParseException {
        try {
            return new String(Parse.readAll(new FileInputStream(f)), "UTF-8");
        } catch (IOException e) {
            throw new ParseException(ParseException.CACHE_MISS, String.valueOf(e));
        }
    }

    private static void write(File f, String text) {
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            f.delete();
        }
    }
}
