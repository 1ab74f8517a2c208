/*
 * Routes every log call through one process-wide threshold, sLogLevel, before it reaches
 * android.util.Log, so output below a chosen priority can be silenced. Each wrapper compares the
 * threshold with its own priority. If the call passes, it is forwarded and the platform's result
 * is returned; otherwise nothing is written and 0 is returned. The threshold starts at ASSERT, so
 * setLogLevel must be called before verbose through error output appears.
 */
package com.soltador.utilities;

/**
 * A single log to rule them all... and in the light, bind them.
 */
public class Log {

    private static final String TAG = Log.class.getSimpleName();
    /**
     * ASSERT is the highest platform priority, so as the starting threshold it holds back verbose,
     * debug, info, warn and error calls.
     */
    private static final int LOG_LEVEL_DEFAULT = android.util.Log.ASSERT;

    /**
     * Read by every wrapper. Lower values let more through: with INFO (4), v and d calls are
     * dropped while i, w and e are forwarded.
     */
    private static int sLogLevel = LOG_LEVEL_DEFAULT;

    public static void setLogLevel(int level) {
        // Only VERBOSE (2) through ASSERT (7) are accepted; a value such as 1 or 8 leaves the
        // threshold unchanged. The warning goes through this class's own w, so it is written only
        // if the current threshold already admits WARN.
        if (level > android.util.Log.ASSERT || level < android.util.Log.VERBOSE) {
            w(TAG, "Log level " + level + " is unsupported");
            return;
        }
        sLogLevel = level;
    }

    /**
     * True only at VERBOSE, the lowest threshold; any other accepted level, even DEBUG, gives
     * false.
     */
    public static boolean isEnabled() {
        return sLogLevel == android.util.Log.VERBOSE;
    }

    /** {@link android.util.Log#v(String, String)} */
    public static int v(String tag, String msg) {
        if (sLogLevel <= android.util.Log.VERBOSE) {
            return android.util.Log.v(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#v(String, String, Throwable)} */
    public static int v(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.VERBOSE) {
            return android.util.Log.v(tag, msg, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#d(String tag, String)}  */
    public static int d(String tag, String msg) {
        if (sLogLevel <= android.util.Log.DEBUG) {
            return android.util.Log.d(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#d(String tag, String, Throwable)} */
    public static int d(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.DEBUG) {
            return android.util.Log.d(tag, msg, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#i(String tag, String)}  */
    public static int i(String tag, String msg) {
        if (sLogLevel <= android.util.Log.INFO) {
            return android.util.Log.i(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#i(String tag, String, Throwable)} */
    public static int i(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.INFO) {
            return android.util.Log.i(tag, msg, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#w(String, Throwable)} */
    public static int w(String tag, Throwable tr) {
        if (sLogLevel <= android.util.Log.WARN) {
            return android.util.Log.w(tag, tr);
        }
        return 0;
    }
    /** {@link android.util.Log#w(String, String)}  */
    public static int w(String tag, String msg) {
        if (sLogLevel <= android.util.Log.WARN) {
            return android.util.Log.w(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#w(String, String, Throwable)} */
    public static int w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.WARN) {
            return android.util.Log.w(tag, msg, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#e(String, String)}  */
    public static int e(String tag, String msg) {
        if (sLogLevel <= android.util.Log.ERROR) {
            return android.util.Log.e(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#e(String, String, Throwable)}  */
    public static int e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.ERROR) {
            return android.util.Log.e(tag, msg, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#wtf(String, Throwable)}  */
    public static int wtf(String tag, Throwable tr) {
        // This overload is gated on ERROR while the two other wtf overloads use ASSERT, so at the
        // default ASSERT threshold this one is dropped and they are forwarded.
        if (sLogLevel <= android.util.Log.ERROR) {
            return android.util.Log.wtf(tag, tr);
        }
        return 0;
    }

    /** {@link android.util.Log#wtf(String, String)}  */
    public static int wtf(String tag, String msg) {
        // Gated on ASSERT, the highest accepted level, so it passes at every threshold setLogLevel
        // allows, including the default.
        if (sLogLevel <= android.util.Log.ASSERT) {
            return android.util.Log.wtf(tag, msg);
        }
        return 0;
    }

    /** {@link android.util.Log#wtf(String, String, Throwable)}  */
    public static int wtf(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.ASSERT) {
            return android.util.Log.wtf(tag, msg, tr);
        }
        return 0;
    }
}
