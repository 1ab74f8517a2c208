/*
 * Reports application events as debug log lines, gated by the debuggable flag given at
 * construction. Each send method logs and returns true only when debuggable is false, and returns
 * false without logging otherwise.
 */
package com.soltador.common.analytics;

import android.content.Context;

import com.soltador.utilities.Log;

public class ApplicationApi {

    private static final String TAG = ApplicationApi.class.getSimpleName();
    private boolean mDebuggable;

    /**
     * The context argument is not kept; only the flag is stored.
     */
    public ApplicationApi(Context context, boolean debuggable) {
        mDebuggable = debuggable;
    }

    public boolean sendAppStart(String versionCode) {
        if (!mDebuggable) {
            Log.d(TAG, "sendAppStart(" + versionCode + ")");
            return true;
        }
        return false;
    }


    public boolean sendScreen(String name) {
        if (!mDebuggable) {
            Log.d(TAG, "sendScreen(" + name + ")");
            return true;
        }
        return false;
    }


    public boolean sendError(String error, String message) {
        if (!mDebuggable) {
            Log.d(TAG, "sendError(" + error + ", " + message + ")");
            return true;
        }
        return false;
    }
}
