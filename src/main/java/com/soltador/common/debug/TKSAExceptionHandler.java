/*
 * Records crashes in the default SharedPreferences so they can be listed and deleted after the app
 * restarts. Constructing a handler installs it as the default uncaught exception handler and keeps
 * the previous one; on a crash it wraps the throwable in a TKSAException, appends it to the stored
 * list and then passes the crash on. The list lives as one Gson JSON string under a single key,
 * and every change reads, edits and rewrites the whole list.
 */
package com.soltador.common.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltador.utilities.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TKSAExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String NULL_CONTEXT = "Context is null. Aborting";
    private static final String NULL_EXCEPTIONS = "Exceptions are null. Aborting";
    private static final String PREFERENCE_EXCEPTION = "preference_exception";
    private static final int MAX_EXCEPTIONS_COUNT = 15;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mRootHandler;

    private static String TAG = TKSAExceptionHandler.class.getSimpleName();

    /**
     * Each construction chains onto the handler current at that moment, so creating two makes both
     * store every crash.
     */
    public TKSAExceptionHandler(Context context) {
        if (context == null) {
            throw new IllegalStateException(NULL_CONTEXT);
        }

        mContext = context;
        mRootHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.v(TAG, "uncaughtException()");

        if (ex != null) {
            // Storage errors are caught so the crash still reaches the previous handler below.
            try {
                storeToPreferences(new TKSAException(ex));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }

        if (mRootHandler != null) {
            mRootHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * The cap check runs before the add, so the list settles at 16: with 15 stored nothing is
     * removed and it grows to 16; with 16, the oldest at index 0 is dropped and the new one added.
     */
    private void storeToPreferences (TKSAException cIException) {
        Log.v(TAG, "storeToPreferences()");

        List<TKSAException> list = readExceptionsFromPrefs(mContext);
        if (list == null) {
            list = new ArrayList<TKSAException>();
        }

        if (list.size() > MAX_EXCEPTIONS_COUNT) {
            Log.v(TAG, "Max number of exceptions reached= " + MAX_EXCEPTIONS_COUNT + ". Removing the oldest exception");
            list.remove(0);
        }

        list.add(cIException);
        storeExceptionsToPrefs(mContext, list);
    }

    private static void storeExceptionsToPrefs(Context context, List<TKSAException> list) {
        Log.v(TAG, "storeExceptionsToPrefs()");
        if (list == null) {
            Log.w(TAG, NULL_EXCEPTIONS);
            return;
        }

        if (context == null) {
            Log.w(TAG, NULL_CONTEXT);
            return;
        }

        String jsonExceptions = new Gson().toJson(list);
        SharedPreferences.Editor e = getPrefs(context).edit();
        e.putString(PREFERENCE_EXCEPTION, jsonExceptions);
        // commit writes synchronously, so the record is saved before uncaughtException forwards
        // the crash.
        e.commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        Log.v(TAG, "getPrefs()");
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null, not an empty list, when nothing is stored, and throws on a null context where
     * storeExceptionsToPrefs only logs and returns.
     */
    public static List<TKSAException> readExceptionsFromPrefs(Context context) {
        Log.v(TAG, "readExceptionsFromPrefs()");

        if (context == null) {
            throw new IllegalStateException(NULL_CONTEXT);
        }

        List<TKSAException> cIExceptions = null;
        String result = getPrefs(context).getString(PREFERENCE_EXCEPTION, null);
        if (result != null) {
            // Define the type we are going to convert
            Type listOfJson = new TypeToken<List<TKSAException>>() {
            }.getType();
            cIExceptions = new Gson().fromJson(result, listOfJson);
        }

        return cIExceptions;
    }

    public static boolean deleteExceptionById(Context context, int id) {
        Log.v(TAG, "deleteExceptionById() " + id);
        List<TKSAException> exceptionList = readExceptionsFromPrefs(context);
        if (exceptionList == null) {
            Log.v(TAG, "No exceptions found. Cannot delete exception");
            return false;
        }

        TKSAException cIException = TKSAException.findById(id, exceptionList);
        if (cIException != null) {
            // Removes the very instance findById took from this list, so the default identity
            // equals is enough.
            exceptionList.remove(cIException);
            storeExceptionsToPrefs(context, exceptionList);
            return true;
        }

        return false;
    }

    /**
     * Matches by identifier only, so a record read earlier still works even though each read of
     * the list builds new objects.
     */
    public static boolean deleteException(Context context, TKSAException exception) {
        return deleteExceptionById(context, exception.getIdentifier());
    }
}
