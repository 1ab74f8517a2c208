/*
 * Demo calibration step that gives DemoCalibrationState a 2000 ms duration and fixed targets. The
 * movable unit heads for angle -TO_ANGLE (FloatMath.HALF_PI) with y1 32520 and y2 30932, and the
 * stationary unit heads for TO_ANGLE with 28047 and 34902. Entry arms a 100 ms timer and exit
 * cancels it.
 */
package com.soltador.common.service.state;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.math.FloatMath;

public class DemoSixState extends DemoCalibrationState {
	private static final String TAG = DemoSixState.class.getSimpleName();

	private static final int STATE_TIME = 2000; // ms
	private static final int UPDATE_INTERVAL_MS = 100; // ms

	private static final double TO_ANGLE = -FloatMath.HALF_PI;
	private static final double MOVABLE_TO_Y1 = 32520;
	private static final double MOVABLE_TO_Y2 = 30932;
	private static final double STATIONARY_TO_Y1 = 28047;
	private static final double STATIONARY_TO_Y2 = 34902;

	public DemoSixState(ISensorServiceStateMachine stateMachine, MeasuringUnit movable,
			MeasuringUnit stationary, DeviceValue movableStartValue, DeviceValue stationaryStartValue) {
		super(stateMachine, TAG, movable, stationary, 
				movableStartValue, 	new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2), 
				stationaryStartValue, new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2), 
				STATE_TIME);
	}

	@Override
	public void onEnterState() {
		getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
	}

	@Override
	public void onExitState() {
		ISensorServiceStateMachine stateMachine = getStateMachine();
		stateMachine.removeTimer();
	}

}
