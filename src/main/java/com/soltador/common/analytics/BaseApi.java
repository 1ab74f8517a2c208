/*
 * Gives MeasurementApi and MachineApi one editor on the app's default SharedPreferences, reused
 * for every write. It also keeps an 8-bit set of once-only flags addressed by bit index 0 to 7,
 * cleared on construction and by reset().
 */
package com.soltador.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltador.utilities.Log;

public class BaseApi {

    private byte flags = 0;

    private SharedPreferences.Editor mEditor;

    public BaseApi(Context context) {
        mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        resetFlags();
    }

    protected void setSentFlag(int id) {
        flags = (byte) (flags | (1 << id));
    }

    /**
     * With id 7 the byte is negative because bit 0x80 is set, but the sign-extending shift still
     * leaves bit 0 at 1, so the result is 1.
     */
    protected int getSentFlag(int id) {
        return (flags >> id) & 1;
    }

    protected void resetFlags() {
        flags = 0;
    }

    protected void printFlags() {
        Log.e(this.getClass().getSimpleName(), String.format("%8s", Integer.toBinaryString(flags & 0xFF)).replace(' ', '0'));
    }

    public SharedPreferences.Editor getEditor() {
        return mEditor;
    }

    public void reset() {
        resetFlags();
    }

}
