package com.soltador.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Accelerometer values of one measuring unit (registered per DeviceType).
 * Written by hand in the form AIDL gives: the service is bound in the app's own process, so
 * {@link Stub#asInterface(IBinder)} hands back the local object and calls are direct.
 */
public interface IAccelerometerListener extends IInterface {

    void onAccelerometerValue(double x, double y, double z) throws RemoteException;

    abstract class Stub extends Binder implements IAccelerometerListener {

        private static final String DESCRIPTOR = "com.soltador.common.service.IAccelerometerListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder, or null when the binder is null or not of this
         * interface (e.g. a binder of another process).
         */
        public static IAccelerometerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns null for a binder that is not local.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccelerometerListener) {
                return (IAccelerometerListener) iin;
            }
            // No proxy is built, so callers must handle null here.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
