/*
 * Sets up a demo calibration state from demoValues1 and demoValues2, each followed by a fixed
 * reading at zero angle, and passes STATE_TIME as the final superclass argument. A state-machine
 * timer is queued on entry and removed on exit, so both overrides must stay in step.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoNineState extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoNineState.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    /**
     * Passed unchanged as the last superclass argument; the other zero-angle states pass 3000
     * there instead.
     */
    private static final int STATE_TIME = 2000;
    private static final double STATIONARY_TO_Y1 = 29406.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33000.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32345.0;
    private static final double MOVABLE_TO_Y2 = 29000.0;
    /**
     * Used without Math.toRadians; -TO_ANGLE is -0.0, which equals 0.0 under ==.
     */
    private static final double TO_ANGLE = 0.0;

    public DemoNineState(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                         DeviceValue demoValues1, DeviceValue demoValues2) {
        // The movable reading is placed after demoValues1 and the stationary reading after
        // demoValues2.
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
