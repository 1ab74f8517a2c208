package com.soltador.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * The sensor service: connects the measuring units, hands their values to the registered listeners and takes demo events.
 * Written by hand in the form AIDL gives: the service is bound in the app's own process, so
 * {@link Stub#asInterface(IBinder)} hands back the local object and calls are direct.
 */
public interface ISensorService extends IInterface {

    /**
     * Movable comes first, then stationary. This is the reverse of
     * IConnectionListener.onSelectedDevices, and since both are MeasuringUnit a swap compiles.
     */
    void connect(MeasuringUnit movable, MeasuringUnit stationary) throws RemoteException;

    void disconnect() throws RemoteException;

    void registerConnectionListener(IConnectionListener listener) throws RemoteException;

    void unregisterConnectionListener(IConnectionListener listener) throws RemoteException;

    void registerAccelerometerListener(DeviceType type, IAccelerometerListener listener) throws RemoteException;

    /**
     * Takes the DeviceType as register does, so pass the same type that was used when registering.
     */
    void unregisterAccelerometerListener(DeviceType type, IAccelerometerListener listener) throws RemoteException;

    void registerPhotoDiodeListener(IPhotoDiodeListener listener) throws RemoteException;

    void unregisterPhotoDiodeListener(IPhotoDiodeListener listener) throws RemoteException;

    void registerBatteryListener(IBatteryListener listener) throws RemoteException;

    void unregisterBatteryListener(IBatteryListener listener) throws RemoteException;

    void requestCalibrationData() throws RemoteException;

    void requestSelectedDevices() throws RemoteException;

    void controlLaser(MeasuringUnit device, boolean onOff) throws RemoteException;

    void onDemoEvent(int demoEvent) throws RemoteException;

    abstract class Stub extends Binder implements ISensorService {

        private static final String DESCRIPTOR = "com.soltador.common.service.ISensorService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind the binder, or null when the binder is null or not of this
         * interface (e.g. a binder of another process).
         */
        public static ISensorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISensorService) {
                return (ISensorService) iin;
            }
            // No proxy is built for a binder of another process. Callers get null and must handle
            // it rather than call through.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
