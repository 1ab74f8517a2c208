/*
 * Tracks one measurement session's timings and counts and persists them to the default
 * SharedPreferences through the shared editor. sendStart opens a session at most once per flag
 * reset, logging a report for the previous session and zeroing all counters. sendCreatedReport
 * then counts as-found and as-corrected results, while the adjustment calls time the vertical and
 * horizontal phases. The phases hand timestamps to each other, so the expected order is vertical
 * start, horizontal start, horizontal finish, then as-corrected reports. Each step commits its
 * updated totals immediately. On a debuggable instance the send methods return false and change no
 * timing state, though sendStart still sets its flag.
 */
package com.soltador.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.Log;

import java.util.Calendar;

public class MeasurementApi extends BaseApi {

    private static final String TAG = MeasurementApi.class.getSimpleName();
    /**
     * Bit 7, the highest bit of the byte in BaseApi, marks that a start has been handled.
     */
    private static final int START_FLAG = 7;
    private boolean mDebuggable;

    /**
     * Fields ending in StartTime hold wall-clock milliseconds from Calendar; the other time fields
     * hold elapsed milliseconds.
     */
    private long measurementStartTime;
    private long asFoundStartTime;
    private long asCorrectedStartTime;
    private int asFoundCount;
    private int asCorrectedCount;
    private long asFoundTime;
    private long asCorrectedTime;
    private long verticalAdjustStartTime;
    private long verticalAdjustTime;
    private long horizontalAdjustStartTime;
    private long horizontalAdjustTime;
    private boolean usedHardware;
    private boolean withinTolerance;

    public MeasurementApi(Context context, boolean debuggable) {
        super(context);
        mDebuggable = debuggable;
    }


    public enum MeasurementType {
        AS_FOUND, AS_CORRECTED
    }

    public enum AdjustmentType {
        VERTICAL, HORIZONTAL
    }


    /**
     * Returns true only when a new session was opened.
     */
    public boolean sendStart(MeasuringUnit measuringUnit, FirebaseAnalytics mFirebaseAnalytics, Bundle analyticsTestLaunchData) {
        if (getSentFlag(START_FLAG) == 1) {
            // start is handled only once until the flags are reset
            return false;
        }
        // The flag is set before the debuggable check, so on a debuggable instance the first call
        // still consumes the start, and later calls return false until reset().
        setSentFlag(START_FLAG);
        if (!mDebuggable) {
            Log.d(TAG, "sendStart()");

            // report the previous measurement before starting a new one
            if (asCorrectedCount > 0) {
                sendAsCorrectedReport();
            } else if (asFoundCount > 0) {
                sendAsFoundReport();
            }

            // These are two separate Calendar readings, so the as-found start can trail the
            // measurement start slightly.
            measurementStartTime = Calendar.getInstance().getTimeInMillis();
            asFoundStartTime = Calendar.getInstance().getTimeInMillis();
            asFoundCount = 0;
            asCorrectedCount = 0;
            asFoundTime = 0;
            asCorrectedTime = 0;
            verticalAdjustStartTime = 0;
            verticalAdjustTime = 0;
            horizontalAdjustStartTime = 0;
            horizontalAdjustTime = 0;
            // A null unit yields false, as does any unit that is not a BleMeasuringUnit.
            usedHardware = measuringUnit != null && measuringUnit instanceof BleMeasuringUnit;


            // The caller's bundle is modified in place: both start times are added as strings
            // before it is logged as the adjustment_information event, so the bundle must not be
            // null.
            analyticsTestLaunchData.putString("measurement_start_time", String.valueOf(measurementStartTime));
            analyticsTestLaunchData.putString("as_found_start_time", String.valueOf(asFoundStartTime));
            mFirebaseAnalytics.logEvent("adjustment_information", analyticsTestLaunchData);

            // Persisting the zeroed counters overwrites the previous session's stored values. The
            // adjustment start times are zeroed in memory only, and asCorrectedStartTime is left
            // as it was.
            getEditor()
                    .putLong("MeasurementStartTimeKey", measurementStartTime)
                    .putInt("AsFoundCountKey", asFoundCount)
                    .putInt("AsCorrectedCountKey", asCorrectedCount)
                    .putLong("AsFoundTimeKey", asFoundTime)
                    .putLong("AsCorrectedTimeKey", asCorrectedTime)
                    .putLong("VerticalAdjustTimeKey", verticalAdjustTime)
                    .putLong("HorizontalAdjustTimeKey", horizontalAdjustTime)
                    .putBoolean("UsedHardwareKey", usedHardware)
                    .commit();

            return true;
        }
        return false;
    }

    public boolean sendCreatedReport(MeasurementType measurementType, MeasuringUnit measuringUnit) {
        if (!mDebuggable) {
            Log.d(TAG, "sendCreatedReport(" + measurementType + ", " + "unit" + ")");
            Log.d("firebase_track1", "111111");
            usedHardware = measuringUnit != null && measuringUnit instanceof BleMeasuringUnit;

            if (measurementType == MeasurementType.AS_FOUND) {
                // As-found time is overwritten, not summed, because it is measured from
                // asFoundStartTime each time. For example, a start at 1000 ms and reports at 4000
                // and 9000 ms give 3000 and then 8000.
                asFoundTime = Calendar.getInstance().getTimeInMillis() - asFoundStartTime;
                asFoundCount++;
                getEditor()
                        .putInt("AsFoundCountKey", asFoundCount)
                        .putLong("AsFoundTimeKey", asFoundTime)
                        .commit();
                Log.d("firebase_track1", "AS_FOUND = " + asFoundCount + " time =" + asFoundTime);
            } else { //ENUM==AS_CORRECTED
                // As-corrected time accumulates across reports. Each report adds the time since
                // sendFinishedAdjustment(HORIZONTAL) or the previous as-corrected report.
                asCorrectedTime += Calendar.getInstance().getTimeInMillis() - asCorrectedStartTime;
                // The new start is a fresh clock reading, so the moment between the two reads is
                // counted by neither report. For example, a horizontal finish at 20000 ms and
                // reports at 25000 and 31000 ms give 5000 and then 11000.
                asCorrectedStartTime = Calendar.getInstance().getTimeInMillis();
                asCorrectedCount++;
                getEditor()
                        .putInt("AsCorrectedCountKey", asCorrectedCount)
                        .putLong("AsCorrectedTimeKey", asCorrectedTime)
                        .commit();
                Log.d("firebase_track1", "AS_CREATED = " + asCorrectedCount + " time = " + asCorrectedTime);

            }
            return true;
        }
        return false;
    }

    /**
     * Counts and times results the same way as the two-argument overload, but also stores
     * withinTolerance for as-found reports and writes fewer log lines.
     */
    public boolean sendCreatedReport(MeasurementType measurementType, MeasuringUnit measuringUnit, boolean withinTolerance) {
        if (!mDebuggable) {
            Log.d(TAG, "sendCreatedReport(" + measurementType + ", " + "unit, " + withinTolerance + ")");

            usedHardware = measuringUnit != null && measuringUnit instanceof BleMeasuringUnit;

            if (measurementType == MeasurementType.AS_FOUND) {
                asFoundTime = Calendar.getInstance().getTimeInMillis() - asFoundStartTime;
                asFoundCount++;
                this.withinTolerance = withinTolerance;
                getEditor()
                        .putInt("AsFoundCountKey", asFoundCount)
                        .putLong("AsFoundTimeKey", asFoundTime)
                        .commit();
            } else { //ENUM==AS_CORRECTED
                asCorrectedTime += Calendar.getInstance().getTimeInMillis() - asCorrectedStartTime;
                asCorrectedStartTime = Calendar.getInstance().getTimeInMillis();
                asCorrectedCount++;
                getEditor()
                        .putInt("AsCorrectedCountKey", asCorrectedCount)
                        .putLong("AsCorrectedTimeKey", asCorrectedTime)
                        .commit();
            }
            return true;
        }
        return false;
    }


    public boolean sendStartedAdjustment(AdjustmentType adjustmentType, MeasuringUnit measuringUnit) {
        if (!mDebuggable) {

            Log.d(TAG, "sendStartedAdjustment(" + adjustmentType + ", " + "unit)");

            usedHardware = measuringUnit != null && measuringUnit instanceof BleMeasuringUnit;

            if (adjustmentType == AdjustmentType.VERTICAL) {
                // Starting the vertical adjustment only records the start time; the stored
                // vertical total is written back unchanged.
                verticalAdjustStartTime = Calendar.getInstance().getTimeInMillis();
                getEditor()
                        .putLong("VerticalAdjustTimeKey", verticalAdjustTime)
                        .commit();
            } else { // ENUM == HORIZONTAL
                horizontalAdjustStartTime = Calendar.getInstance().getTimeInMillis();
                // The horizontal start closes the vertical span: for example, a vertical start at
                // 10000 ms and a horizontal start at 16000 ms add 6000. This relies on a vertical
                // start since sendStart, which zeroes verticalAdjustStartTime.
                verticalAdjustTime += (horizontalAdjustStartTime - verticalAdjustStartTime);
                getEditor()
                        .putLong("VerticalAdjustTimeKey", verticalAdjustTime)
                        .commit();
                // The horizontal total is only persisted here unchanged; it grows when the
                // horizontal adjustment finishes.
                getEditor()
                        .putLong("HorizontalAdjustTimeKey", horizontalAdjustTime)
                        .commit();
            }
            return true;
        }
        return false;
    }

    public boolean sendFinishedAdjustment(AdjustmentType adjustmentType, MeasuringUnit measuringUnit) {
        if (!mDebuggable) {

            Log.d(TAG, "sendFinishedAdjustment(" + adjustmentType + ", " + "unit)");

            usedHardware = measuringUnit != null && measuringUnit instanceof BleMeasuringUnit;

            // A finished vertical adjustment only updates usedHardware and returns true; the
            // vertical span is closed instead by sendStartedAdjustment(HORIZONTAL).
            if (adjustmentType != AdjustmentType.VERTICAL) { // ENUM == HORIZONTAL
                // One timestamp ends the horizontal span and starts the as-corrected timer, so no
                // time falls between them. For example, a horizontal start at 16000 ms and a
                // finish at 20000 ms add 4000 and set the as-corrected start to 20000.
                asCorrectedStartTime = Calendar.getInstance().getTimeInMillis();
                // Finishing the horizontal adjustment closes the horizontal span.
                horizontalAdjustTime += (asCorrectedStartTime - horizontalAdjustStartTime);
                getEditor()
                        .putLong("HorizontalAdjustTimeKey", horizontalAdjustTime)
                        .commit();
            }
            return true;
        }
        return false;
    }


    /**
     * Only logs and returns true. sendStart calls it when the previous session had as-found
     * results but no as-corrected ones.
     */
    public boolean sendAsFoundReport() {
        if (!mDebuggable) {

            Log.d(TAG, "sendAsFoundReport()");

            return true;
        }
        return false;
    }

    /**
     * sendStart calls this instead of the as-found report whenever the previous session has any
     * as-corrected results.
     */
    public boolean sendAsCorrectedReport() {
        if (!mDebuggable) {
            Log.d(TAG, "sendAsCorrectedReport()");

            return true;
        }
        return false;
    }


    /**
     * The setters assign fields directly; none of them commits to preferences or touches the sent
     * flags.
     */
    public void setMeasurementStartTime(long measurementStartTime) {
        this.measurementStartTime = measurementStartTime;
    }

    public void setAsFoundStartTime(long asFoundStartTime) {
        this.asFoundStartTime = asFoundStartTime;
    }

    public void setAsCorrectedStartTime(long asCorrectedStartTime) {
        this.asCorrectedStartTime = asCorrectedStartTime;
    }

    public void setAsFoundCount(int asFoundCount) {
        this.asFoundCount = asFoundCount;
    }

    public void setAsCorrectedCount(int asCorrectedCount) {
        this.asCorrectedCount = asCorrectedCount;
    }

    public void setAsFoundTime(long asFoundTime) {
        this.asFoundTime = asFoundTime;
    }

    public void setAsCorrectedTime(long asCorrectedTime) {
        this.asCorrectedTime = asCorrectedTime;
    }

    public void setVerticalAdjustStartTime(long verticalAdjustStartTime) {
        this.verticalAdjustStartTime = verticalAdjustStartTime;
    }

    public void setVerticalAdjustTime(long verticalAdjustTime) {
        this.verticalAdjustTime = verticalAdjustTime;
    }

    public void setHorizontalAdjustStartTime(long horizontalAdjustStartTime) {
        this.horizontalAdjustStartTime = horizontalAdjustStartTime;
    }

    public void setHorizontalAdjustTime(long horizontalAdjustTime) {
        this.horizontalAdjustTime = horizontalAdjustTime;
    }

    public void setUsedHardware(boolean usedHardware) {
        this.usedHardware = usedHardware;
    }

    public void setWithinTolerance(boolean withinTolerance) {
        this.withinTolerance = withinTolerance;
    }
}
