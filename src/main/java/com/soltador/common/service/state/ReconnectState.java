/*
 * Pause between connection attempts for a pair of BLE units. Entry reports IDLE, arms a 2000 ms
 * timer and disconnects whichever unit is not in the CONNECTED state. When the timer fires, the
 * same pair is handed to a new ConnectingState. A connect request naming the same two serial
 * numbers is only logged. A different pair disconnects both current units and moves to a
 * connecting state chosen by the movable unit's type. Exit cancels the timer and drops both unit
 * references.
 */
package com.soltador.common.service.state;

import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

/** Just a wrapper to handle reconnections smoothly. */
public class ReconnectState extends BaseState {
	private static final String TAG = ReconnectState.class.getSimpleName();

	private BleMeasuringUnit mMovable;
	private BleMeasuringUnit mStationary;

	private static final int RECONNECT_TIME_MS = 2000;

	public ReconnectState(ISensorServiceStateMachine stateMachine, BleMeasuringUnit movable, BleMeasuringUnit stationary) {
		super(stateMachine, TAG);
		mMovable = movable;
		mStationary = stationary;
	}

	@Override
	public void onEnterState() {
		// notify view
		sendSensorState(SensorState.IDLE);
		getStateMachine().queueTimer(RECONNECT_TIME_MS);
		// A unit still CONNECTED keeps its link; any other State value leads to disconnect()
		// before the timed retry.
		if (!isConnected(mMovable.getState())) {
			mMovable.disconnect();
		}
		if (!isConnected(mStationary.getState())) {
			mStationary.disconnect();
		}
	}

	@Override
	public void onExitState() {
		ISensorServiceStateMachine stateMachine = getStateMachine();
		stateMachine.removeTimer();
		mMovable = null;
		mStationary = null;
	}

	@Override
	public void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary) {
		// A missing held unit counts as an empty serial number. Both new serials must match the
		// held ones exactly; for example, the same movable with a new stationary unit takes the
		// disconnect-and-switch branch.
		String currentMovableId = mMovable != null ? mMovable.getSerialNo() : "";
		String currentStationaryId = mStationary != null ? mStationary.getSerialNo() : "";
		if (currentMovableId.equals(movable.getSerialNo()) && currentStationaryId.equals(stationary.getSerialNo())) {
			Log.i(TAG, "onConnectRequest() Got redundant connect request in connected state.");
		} else {
			Log.v(TAG, "onConnectRequest()");
			disconnect();
			BaseState state;
			if (movable instanceof Demo) {
				state = new DemoConnectingState(getStateMachine(), movable, stationary);
			}
			else if (movable instanceof BleMeasuringUnit) {
				state = new ConnectingState(getStateMachine(), (BleMeasuringUnit) movable, (BleMeasuringUnit) stationary);
			}
			else {
				Log.w(TAG, "Unknown MeasuringUnit subclass");
				state = new IdleState(getStateMachine());
			}

			getStateMachine().onNextState(state);
		}
	}

	@Override
	public void onDisconnectRequest() {}

	@Override
	public void onTimer() {
		Log.v(TAG, "onTimer()");
		ISensorServiceState state = new ConnectingState(getStateMachine(), mMovable, mStationary);
		getStateMachine().onNextState(state);
	}

	@Override
	public void onPauseRequest() {
		super.onPauseRequest();
	}

	@Override
	public void onResumeRequest() {
		super.onResumeRequest();
	}

	@Override
	public void onControlLaser(MeasuringUnit measuringUnit, boolean enable) {
		// The passed unit only picks the side through isMovable; measuring is switched on this
		// state's own held unit of that side.
		if (measuringUnit != null && measuringUnit instanceof BleMeasuringUnit) {
			if (measuringUnit.isMovable()) {
				mMovable.controlMeasuring(enable);
			} else {
				mStationary.controlMeasuring(enable);
			}
		}
	}

	private void disconnect() {
		mStationary.disconnect();
		mMovable.disconnect();
	}

	private boolean isConnected(BleMeasuringUnit.State state) {
		return state == BleMeasuringUnit.State.CONNECTED;
	}

	@Override
	public void onDemoEvent(int event) {}
}
