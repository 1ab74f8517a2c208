package com.soltador.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Battery level (percent) and charging status of a measuring unit.
 * Written by hand in the form AIDL gives: the service is bound in the app's own process, so
 * {@link Stub#asInterface(IBinder)} hands back the local object and calls are direct.
 */
public interface IBatteryListener extends IInterface {

    /**
     * deviceType tells which unit the value belongs to.
     */
    void onBatteryLevel(DeviceType deviceType, int level) throws RemoteException;

    void onChargingStatus(DeviceType deviceType, boolean charging) throws RemoteException;

    abstract class Stub extends Binder implements IBatteryListener {

        private static final String DESCRIPTOR = "com.soltador.common.service.IBatteryListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder, or null when the binder is null or not of this
         * interface (e.g. a binder of another process).
         */
        public static IBatteryListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBatteryListener) {
                return (IBatteryListener) iin;
            }
            // No proxy is built for a binder of another process, so callers must handle null here.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
