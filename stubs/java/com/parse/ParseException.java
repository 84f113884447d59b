/*
 * Stand-in for the Parse Android SDK (stubs/, README): the error of a failed Parse call.
 */
package com.parse;

public class ParseException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int CONNECTION_FAILED = 100;
    public static final int CACHE_MISS = 120;

    private final int code;

    public ParseException(int code, String message) {
        super(code + ": " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
