/*
 * Sets up a demo calibration state by handing the superclass demoValues1, a fixed movable reading,
 * demoValues2 and a fixed stationary reading, plus 3000. The fixed readings use the same Y
 * constants as the horizontal and vertical align states. A state-machine timer is queued on entry
 * and removed on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateHorizontalNine extends DemoCalibrationState {
    private static final String TAG = DemoAlignStateHorizontalNine.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29397.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32590.0;
    private static final double MOVABLE_TO_Y2 = 30670.0;
    private static final double TO_ANGLE = Math.toRadians(0.0);

    public DemoAlignStateHorizontalNine(ISensorServiceStateMachine stateMachine,
                                        MeasuringUnit s1, MeasuringUnit s2,
                                        DeviceValue demoValues1, DeviceValue demoValues2) {
        // Both fixed values use the literal angle 0.0, so unlike states that negate a zero
        // TO_ANGLE, neither carries -0.0.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(0.0, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(0.0, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                3000);
    }

    @Override
    public void onEnterState() {
        // start timer
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        // Removes the timer queued on entry so the two callbacks stay paired.
        getStateMachine().removeTimer();
    }

}
