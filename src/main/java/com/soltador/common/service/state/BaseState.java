/*
 * Gives the states of a sensor-service state machine their default behaviour. Most event handlers
 * only log that the event is not handled, so a subclass overrides just the events it reacts to. It
 * keeps the last SensorState it broadcast and a resumed flag that pause and resume requests
 * toggle. The send helpers get listener lists from the state machine given to the constructor.
 * Each one calls every registered remote listener, walking indices down from the count that
 * beginBroadcast returns and closing with finishBroadcast. Only the two connection-listener
 * broadcasts lock their list.
 */
package com.soltador.common.service.state;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IAccelerometerListener;
import com.soltador.common.service.IBatteryListener;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.IPhotoDiodeListener;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

public abstract class BaseState
        implements ISensorServiceState {

    /**
     * Updated only by sendSensorState and read by getCurrentState; it stays IDLE until the first
     * broadcast.
     */
    private SensorState mSensorState = SensorState.IDLE;
    /**
     * Set by onResumeRequest and cleared by onPauseRequest; it is false until the first resume.
     */
    private boolean mResumed;

    private static final boolean DEBUG_LOGGING                  = false;
    /**
     * Fixed at false, so shouldThrowExceptionForDebugging always returns false.
     */
    private static final boolean THROW_EXCEPTION_FOR_DEBUGGING  = false;

    private final ISensorServiceStateMachine mStateMachine;

    /**
     * Serves both as the log tag and as this state's toString value.
     */
    private final String mTag;

    // -----------------------------------------------------------------------------------------------------------------

    public BaseState(ISensorServiceStateMachine stateManager, String name) {
        mStateMachine = stateManager;
        mTag = name;
    }

    protected ISensorServiceStateMachine getStateMachine() {
        return mStateMachine;
    }

    protected String getTag() {
        return mTag;
    }

    @Override
    public void onEnterState()
            throws UnexpectedMethodCallException {
        Log.v(mTag, "onEnterState() not implemented in state " + mTag);
    }

    @Override
    public void onExitState() {
        Log.v(mTag, "onExitState() not implemented in state " + mTag);
    }

    @Override
    public void onConnectRequest(MeasuringUnit movable,
                                 MeasuringUnit stationary) {
        Log.v(mTag, "onConnectRequest() not implemented in state " + mTag);
    }

    @Override
    public void onDisconnectRequest() {
        Log.v(mTag, "onDisconnectRequest() not implemented in state " + mTag);
    }

    /**
     * Subclasses that override pause or resume must call super, as ConnectedState does, or
     * isResumed no longer follows the requests.
     */
    @Override
    public void onPauseRequest() {
        mResumed = false;
    }

    @Override
    public void onTimer() {
        Log.v(mTag, "onTimer() not implemented in state " + mTag);
    }

    @Override
    public void onResumeRequest() {
        mResumed = true;
    }

    @Override
    public boolean isResumed() {
        return mResumed;
    }

    @Override
    public void onCalibrationDataRequest() {
        Log.v(mTag, "onCalibrationDataRequest() not implemented in state " + mTag);
    }

    @Override
    public void onDemoEvent(int event) {
        Log.v(mTag, "onDemoEvent() not implemented in state " + mTag);
    }

    @Override
    public String toString() {
        return mTag;
    }

    protected void sendSensorState(SensorState state) {
        // Stored before broadcasting, so getCurrentState reports the new value even when no
        // listener is registered or the broadcast fails.
        mSensorState = state;
        // The lock is the shared listener list, so every broadcast on it waits for the others.
        RemoteCallbackList<IConnectionListener> callbackList = mStateMachine.getConnectionListeners();
        synchronized (callbackList) {
            try {

                // beginBroadcast returns the number of registered listeners, and with none the
                // loop is skipped. It throws IllegalStateException when a broadcast on this list
                // is already open, and the catch below swallows that, so nothing is sent.
                int n = callbackList.beginBroadcast();

                // Counts down from n-1 to 0; with three listeners, indices 2, 1 and 0 are called.
                while (n > 0) {
                    n--;
                    try {
                        callbackList.getBroadcastItem(n).onConnectionStatus(state);
                    } catch (RemoteException e) {

                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                    }
                }
                // Must pair with every successful beginBroadcast, or the next beginBroadcast on
                // this list throws.
                callbackList.finishBroadcast();
            } catch (IllegalStateException e) {
            }
        }
    }

    protected void sendCalibrationData(DeviceType device, MeasuringUnit measuringUnit) {
        RemoteCallbackList<IConnectionListener> callbackList = mStateMachine.getConnectionListeners();
        // Takes the same lock as sendSensorState, so state and calibration broadcasts never
        // overlap; an IllegalStateException from beginBroadcast is not caught here and reaches the
        // caller.
        synchronized (callbackList) {

        int n = callbackList.beginBroadcast();

        while (n > 0) {
            n--;
            try {
                callbackList.getBroadcastItem(n).onCalibrationData(device, measuringUnit);
            } catch (RemoteException e) {

                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        callbackList.finishBroadcast();
        }
    }

    protected void sendAccelerometerUpdate(DeviceType type, double x, double y, double z) {
        // Listeners are kept per DeviceType, so only those registered for this unit's type get the
        // values.
        RemoteCallbackList<IAccelerometerListener> callbackList =
                mStateMachine.getAccelerometerListeners(type);

        // Unlike the connection broadcasts, this one takes no lock on the list.
        int n = callbackList.beginBroadcast();

        while (n > 0) {
            n--;
            try {
                callbackList.getBroadcastItem(n).onAccelerometerValue(x, y, z);
            } catch (RemoteException e) {

                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        callbackList.finishBroadcast();
    }

    protected void sendPhotoDiodeUpdate(DeviceType deviceType, double x, double y, double z) {
        // Photodiode listeners share one list whatever the device, so the device type is passed as
        // an argument to each listener.
        RemoteCallbackList<IPhotoDiodeListener> callbackList = mStateMachine.getPhotoDiodeListeners();

        int n = callbackList.beginBroadcast();

        while (n > 0) {
            n--;
            try {
                callbackList.getBroadcastItem(n).onPhotoDiodeValue(deviceType, x, y, z);
            } catch (RemoteException e) {

                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        callbackList.finishBroadcast();
    }

    protected void sendBatteryUpdate(DeviceType deviceType, int level) {
        // Battery level and charging status go to the same list, each through its own callback.
        RemoteCallbackList<IBatteryListener> callbackList = mStateMachine.getBatteryListeners();

        int n = callbackList.beginBroadcast();

        while (n > 0) {
            n--;
            try {
                callbackList.getBroadcastItem(n).onBatteryLevel(deviceType, level);
            } catch (RemoteException e) {

                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }

        callbackList.finishBroadcast();
    }

    protected void sendChargingUpdate(DeviceType deviceType, boolean charging) {
        RemoteCallbackList<IBatteryListener> callbackList = mStateMachine.getBatteryListeners();

        int n = callbackList.beginBroadcast();

        while (n > 0) {
            n--;
            try {
                callbackList.getBroadcastItem(n).onChargingStatus(deviceType, charging);
            } catch (RemoteException e) {

                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Laser requests do nothing in any state that does not override this.
     */
    @Override
    public void onControlLaser(MeasuringUnit measuringUnit, boolean onOff) {

   }

    @Override
    public SensorState getCurrentState() {
        // Reports what this state instance last broadcast, not a value kept by the state machine.
        return mSensorState;
    }

    /**
     * @return true if the calling state is to throw exceptions for debugging
     */
    protected boolean shouldThrowExceptionForDebugging() {
        return THROW_EXCEPTION_FOR_DEBUGGING;
    }
}
