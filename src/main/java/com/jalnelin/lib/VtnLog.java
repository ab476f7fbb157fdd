package com.jalnelin.lib;

import android.content.Context;
import android.util.Log;

/**
 * App-wide logger over android.util.Log. Nothing is printed until setup() switches it on; the
 * player SDK's logging.Logger writes through here too, so one flag controls both.
 */
public class VtnLog {

    private static final String TAG = "VtnLog";

    private static volatile boolean mIsEnabled = false;

    private VtnLog() { }

    /**
     * Only the flag is kept; the context is not stored.
     */
    public static void setup(Context context, boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public static void trace(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void trace(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logger(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void logger(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * A null tag or message is printed as "null" rather than throwing.
     */
    private static void print(int priority, String tag, String msg) {
        if (mIsEnabled) {
            Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        }
    }
}
