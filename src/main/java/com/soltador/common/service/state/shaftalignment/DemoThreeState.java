/*
 * Sets up a demo calibration state by giving the superclass demoValues1, a fixed movable reading,
 * demoValues2 and a fixed stationary reading, with 2000 as the last argument. Its Y constants are
 * the same as DemoAlignStateHorizontalRotation. A timer is queued on entry and removed on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoThreeState extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoThreeState.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 28547.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33002.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32329.0;
    private static final double MOVABLE_TO_Y2 = 31900.0;
    /**
     * Math.toRadians(180.0) is π, about 3.14159; the movable reading gets -π and the stationary
     * reading +π.
     */
    private static final double TO_ANGLE = Math.toRadians(180.0);

    public DemoThreeState(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                         DeviceValue demoValues1, DeviceValue demoValues2) {
        // Caller values and fixed values alternate, so argument order decides which fixed reading
        // follows which caller value.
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
        // Removes the timer queued on entry so it does not stay queued after this state.
        getStateMachine().removeTimer();
    }

}
