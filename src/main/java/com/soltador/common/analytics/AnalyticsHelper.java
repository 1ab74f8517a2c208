/*
 * Bundles one ApplicationApi, MeasurementApi and MachineApi, passed in at construction, and hands
 * them out through getters, while also acting as a SharedPreferences change listener. When the
 * changed key is one of the measurement or library keys that MeasurementApi and MachineApi commit
 * through their editors, it writes a debug log line naming the key. Any other key is ignored.
 */
package com.soltador.common.analytics;

import android.content.SharedPreferences;

import com.soltador.utilities.Log;

import java.util.Arrays;

public class AnalyticsHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = AnalyticsHelper.class.getSimpleName();

    private ApplicationApi mApplicationApi;
    private MeasurementApi mMeasurementApi;
    private MachineApi mMachineApi;

    public AnalyticsHelper(ApplicationApi applicationApi, MeasurementApi measurementApi, MachineApi machineApi) {
        Log.d(TAG, "AnalyticsHelper()");

        mApplicationApi = applicationApi;
        mMeasurementApi = measurementApi;
        mMachineApi = machineApi;
    }

    /**
     * The three getters synchronize on this helper, so they serialize with one another. The fields
     * are assigned only in the constructor.
     */
    public synchronized ApplicationApi getApplicationApi() {
        return mApplicationApi;
    }

    public synchronized MeasurementApi getMeasurementApi() {
        return mMeasurementApi;
    }

    public synchronized MachineApi getMachineApi() {
        return mMachineApi;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The membership test runs before the switch, which also guards against a null key:
        // contains(null) is false for this list, whereas a String switch on null would throw a
        // NullPointerException.
        if (Arrays.asList(
                        "MeasurementStartTimeKey",
                        "AsFoundTimeKey",
                        "AsCorrectedTimeKey",
                        "VerticalAdjustTimeKey",
                        "HorizontalAdjustTimeKey",
                        "AsFoundCountKey",
                        "AsCorrectedCountKey",
                        "UsedHardwareKey",
                        "ElevenMachinesInLibraryKey",
                        "ElevenQRCodesInLibraryKey")
                .contains(key)) {

            Log.d(TAG, "onSharedPreferenceChanged(prefs, " + key + ")");
            // Every case, including default, just breaks, so a listed key results only in the log
            // line above.
            switch (key) {
                case "MeasurementStartTimeKey":
                    break;
                case "AsFoundTimeKey":
                    break;
                case "AsCorrectedTimeKey":
                    break;
                case "VerticalAdjustTimeKey":
                    break;
                case "HorizontalAdjustTimeKey":
                    break;
                case "AsFoundCountKey":
                    break;
                case "AsCorrectedCountKey":
                    break;
                case "UsedHardwareKey":
                    break;
                case "ElevenMachinesInLibraryKey":
                    break;
                case "ElevenQRCodesInLibraryKey":
                    break;
                default:
                    break;
            }
        }
    }
}
