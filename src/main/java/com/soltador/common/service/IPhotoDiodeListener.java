package com.soltador.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Photodiode (laser detector) values of a measuring unit: the two Y values and the amplification.
 * Written by hand in the form AIDL gives: the service is bound in the app's own process, so
 * {@link Stub#asInterface(IBinder)} hands back the local object and calls are direct.
 */
public interface IPhotoDiodeListener extends IInterface {

    /**
     * deviceType tells which unit sent the values.
     */
    void onPhotoDiodeValue(DeviceType deviceType, double y1, double y2, double amplification) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoDiodeListener {

        private static final String DESCRIPTOR = "com.soltador.common.service.IPhotoDiodeListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder, or null when the binder is null or not of this
         * interface (e.g. a binder of another process).
         */
        public static IPhotoDiodeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPhotoDiodeListener) {
                return (IPhotoDiodeListener) iin;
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
