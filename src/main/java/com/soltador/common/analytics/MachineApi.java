/*
 * Persists a true flag under ElevenMachinesInLibraryKey or ElevenQRCodesInLibraryKey once the
 * machine or QR code count reported by the caller exceeds 10, which AnalyticsHelper receives as a
 * preference change. Debuggable instances skip the write and return false.
 */
package com.soltador.common.analytics;

import android.content.Context;

import com.soltador.utilities.Log;

public class MachineApi extends BaseApi {

    private static final String TAG = MachineApi.class.getSimpleName();
    private boolean mDebuggable;
    private static final int MACHINE_COUNT_THRESHOLD = 10;

    private static final int QR_CODE_COUNT_THRESHOLD = 10;
    private boolean elevenMachinesInLibrary = false;
    private boolean elevenQrCodesInLibrary = false;


    public MachineApi(Context context, boolean debuggable) {
        super(context);
        mDebuggable = debuggable;
    }

    public boolean createdMachine(int machineCount) {
        if (!mDebuggable) {
            Log.d(TAG, "createdMachine(" + machineCount + ")");
            // The check is strictly greater than, so a count of 10 returns false and 11 writes the
            // flag and returns true. Every later call above the threshold commits the same true
            // value again.
            if (machineCount > MACHINE_COUNT_THRESHOLD) {
                getEditor().putBoolean("ElevenMachinesInLibraryKey", true).commit();
                return true;
            }
        }
        return false;
    }

    public boolean createdQrCode(int qrCodeCount) {
        if (!mDebuggable) {
            Log.d(TAG, "createdQrCode(" + qrCodeCount + ")");
            if (qrCodeCount > QR_CODE_COUNT_THRESHOLD) {
                getEditor().putBoolean("ElevenQRCodesInLibraryKey", true).commit();
                return true;
            }
        }
        return false;
    }

    public void setElevenMachinesInLibrary(boolean elevenMachinesInLibrary) {
        this.elevenMachinesInLibrary = elevenMachinesInLibrary;
    }

    public void setElevenQrCodesInLibrary(boolean elevenQrCodesInLibrary) {
        this.elevenQrCodesInLibrary = elevenQrCodesInLibrary;
    }
}
