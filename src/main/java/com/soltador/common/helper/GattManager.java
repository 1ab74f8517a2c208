package com.soltador.common.helper;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.soltador.common.measuringunit.MeasuringUnitGattCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds BluetoothGatt references keyed by the MAC address of the device.
 */
public class GattManager {

    /**
     * Store the GATT references here with the MAC as key
     */
    private static final Map<String, BluetoothGatt> GattStore = new HashMap<String, BluetoothGatt>();

    /**
     * GATT callbacks with the MAC as key.
     */
    private static final Map<String, MeasuringUnitGattCallback> GattCallbacks = new HashMap<String, MeasuringUnitGattCallback>();

    /**
     * Storage of all BT-gatts.
     */
    public static final List<BluetoothGatt> gatts = new ArrayList<BluetoothGatt>();

    /**
     * Stores the GATT object, closing a different GATT already stored for the same MAC.
     *
     * @param mac      The MAC address of the device, needs to be unique
     * @param gatt     The actual GATT object
     * @param callback The callback used for and in the GATT object
     */
    public static void storeGatt(String mac, BluetoothGatt gatt,
                                 MeasuringUnitGattCallback callback) {
        // The lookup precedes the store so the previous GATT for this MAC can be closed.
        BluetoothGatt oldGatt = GattStore.get(mac);

        // The gatt argument is dereferenced here, so a null gatt throws before anything is stored.
        Log.d("GattManager", "New gatt " + gatt.getDevice().getAddress() + " " + gatt);
        // Make sure not to try to close the gatt already there
        if (oldGatt == gatt) return;

        // Start from a clean slate if there is already a gatt here
        if (oldGatt != null) {
            Log.d("GattManager", "Disconnecting gatt " + oldGatt);
            // The old GATT is disconnected then closed, releasing its connection slot before the
            // replacement is stored.
            oldGatt.disconnect();
            oldGatt.close();
        }

        // Store the BluetoothGatt in the GattStore
        GattStore.put(mac, gatt);
    }

    /**
     * Closes every stored GATT and empties the store; the callbacks map and the gatts list are
     * left untouched.
     */
    public static void clearGatts() {
        for (BluetoothGatt gatt : GattStore.values()) {
            Log.d("GattManager", "Gatt was not closed. Closing " + gatt.getDevice().getAddress());
            gatt.disconnect();
            gatt.close();
        }

        GattStore.clear();
    }

    /**
     * Make sure to remove the gatt when there's no need for it anymore.
     * On some devices there might be a limit on how many BluetoothGatts that are available.
     *
     * @param mac
     */
    public static void removeGatt(String mac) {
        // Throws NullPointerException when no GATT is stored for the MAC, since remove returns
        // null.
        BluetoothGatt gatt = GattStore.remove(mac);
        gatt.disconnect();
        gatt.close();
    }

    /**
     * Gets the GATT identified by the supplied MAC address string.
     *
     * @param mac The MAC address to search for
     * @return
     */
    public static BluetoothGatt getGatt(String mac) {
        return GattStore.get(mac);
    }

    /**
     * Gets the callback identified by the supplied MAC address string.
     *
     * @param mac The MAC address to search for
     * @return
     */
    public static MeasuringUnitGattCallback getCallback(String mac) {
        // Nothing in this class puts entries into the callbacks map, so this returns null.
        return GattCallbacks.get(mac);
    }

    public static void removeCallback(MeasuringUnitGattCallback measuringUnitGattCallback) {
        // Callbacks are never stored, so there is nothing to remove.
    }


}
