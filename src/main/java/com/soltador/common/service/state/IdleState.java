/*
 * Resting state that reports IDLE to the view on entry and otherwise reacts only to connect
 * requests. A request with both units non-null moves to DemoConnectingState when the movable unit
 * is a Demo, to ConnectingState when both are BLE units, and otherwise to a fresh IdleState. A
 * null unit ends the request with a warning and no transition. Timer, disconnect, calibration,
 * laser and demo events do nothing.
 */
package com.soltador.common.service.state;

import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;
import com.soltador.utilities.Log;

public class IdleState extends BaseState {
	private static final String TAG = IdleState.class.getSimpleName();

	public IdleState(ISensorServiceStateMachine stateMachine) {
		super(stateMachine, TAG);
	}

	@Override
	public void onEnterState() {
		// notify view
		sendSensorState(SensorState.IDLE);
	}

	@Override
	public void onExitState() {}


	@Override
	public void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary) {
		Log.v(TAG, "onConnectRequest()");
		BaseState state;

		if (null == movable || null == stationary) {
			Log.w(TAG, "onConnectRequest() Movable or stationary is null. Cannot connect. Aborting");
			return;
		}

		// Only the movable unit's type is tested here, so a Demo movable paired with any
		// stationary unit takes the demo path.
		if (movable instanceof Demo) {
			state = new DemoConnectingState(getStateMachine(), movable, stationary);
		} else if (movable instanceof  BleMeasuringUnit && stationary instanceof BleMeasuringUnit)  {
			BleMeasuringUnit movableCasted = (BleMeasuringUnit) movable;
			BleMeasuringUnit stationaryCasted = (BleMeasuringUnit) stationary;

			state = new ConnectingState(getStateMachine(), movableCasted, stationaryCasted);
		} else {
			Log.w(TAG, "onConnectRequest() Unknown MeasuringUnit subclass");
			state = new IdleState(getStateMachine());
		}

		getStateMachine().onNextState(state);
	}

	@Override
	public void onControlLaser(MeasuringUnit measuringUnit, boolean enable) {}

	@Override
	public void onDisconnectRequest() {}

	@Override
	public void onCalibrationDataRequest() {}

	@Override
	public void onTimer() {}

	@Override
	public void onDemoEvent(int event) {}

}
