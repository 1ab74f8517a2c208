package com.soltador.common.measuringunit;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

/**
 * Factory class for instantiating types of MeasuringUnits
 *
 */
public class MeasuringUnitFactory {

    private static final String TAG = MeasuringUnitFactory.class.getSimpleName();

    /**
     * Instantiate a specific MeasuringUnit based on the name of the device.
     * @param context       Not used.
     * @param device        The Bluetooth device to instantiate.
     * @return              The measuring unit, or null for an unknown device name.
     */
    public static BleMeasuringUnit construct(Context context, BluetoothDevice device) {
        String name = device.getName();
        BleMeasuringUnit deviceObj = null;
        if ("TKSA 51".equals(name)) {
            deviceObj = new Tksa51(device);
        } else if ("TKSA 71".equals(name)) {
            deviceObj = new Tksa71(device);
        } else if ("ShaftLaser".equals(name)) {
            deviceObj = new ShaftLaser(device);
        } else {
            Log.w(TAG, "Unknown device type");
        }
        return deviceObj;
    }
}
