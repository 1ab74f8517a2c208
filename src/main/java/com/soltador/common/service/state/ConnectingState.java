/*
 * Drives the sensor service while it waits for a movable and a stationary BLE unit to both report
 * CONNECTED. On entry it registers itself as listener on both units, asks both to connect, starts
 * a per-unit watchdog and queues a state-machine timer. Each onStateChange updates that unit's
 * connected flag, and once both flags are set control passes to ConnectedState. A unit reporting
 * ERROR, the expiry of the queued timer, or the watchdog seeing no event from a unit for over
 * eight seconds passes control to ReconnectState instead. onExitState undoes the listener,
 * watchdog and timer setup.
 */
package com.soltador.common.service.state;

import android.os.Handler;

import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.calculation.calibration.ParcelCacheHelper;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

/**
 * State connecting to the movable and stationary measuring units
 *
 */
public class ConnectingState extends BaseState implements BleMeasuringUnit.MeasuringUnitListener {
    private static final String TAG = ConnectingState.class.getSimpleName();

    /**
     * Overall limit for this state, queued with the state machine on entry; when it expires
     * onTimer moves on to ReconnectState.
     */
    private static final int TIMEOUT_MS = 25000;

    /**
     * Internal sub-state, read only by setState and the exit log, so it records the outcome of
     * this state for logging.
     */
    enum State {
        UNINITIALIZED,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        RECONNECTING,
        IDLE,
    }

    private BleMeasuringUnit mMovable;
    private BleMeasuringUnit mStationary;
    private ReconnectRunnable mReconnectRunnable;

    /** Our current state */
    private State mState = State.UNINITIALIZED;

    /**
     * Seeded from each unit's current state on entry and refreshed by onStateChange;
     * ConnectedState is entered only when both are true.
     */
    private boolean mMovableIsConnected;
    private boolean mStationaryIsConnected;

    private ParcelCacheHelper<MeasuringUnit> mCacheHelper = new ParcelCacheHelper<>();

    /**
     * Lets onExitState log how long the state lasted, e.g. entered at 1000 and left at 4500 gives
     * 3500 ms.
     */
    private long mEnterStateTime;

    public ConnectingState(ISensorServiceStateMachine stateMachine, BleMeasuringUnit movable, BleMeasuringUnit stationary) {
        super(stateMachine, TAG);
        this.mMovable = movable;
        this.mStationary = stationary;
    }

    @Override
    public void onEnterState() {
        final String METHOD_TAG = "onEnterState";
        Log.d(TAG, METHOD_TAG);
        mEnterStateTime = System.currentTimeMillis();

        sendSensorState(SensorState.CONNECTING);
        setState(State.CONNECTING);

        // Listeners are registered before reading the current states and before connecting, so a
        // CONNECTED callback arriving right after connect() is not lost.
        mStationary.registerListener(this);
        mMovable.registerListener(this);

        // Reading the states here covers units that are already connected and may therefore send
        // no further CONNECTED callback.
        mMovableIsConnected = isConnected(mMovable.getState());
        mStationaryIsConnected = isConnected(mStationary.getState());

        mStationary.connect(getStateMachine().getContext());
        mMovable.connect(getStateMachine().getContext());

        // The watchdog is created per entry; its 8-second silence window starts now because
        // start() stamps both units.
        mReconnectRunnable = new ReconnectRunnable();
        mReconnectRunnable.start();

        getStateMachine().queueTimer(TIMEOUT_MS);

        Log.i(TAG, "Connecting to " + getStringSafely(mStationary.getSerialNo())
                + " and " + getStringSafely(mMovable.getSerialNo()));
    }

    @Override
    public void onExitState() {
        // The watchdog exists only once onEnterState has run.
        if (null != mReconnectRunnable) {
            mReconnectRunnable.cancel();
        }
        getStateMachine().removeTimer();
        mMovable.unregisterListener(this);
        mStationary.unregisterListener(this);

        long elapsedState = System.currentTimeMillis() - mEnterStateTime;

        Log.i(TAG, "Leaving connecting state after " + elapsedState
                + " ms in state: " + mState.toString());
    }

    /**
     * Reached both from the state machine timer and from the watchdog; cancelling the watchdog
     * first stops it from firing a second transition.
     */
    @Override
    public void onTimer() {
        final String METHOD_TAG = "onTimer()";
        Log.w(TAG, METHOD_TAG + " The state timed out, trying to reconnect");

        if (null != mReconnectRunnable) {
            mReconnectRunnable.cancel();
        }

        setState(State.RECONNECTING);
        final ReconnectState reconnectState = new ReconnectState(getStateMachine(), mMovable, mStationary);

        getStateMachine().onNextState(reconnectState);
    }

    @Override
    public void onDemoEvent(int event) {
    }

    /**
     * Units are disconnected and unhooked here, before IdleState takes over.
     */
    @Override
    public void onDisconnectRequest() {
        Log.v(TAG, "onDisconnectRequest()");
        disconnect();
        setState(State.IDLE);

        final IdleState idleState = new IdleState(getStateMachine());

        getStateMachine().onNextState(idleState);
    }

    /**
     * Null units are ignored. If both serial numbers match the current units, connect() is simply
     * reissued and the state stays as it is; otherwise the current units are disconnected and the
     * next state is chosen by the runtime class of the movable unit.
     */
    @Override
    public void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary) {
        if (movable == null || stationary == null) {
            Log.w(TAG, "onConnectRequest() Movable or stationary is null. Cannot connect. Aborting");
            return;
        }

        String currentMovableSerial = (mMovable != null) ? mMovable.getSerialNo() : "";
        String currentStationarySerial = (mStationary != null) ? mStationary.getSerialNo() : "";

        if (currentMovableSerial.equals(movable.getSerialNo()) && currentStationarySerial.equals(stationary.getSerialNo())) {
            // We got a request for devices that had the same serial numbers
            Log.i(TAG, "onConnectRequest() Got redundant connect request in connected state.");

            mStationary.connect(getStateMachine().getContext());
            mMovable.connect(getStateMachine().getContext());
            return;
        }

        Log.v(TAG, "onConnectRequest()");

        disconnect();

        final BaseState connectingState;

        if (movable instanceof Demo) {
            setState(State.CONNECTING);
            connectingState = new DemoConnectingState(getStateMachine(), movable, stationary);
        }
        else if (movable instanceof BleMeasuringUnit) {
            setState(State.CONNECTING);
            // The stationary unit is cast on the movable unit's class alone, so it must also be a
            // BleMeasuringUnit here or the cast throws.
            connectingState = new ConnectingState(getStateMachine(), (BleMeasuringUnit) movable, (BleMeasuringUnit) stationary);
        }
        else {
            Log.w(TAG, "Unknown MeasuringUnit subclass");
            setState(State.IDLE);
            connectingState = new IdleState(getStateMachine());
        }

        getStateMachine().onNextState(connectingState);
    }

    @Override
    public void onPauseRequest() {
        super.onPauseRequest();
    }

    @Override
    public void onResumeRequest() {
        super.onResumeRequest();
    }

    /**
     * Null or non-BLE units are ignored; isMovable only picks which held unit gets the command, so
     * the passed unit itself is not used.
     */
    @Override
    public void onControlLaser(MeasuringUnit unit, boolean on) {
        if (unit != null && unit instanceof BleMeasuringUnit) {
            if (unit.isMovable()) {
                mMovable.controlMeasuring(on);
            }
            else {
                mStationary.controlMeasuring(on);
            }
        }
    }

    /**
     * The reporting unit is matched by serial number, stationary first; each matched event also
     * resets that unit's watchdog timestamp. An event from a unit matching neither serial changes
     * no flag.
     */
    @Override
    public void onStateChange(BleMeasuringUnit unit, BleMeasuringUnit.State newState, BleMeasuringUnit.StatusRequest newStatus) {
        final String METHOD_TAG = "onStateChange()";

        Log.i("Test", " Connecting " + METHOD_TAG + " unit: " + unit.getSerialNo() + " newState: " + newState + " newStatus: " + newStatus);

        if (unit.getSerialNo().equals(mStationary.getSerialNo())) {
            if (mReconnectRunnable != null) {
                mReconnectRunnable.stationaryEvent();
            }
            mStationaryIsConnected = isConnected(newState);
        }
        else if (unit.getSerialNo().equals(mMovable.getSerialNo())) {
            if (mReconnectRunnable != null) {
                mReconnectRunnable.movableEvent();
            }
            mMovableIsConnected = isConnected(newState);
        }

        if (mStationaryIsConnected && mMovableIsConnected) {
            setState(State.CONNECTED);

            final ConnectedState connectedState = new ConnectedState(getStateMachine(), mMovable, mStationary);

            getStateMachine().onNextState(connectedState);
        }

        // Checked independently of the serial match, so an ERROR from any reporting unit sends the
        // machine to ReconnectState.
        if (BleMeasuringUnit.State.ERROR == newState) {
            String unitName = getStringSafely(unit.getSerialNo());
            Log.w(TAG, "Unit " + unitName + " had an error, trying to reconnect");

            setState(State.RECONNECTING);
            final ReconnectState reconnectState = new ReconnectState(getStateMachine(), mMovable, mStationary);

            getStateMachine().onNextState(reconnectState);
        }
    }

    @Override
    public void onAccelerometerUpdate(BleMeasuringUnit unit, double x, double y, double z) {
    }

    @Override
    public void onPsdUpdate(BleMeasuringUnit unit, double x, double y, double z) {
    }

    @Override
    public void onCalibrationUpdate(BleMeasuringUnit unit, CalibrationData data) {
    }

    @Override
    public void onBatteryUpdate(BleMeasuringUnit unit, int level) {
    }

    @Override
    public void onChargingUpdate(BleMeasuringUnit unit, boolean chargeEnabled) {
    }

    /**
     * Only logs here; no cache is written in this state.
     */
    @Override
    public void storeCache(BleMeasuringUnit unit) {
        Log.d(TAG, "storeCache(" + unit.getLogName() + ")  [" + "Here we actually update the device cache]");
    }

    /**
     * Sets the current state to @newState if it is
     * different.
     * @param newState
     */
    protected void setState(State newState) {
        // Logs only real transitions, so repeated calls with the same value stay silent.
        if (mState != newState) {
            Log.i(TAG, mState + " -> " + newState);
            mState = newState;
        }
    }

    /**
     * Listeners are removed before disconnecting so state callbacks caused by the disconnect are
     * not handled by this state and cannot trigger a reconnect.
     */
    private void disconnect() {
        mMovable.unregisterListener(this);
        mStationary.unregisterListener(this);

        mStationary.disconnect();
        mMovable.disconnect();

        setState(State.DISCONNECTED);
    }

    private boolean isConnected(BleMeasuringUnit.State state) {
        return state == BleMeasuringUnit.State.CONNECTED;
    }

    /**
     * Keeps log messages readable when a unit has no serial number.
     */
    private String getStringSafely(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * This determines when it is time to try to reconnect to the units if something
     * does not happen.
     */
    private class ReconnectRunnable implements Runnable {
        /**
         * Set to null by cancel, which makes reRun stop posting.
         */
        private Handler mHandler;
        private boolean mIsCancelled;
        /**
         * Checks run about every 1000 ms; a unit counts as silent after more than 8000 ms.
         * Example: started at t=0 with no later stationary event, the check near t=8000 sees 8000
         * > 8000 as false and the one near t=9000 fires.
         */
        private static final long CHECK_RECONNECT_TIME = 1000;
        private static final long RECONNECT_TIME = 8000;

        private long mMovableLastEvent;
        private long mStationaryLastEvent;

        /**
         * A callback already posted can still run after cancel(), so the flag stops it from
         * acting.
         */
        @Override
        public void run() {
            if (mIsCancelled)
                return;

            checkAndFireReconnect();
        }

        private void reRun() {
            if (mHandler != null) {
                mHandler.postDelayed(this, CHECK_RECONNECT_TIME);
            }
        }

        /**
         * Both units are checked so both timeouts get logged; firing calls the outer onTimer,
         * which cancels this runnable, so no further check is scheduled.
         */
        private void checkAndFireReconnect() {
            boolean fireReconnect = false;
            long time = System.currentTimeMillis();

            if (time - mStationaryLastEvent > RECONNECT_TIME) {
                Log.i(TAG, "Stationary timed out. Reconnecting");
                fireReconnect = true;
            }

            if (time - mMovableLastEvent > RECONNECT_TIME) {
                Log.i(TAG, "Movable timed out. Reconnecting");
                fireReconnect = true;
            }

            if (fireReconnect) {
                onTimer();
            }
            else {
                reRun();
            }
        }

        public void cancel() {
            Log.v(TAG, "ReconnectRunnable:cancel()");
            mIsCancelled = true;
            mHandler = null;
        }

        /**
         * new Handler() binds to the calling thread's Looper, so start, and thus onEnterState,
         * must run on a thread that has one.
         */
        public void start() {
            Log.v(TAG, "ReconnectRunnable:start()");
            if (mHandler == null) {
                mHandler = new Handler();
            }

            movableEvent();
            stationaryEvent();
            reRun();
        }

        public void movableEvent() {
            mMovableLastEvent = System.currentTimeMillis();
        }

        public void stationaryEvent() {
            mStationaryLastEvent = System.currentTimeMillis();
        }
    }
}
