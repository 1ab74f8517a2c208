/*
 * Runs the phase in which both BLE measuring units are connected. On entry it broadcasts CONNECTED
 * and the calibration data of both units, registers as listener on each unit and replays each
 * unit's current state through onStateChange. On exit it unregisters and drops both unit
 * references. Battery, charging, accelerometer and photodiode callbacks from the units are
 * forwarded to the service's listeners. A disconnect request waits for both units to report
 * DISCONNECTED before moving to IdleState, an ERROR moves to ReconnectState, and a connect request
 * for other units disconnects and switches to a connecting state.
 */
package com.soltador.common.service.state;

import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

public class ConnectedState
        extends BaseState
        implements BleMeasuringUnit.MeasuringUnitListener {

    private static final String TAG = "ConnectedState";
    /**
     * Per-unit flags that checkDisconnected sets; both must be true before the move to idle.
     */
    boolean mMDisconnected;
    boolean mSDisconnected;

    private BleMeasuringUnit mMovable;
    private BleMeasuringUnit mStationary;

    /**
     * True from disconnect() until both units have reported DISCONNECTED; while it is set,
     * onDisconnectRequest does not disconnect again.
     */
    boolean mPendingDisconnect = false;

    // -----------------------------------------------------------------------------------------------------------------

    public ConnectedState(ISensorServiceStateMachine stateManager, BleMeasuringUnit movable,
                          BleMeasuringUnit stationary) {
        super(stateManager, TAG);
        mMovable = movable;
        mStationary = stationary;
    }

    @Override
    public void onEnterState() {
        sendSensorState(SensorState.CONNECTED);
        sendCalibrationData(DeviceType.MOVABLE, mMovable);
        sendCalibrationData(DeviceType.STATIONARY, mStationary);

        mMovable.registerListener(this);
        mStationary.registerListener(this);

        // Feeds in the state each unit already has, so a unit that was already DISCONNECTED or in
        // ERROR before registration is handled. The null status is only logged.
        onStateChange(mMovable, mMovable.getState(), null);
        onStateChange(mStationary, mStationary.getState(), null);
    }

    @Override
    public void onExitState() {
        mMovable.unregisterListener(this);
        mStationary.unregisterListener(this);
        // Cleared so later calls see null; onConnectRequest and onResumeRequest test for this.
        mMovable = null;
        mStationary = null;
    }

    @Override
    public void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary) {

        Log.v(TAG, "onConnectRequest()");

        // If either unit is null, only a warning is logged and the current connection is left as
        // it is.
        if (movable != null && stationary != null) {

            // An empty serial after onExitState makes the comparison below fail, so the request is
            // treated as one for new units.
            String movableSerial = mMovable != null ? mMovable.getSerialNo() : "";
            String stationarySerial = mStationary != null ? mStationary.getSerialNo() : "";

            // When both serials match the units already held, the existing units are asked to
            // connect again and the state resumes instead of switching. If either serial differs,
            // the current pair is disconnected.
            if (movableSerial.equals(movable.getSerialNo())
                    && stationarySerial.equals(stationary.getSerialNo())) {
                Log.i(TAG, "onConnectRequest() Got redundant connect request in connected state.");
                mStationary.connect(getStateMachine().getContext());
                mMovable.connect(getStateMachine().getContext());

                onResumeRequest();
                return;
            }

            Log.v(TAG, "onConnectRequest()");
            // The next state is chosen and entered right after the disconnect is requested,
            // without waiting for the units' DISCONNECTED reports.
            disconnect();
            ISensorServiceState next;

            // The type of the movable unit picks the next state: Demo leads to
            // DemoConnectingState, BleMeasuringUnit to ConnectingState with the stationary unit
            // cast as well, and any other type to IdleState.
            if (movable instanceof Demo) {
                next = new DemoConnectingState(getStateMachine(), movable, stationary);
            } else if (movable instanceof BleMeasuringUnit) {
                BleMeasuringUnit movableDevice = (BleMeasuringUnit) movable;
                BleMeasuringUnit stationaryDevice = (BleMeasuringUnit) stationary;
                next = new ConnectingState(getStateMachine(), movableDevice,
                        stationaryDevice);
            } else {
                next = new IdleState(getStateMachine());
            }

            getStateMachine().onNextState(next);
        } else {
            Log.w(TAG, "onConnectRequest() Movable or stationary is null. Cannot " +
                    "connect. Aborting");
        }
    }

    @Override
    public void onDisconnectRequest() {
        Log.v(TAG, "onDisconnectRequest()");

        // Stops a second request from disconnecting again before both units have reported.
        if (!mPendingDisconnect) {
            disconnect();
        } else {
            Log.w(TAG, "Disconnection already in progress.");
        }
    }

    @Override
    public void onPauseRequest() {
        super.onPauseRequest();
        Log.v(TAG, "onPauseRequest()");
    }

    @Override
    public void onResumeRequest() {
        super.onResumeRequest();
        Log.d(TAG, "onResumeRequest()");

        // A unit that is not yet ready has its extra data read again. The null checks cover calls
        // made after onExitState.
        if (mStationary != null) {
            if (!mStationary.isDeviceReady()) {
                mStationary.readExtraData();
            }
        }
        if (mMovable != null) {
            if (!mMovable.isDeviceReady()) {
                mMovable.readExtraData();
            }
        }

        Log.v(TAG, "onResumeRequest()");
    }

    @Override
    public void onCalibrationDataRequest() {
        Log.v(TAG, "onCalibrationDataRequest()");
        sendCalibrationData(DeviceType.MOVABLE, mMovable);
        sendCalibrationData(DeviceType.STATIONARY, mStationary);
    }

    @Override
    public void onDemoEvent(int xAxisPattern) {
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onControlLaser(MeasuringUnit measuringUnit, boolean onOff) {
        Log.d("Test", "ConnectedState onControlLaser "
                + (measuringUnit != null ? measuringUnit.getName() : null) + " onOff " + onOff);
        // Only BLE units can switch measuring on or off; other types and null are ignored.
        if (measuringUnit != null && measuringUnit instanceof BleMeasuringUnit) {
            BleMeasuringUnit bleUnit = (BleMeasuringUnit) measuringUnit;
            bleUnit.controlMeasuring(onOff);
        }
    }

    @Override
    public void onStateChange(BleMeasuringUnit unit, BleMeasuringUnit.State newState, BleMeasuringUnit.StatusRequest newStatus) {
        Log.i("Test", "Connected onStateChange() unit: " + unit.getSerialNo() +
                " newState: " + newState + " newStatus: " + newStatus);

        // CONNECTED needs no action here because this state already assumes both units are
        // connected.
        if (BleMeasuringUnit.State.CONNECTED == newState) {

        } else if (BleMeasuringUnit.State.DISCONNECTED == newState) {
            Log.d("Test", "@disconnected ");
            checkDisconnected(unit);
        } else if (BleMeasuringUnit.State.ERROR == newState) {
            // An ERROR from either unit hands both units to ReconnectState.
            reconnect();
        }
    }

    @Override
    public void onBatteryUpdate(BleMeasuringUnit unit, int level) {
        sendBatteryUpdate(unit.getDeviceType(), level);
    }

    @Override
    public void onChargingUpdate(BleMeasuringUnit unit, boolean charging) {
        sendChargingUpdate(unit.getDeviceType(), charging);
    }

    @Override
    public void onAccelerometerUpdate(BleMeasuringUnit unit,
                                      double x,
                                      double y,
                                      double z) {
        sendAccelerometerUpdate(unit.getDeviceType(), x, y, z);
    }

    @Override
    public void onPsdUpdate(BleMeasuringUnit unit, double x, double y, double z) {
        sendPhotoDiodeUpdate(unit.getDeviceType(), x, y, z);
    }

    @Override
    public void storeCache( BleMeasuringUnit unit) {
        Log.v(TAG,"storeCache("+ unit.getLogName()+")  [This is just a log call, doesn't act on " +
                "the call here]");
    }

    @Override
    public void onCalibrationUpdate(BleMeasuringUnit unit, CalibrationData calibrationData) {
        // Sends the calibration of both units again, not only of the unit that changed.
        onCalibrationDataRequest();
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void disconnect() {

        Log.v(TAG, "disconnect()");
        mStationary.disconnect();
        mMovable.disconnect();
        // The per-unit flags are reset, so each unit must report DISCONNECTED again before the
        // move to idle.
        mPendingDisconnect = true;
        mMDisconnected=false;
        mSDisconnected=false;
        try {
            // Blocks the calling thread for 100 ms after the disconnect requests; an interrupt
            // ends the pause early and is only printed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reconnect() {

        Log.v(TAG, "reconnect()");

        // Passes on the current units so the reconnect works on the same pair.
        ISensorServiceState next = new ReconnectState(getStateMachine(), mMovable, mStationary);

        getStateMachine().onNextState(next);
    }

    private void checkDisconnected(BleMeasuringUnit unit) {

        Log.d("Test", "checkDisconnected()" + mPendingDisconnect);

        Log.d("Test", "checkDisconnected() inside if" + mPendingDisconnect);
        // isMovable decides which flag a report sets, so a repeated report from the same unit
        // changes nothing. mPendingDisconnect is not consulted, so two unrequested disconnects
        // also lead to idle.
        if(unit.isMovable()){
            mMDisconnected =true;
        } else{
            mSDisconnected = true;
        }

        // Go idle only once both units have reported the disconnect
        if (mSDisconnected && mMDisconnected) {
            // All flags are cleared and both listeners removed before switching, so later reports
            // from the units no longer reach this state.
            mPendingDisconnect = false;
            mSDisconnected=false;
            mMDisconnected=false;
            mMovable.unregisterListener(this);
            mStationary.unregisterListener(this);
            {
                ISensorServiceState next = new IdleState(getStateMachine());
                getStateMachine().onNextState(next);
            }
        }
        Log.d("Test", "checkDisconnected() inside else "+mPendingDisconnect);
    }
}
