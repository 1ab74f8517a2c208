/*
 * Base for demo-mode states. It keeps its own state machine reference, returned by the
 * getStateMachine override and replaceable through setStateMachine, plus the movable and
 * stationary units it was built with. Connect requests pick the next state from the movable unit's
 * class, disconnect requests go straight to IdleState, and calibration data requests are ignored.
 */
package com.soltador.common.service.state;

import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.Log;

public abstract class DemoBaseState extends BaseState implements ISensorServiceState {

    private ISensorServiceStateMachine mStateMachine;
    private MeasuringUnit mMovable;
    private MeasuringUnit mStationary;

    public DemoBaseState(ISensorServiceStateMachine stateMachine, String tag, MeasuringUnit movable, MeasuringUnit stationary) {
        super(stateMachine, tag);
        mStateMachine = stateMachine;
        mMovable = movable;
        mStationary = stationary;
    }

    @Override
    protected ISensorServiceStateMachine getStateMachine() {
        return mStateMachine;
    }

    /**
     * Later transitions use the replaced machine, because getStateMachine returns this field.
     */
    protected void setStateMachine(ISensorServiceStateMachine stateMachine) {
        this.mStateMachine = stateMachine;
    }

    @Override
    public void onCalibrationDataRequest() {

    }

    @Override
    public void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary) {
        Log.v(getTag(), "onConnectRequest()");
        // Requests with a null unit are ignored without logging.
        if (movable == null || stationary == null) {
            return;
        }

        BaseState connectingState;

        // Demo units always get a new DemoConnectingState, even when they are the units already
        // held.
        if (movable instanceof Demo) {
            connectingState = new DemoConnectingState(getStateMachine(), movable, stationary);
        }
        else if (movable instanceof BleMeasuringUnit) {
            // Compared by object identity, not by serial number, so an equal but distinct unit
            // object still starts a new ConnectingState.
            if (mMovable == movable && mStationary == stationary) {
                Log.v(getTag(), "Movable and stationary already connected");
                return;
            }
            connectingState = new ConnectingState(getStateMachine(), (BleMeasuringUnit) movable, (BleMeasuringUnit) stationary);
        }
        else {
            Log.w(getTag(), "Unknown MeasuringUnit subclass");
            connectingState = new IdleState(getStateMachine());
        }

        getStateMachine().onNextState(connectingState);
    }

    @Override
    public void onDisconnectRequest() {
        final IdleState idleState = new IdleState(getStateMachine());
        getStateMachine().onNextState(idleState);
    }

    protected MeasuringUnit getMovable() {
        return mMovable;
    }

    protected MeasuringUnit getStationary() {
        return mStationary;
    }
}
