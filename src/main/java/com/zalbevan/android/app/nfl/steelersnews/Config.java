/*
 * Holds a fixed level number and five mutable severity flags, of which only WARN and ERROR start
 * true.
 */
package com.zalbevan.android.app.nfl.steelersnews;

public final class Config {
    public final static int LEVEL = 5;
    public static boolean VERBOSE = false;
    public static boolean DEBUG = false;
    public static boolean INFO = false;
    public static boolean WARN = true;
    public static boolean ERROR = true;
    public final static int NONE = 7;
}
