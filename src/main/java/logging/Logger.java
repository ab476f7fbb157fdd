/*
 * Static facade that forwards every logging call to VtnLog and keeps no state of its own.
 * Overloads without a tag use the fixed tag "VtnPlayer". The many method names fall into a few
 * groups, one VtnLog call per group: trace-style names go to VtnLog.trace, debug names to
 * VtnLog.d, info names to VtnLog.logger, verbose to VtnLog.verbose, error to VtnLog.error, and
 * warn, w, e and the three-argument log to VtnLog.e.
 */
package logging;

import android.content.Context;
import android.util.Log;

import com.jalnelin.lib.VtnLog;

/**
 * The player SDK's logger. Every call goes to com.jalnelin.lib.VtnLog, so the app's log switch
 * also covers the player; enableLogging and setUpLog set that same switch.
 */
public class Logger {

    /**
     * The tag used by every overload that takes no tag argument.
     */
    private static final String TAG = "VtnPlayer";

    /**
     * All members are static, so no instance is ever needed.
     */
    private Logger() { }

    public static void enableLogging(Context context, boolean isEnabled) {
        VtnLog.setup(context, isEnabled);
    }

    /**
     * Makes the same VtnLog.setup call as enableLogging, so either name sets the same switch.
     */
    public static void setUpLog(Context context, boolean isEnabled) {
        VtnLog.setup(context, isEnabled);
    }

    public static void log(String msg) { VtnLog.trace(TAG, msg); }
    public static void log(String tag, String msg) { VtnLog.trace(tag, msg); }

    /**
     * The throwable's stack trace is appended to the message.
     */
    public static void log(String tag, String msg, Throwable tr) {
        // Android's Log.getStackTraceString returns an empty string for a null throwable, so a
        // null tr logs msg followed by a bare newline.
        VtnLog.e(tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void trace(String msg) { VtnLog.trace(TAG, msg); }
    public static void trace(String tag, String msg) { VtnLog.trace(tag, msg); }
    public static void print(String msg) { VtnLog.trace(TAG, msg); }
    public static void g(String msg) { VtnLog.trace(TAG, msg); }
    public static void logMessage(String msg) { VtnLog.trace(TAG, msg); }
    public static void logParams(String msg) { VtnLog.trace(TAG, msg); }
    public static void logWithTag(String tag, String msg) { VtnLog.trace(tag, msg); }
    public static void logResponse(String tag, String msg) { VtnLog.trace(tag, msg); }

    public static void debug(String msg) { VtnLog.d(TAG, msg); }
    public static void debug(String tag, String msg) { VtnLog.d(tag, msg); }
    public static void logDebug(String tag, String msg) { VtnLog.d(tag, msg); }

    public static void info(String msg) { VtnLog.logger(TAG, msg); }
    public static void info(String tag, String msg) { VtnLog.logger(tag, msg); }
    public static void logInfo(String tag, String msg) { VtnLog.logger(tag, msg); }

    public static void verbose(String msg) { VtnLog.verbose(TAG, msg); }
    public static void verbose(String tag, String msg) { VtnLog.verbose(tag, msg); }

    /**
     * The warn overloads and w make the same VtnLog.e call as e(tag, msg), while error uses
     * VtnLog.error.
     */
    public static void warn(String msg) { VtnLog.e(TAG, msg); }
    public static void warn(String tag, String msg) { VtnLog.e(tag, msg); }
    public static void w(String tag, String msg) { VtnLog.e(tag, msg); }

    public static void error(String msg) { VtnLog.error(TAG, msg); }
    public static void error(String tag, String msg) { VtnLog.error(tag, msg); }
    public static void e(String tag, String msg) { VtnLog.e(tag, msg); }
}
