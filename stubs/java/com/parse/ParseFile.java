/*
 * Stand-in for the Parse Android SDK (stubs/, README): a file kept by the server, read from its URL.
 */
package com.parse;

import java.io.IOException;
import java.net.URL;

public class ParseFile {
    private final String url;

    ParseFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Downloads the file. Blocks, so call it off the UI thread where it may be slow. */
    public byte[] getData() throws ParseException {
        try {
            return Parse.readAll(new URL(url).openStream());
        } catch (IOException e) {
            throw new ParseException(ParseException.CONNECTION_FAILED, String.valueOf(e));
        }
    }
}
