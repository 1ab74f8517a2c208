/*
 * Sets up a demo calibration state whose superclass receives demoValues1, a fixed movable reading,
 * demoValues2 and a fixed stationary reading, with 5000 as the last argument rather than the 3000
 * of the horizontal states. Entering the state queues a timer and exiting removes it.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateVertical extends DemoCalibrationState {
    private static final String TAG = DemoAlignStateVertical.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29397.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32590.0;
    private static final double MOVABLE_TO_Y2 = 30670.0;
    /**
     * Math.toRadians(90.0) is π/2, about 1.5708; the movable reading gets -1.5708 and the
     * stationary reading +1.5708.
     */
    private static final double TO_ANGLE = Math.toRadians(90.0);

    public DemoAlignStateVertical(ISensorServiceStateMachine stateMachine, MeasuringUnit s1,
                                  MeasuringUnit s2, DeviceValue demoValues1, DeviceValue demoValues2) {
        // The Y constants are the same as in DemoAlignStateHorizontal, so the two states differ
        // only in angle and the final argument.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                5000);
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
