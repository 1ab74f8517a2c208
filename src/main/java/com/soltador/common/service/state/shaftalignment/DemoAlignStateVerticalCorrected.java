/*
 * Sets up a demo calibration state from fixed readings alone: two movable DeviceValue objects at
 * -π/2 then two stationary ones at +π/2, ending with 5000. The angle parameter does not change
 * what the superclass receives. A timer is queued on entry and removed on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateVerticalCorrected extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoAlignStateVerticalCorrected.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29047.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33092.0;   // Most
    private static final double MOVABLE_TO_Y1 = 31580.0;
    private static final double MOVABLE_TO_Y2 = 29232.0;
    /**
     * Math.toRadians(90.0) gives π/2, about 1.5708, so movable readings carry -1.5708 and
     * stationary readings +1.5708.
     */
    private static final double TO_ANGLE = Math.toRadians(90.0);

    public DemoAlignStateVerticalCorrected(ISensorServiceStateMachine stateMachine, MeasuringUnit s1,
                                           MeasuringUnit s2, double angle) {
        // Four separate DeviceValue objects are built even though each pair has equal contents, so
        // no instance is shared between arguments.
        super(stateMachine, TAG, s1, s2,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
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
        // Removes the timer queued on entry.
        getStateMachine().removeTimer();
    }
}
