/*
 * Stand-in for the Parse Android SDK (stubs/, README): one row that a query returned.
 */
package com.parse;

import org.json.JSONObject;

public class ParseObject {
    private final JSONObject data;

    ParseObject(JSONObject data) {
        this.data = data;
    }

    public String getObjectId() {
        return data.optString("objectId", null);
    }

    /** The value of key, or null when the row has none. */
    public String getString(String key) {
        // Numbers come back as text here; the Parse SDK gives null.
        return data.isNull(key) ? null : data.optString(key);
    }

    public boolean has(String key) {
        return data.has(key);
    }

    public ParseFile getParseFile(String key) {
        JSONObject file = data.optJSONObject(key);
        return file == null ? null : new ParseFile(file.optString("url"));
    }
}
