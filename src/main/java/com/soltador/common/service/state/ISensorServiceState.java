package com.soltador.common.service.state;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;

/**
 * A state of the sensor service state machine.
 */
public interface ISensorServiceState {
	/**
	 * Called by the machine when this state becomes current; typically used to queue a timer.
	 */
	void onEnterState();
	/**
	 * Must cancel any queued timer, or the next state receives this state's tick.
	 */
	void onExitState();

	/** Called periodically based on a timer while in the state */
	void onTimer();

	void onConnectRequest(MeasuringUnit movable, MeasuringUnit stationary);
	void onDisconnectRequest();
	void onCalibrationDataRequest();
	void onPauseRequest();
	void onResumeRequest();
	boolean isResumed();
	SensorState getCurrentState();
	void onControlLaser(MeasuringUnit measuringUnit, boolean enable);
	/**
	 * Drives the demo scenarios; non-demo states ignore it.
	 */
	void onDemoEvent(int event);

}
