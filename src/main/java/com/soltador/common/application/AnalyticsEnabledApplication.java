/*
 * Sets up analytics when the process starts: onCreate gets the Firebase Analytics instance, then
 * asks for the shared AnalyticsHelper and sends an app-start event named by a string resource. The
 * helper is built on first request, its measurement timings, counts and hardware flag are restored
 * from default shared preferences, and it is then registered as a preference listener so later
 * writes to those settings reach it.
 */
package com.soltador.common.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.R;
import com.soltador.common.analytics.AnalyticsHelper;
import com.soltador.common.analytics.ApplicationApi;
import com.soltador.common.analytics.MachineApi;
import com.soltador.common.analytics.MeasurementApi;
import com.soltador.utilities.Log;

public class AnalyticsEnabledApplication extends Application {

    /**
     * Static, so the one helper built on the first getAnalyticsHelper call is shared by every
     * later caller in the process, whichever instance asks.
     */
    private static AnalyticsHelper sAnalyticsHelper;
    private static FirebaseAnalytics sAnalytics;


    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics = FirebaseAnalytics.getInstance(this);
        String name = getResources().getString(R.string.analytics_rollup_name);
        getAnalyticsHelper().getApplicationApi().sendAppStart(name);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper and register only one
     * listener; after that it simply returns the stored helper.
     */
    public synchronized AnalyticsHelper getAnalyticsHelper() {

        if (sAnalyticsHelper == null) {

            sAnalyticsHelper = new AnalyticsHelper(new ApplicationApi(this,false),
                    new MeasurementApi(this,false), new MachineApi(this,false));
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            Log.d("firebase_track2", "111111");

            // Each restored value falls back to 0, or false for the hardware flag, when its key is
            // absent, as on a fresh install, so the measurement API always starts from a defined
            // state.
            sAnalyticsHelper.getMeasurementApi().setMeasurementStartTime( settings.getLong("MeasurementStartTimeKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setAsFoundTime( settings.getLong("AsFoundTimeKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setAsCorrectedTime( settings.getLong("AsCorrectedTimeKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setVerticalAdjustTime( settings.getLong("VerticalAdjustTimeKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setHorizontalAdjustTime( settings.getLong("HorizontalAdjustTimeKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setAsFoundCount( settings.getInt("AsFoundCountKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setAsCorrectedCount( settings.getInt("AsCorrectedCountKey", 0) );
            sAnalyticsHelper.getMeasurementApi().setUsedHardware( settings.getBoolean("UsedHardwareKey", false) );

            // The helper itself is the listener, so any later change to these preference keys is
            // delivered to it without another lookup here.
            settings.registerOnSharedPreferenceChangeListener(sAnalyticsHelper);
        }

        return sAnalyticsHelper;
    }
}
