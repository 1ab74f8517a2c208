/*
 * Sets up a demo calibration state from demoValues1 and demoValues2, each followed by a fixed
 * reading, and passes 2000 last. It uses the same angle as DemoThreeState with the Y constants of
 * the corrected horizontal state. A timer is queued when the state is entered and removed on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoThreeStateCorrected extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoThreeStateCorrected.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29327.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32610.0;
    private static final double MOVABLE_TO_Y2 = 30730.0;
    /**
     * Converts to π, about 3.14159; movable takes -π and stationary +π.
     */
    private static final double TO_ANGLE = Math.toRadians(180.0);

    public DemoThreeStateCorrected(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                         DeviceValue demoValues1, DeviceValue demoValues2) {
        // Only static members may be referenced in super(...), so each reading is a static
        // constant.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                2000);
    }

    @Override
    public void onEnterState() {
        // start timer
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        // Removes the timer queued in onEnterState.
        getStateMachine().removeTimer();
    }

}
