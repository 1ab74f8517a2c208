/*
 * Sets up a demo calibration state that gives the superclass demoValues1, a fixed movable reading,
 * demoValues2 and a fixed stationary reading, then STATE_TIME. The Y constants match
 * DemoAlignStateVerticalRotation. A timer is queued on entry and removed on exit, keeping the two
 * overrides paired.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoTwelveState extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoTwelveState.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    /**
     * Passed unchanged as the last superclass argument, shorter than the 5000 used by the vertical
     * align states.
     */
    private static final int STATE_TIME = 2000;
    private static final double STATIONARY_TO_Y1 = 27547.0;   // Least
    private static final double STATIONARY_TO_Y2 = 34902.0;   // Most
    private static final double MOVABLE_TO_Y1 = 33520.0;
    private static final double MOVABLE_TO_Y2 = 31432.0;
    /**
     * Math.toRadians(90.0) is π/2, about 1.5708; movable uses -1.5708 and stationary +1.5708.
     */
    private static final double TO_ANGLE = Math.toRadians(90.0);

    public DemoTwelveState(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                           DeviceValue demoValues1, DeviceValue demoValues2) {
        // The movable reading follows demoValues1 and the stationary reading follows demoValues2.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                STATE_TIME);
    }

    @Override
    public void onEnterState() {
        // start timer
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        // Removes the timer queued on entry.
        getStateMachine().removeTimer();
    }

}
