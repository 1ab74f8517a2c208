package com.soltador.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Connection state of the sensor service, new and selected units, and each unit's calibration data.
 * Written by hand in the form AIDL gives: the service is bound in the app's own process, so
 * {@link Stub#asInterface(IBinder)} hands back the local object and calls are direct.
 */
public interface IConnectionListener extends IInterface {

    void onConnectionStatus(SensorState state) throws RemoteException;

    void onNewDevice(MeasuringUnit measuringUnit) throws RemoteException;

    /**
     * Stationary comes first here, while ISensorService.connect takes the movable unit first. Both
     * are MeasuringUnit, so a swap compiles.
     */
    void onSelectedDevices(MeasuringUnit stationary, MeasuringUnit movable) throws RemoteException;

    void onCalibrationData(DeviceType deviceType, MeasuringUnit measuringUnit) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionListener {

        private static final String DESCRIPTOR = "com.soltador.common.service.IConnectionListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder, or null when the binder is null or not of this
         * interface (e.g. a binder of another process).
         */
        public static IConnectionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnectionListener) {
                return (IConnectionListener) iin;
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
