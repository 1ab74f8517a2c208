/*
 * Holds the event and parameter names used for analytics logging and, per instance, a Firebase
 * Analytics handle obtained from the given Android context.
 */
package com.soltador.spacershaft.helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper
{
    /**
     * The first three names are final; the ones below are non-final statics, so any code can
     * reassign them at runtime.
     */
    public static final String USES_HARDWARE_M = "usesHardwareM";
    public static final String USES_HARDWARE_S = "usesHardwareS";
    public static final String SENSOR_INFORMATION = "sensorInformation";

    public static String USES_HARDWARE = "uses_hardware";
    public static String SENSOR_DETAILS = "sensorDetails";
    public static String MEASUREMENT_START_TIME = "measurement_start_time";
    public static String AS_FOUND_TIME = "as_found_time";
    public static String AS_CORRECTED_TIME = "as_corrected_time";
    public static String VERTICAL_ADJUSTMENT_TIME = "vertical_adjustment_time";
    public static String HORIZONTAL_ADJUSTMENT_TIME = "horizontal_adjustment_time";
    public static String AS_FOUND_COUNT = "as_foud_count";
    public static String AS_CORRECTED_COUNT = "as_corrected_count";
    public static String QR_CODES_COUNT = "qr_codes_count";
    public static String MACHINES_COUNT = "machines_count";
    public static String REPORT_COUNT = "report_count";
    public static String SIGNED_REPORT_COUNT = "signed_report_count";
    public static String REPORT_DATE = "report_date";
    public static String ADJUSTMENT_INFORMATION = "adjustment_information";
    public static String MACHINE_INFORMATION = "machine_information";
    public static String REPORT_INFORMATION = "report_information";

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    public FirebaseAnalyticsHelper(Context context)
    {
        mContext = context;
        // The handle comes from getInstance with the context passed in, and that context is kept
        // in mContext for the helper's lifetime.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
