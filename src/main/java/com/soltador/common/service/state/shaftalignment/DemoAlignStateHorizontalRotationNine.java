/*
 * Sets up a demo calibration state that passes demoValues1, a fixed movable reading, demoValues2
 * and a fixed stationary reading to the superclass, ending with 3000. It shares its Y constants
 * with DemoAlignStateHorizontalRotation and DemoThreeState but uses a zero angle. The state queues
 * a timer on entry and removes it on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateHorizontalRotationNine extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoAlignStateHorizontalRotationNine.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 28547.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33002.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32329.0;
    private static final double MOVABLE_TO_Y2 = 31900.0;
    /**
     * Math.toRadians(0.0) is 0.0, so -TO_ANGLE for the movable reading evaluates to -0.0 while the
     * stationary reading gets +0.0.
     */
    private static final double TO_ANGLE = Math.toRadians(0.0);

    public DemoAlignStateHorizontalRotationNine(ISensorServiceStateMachine stateMachine,
                                                MeasuringUnit s1, MeasuringUnit s2,
                                                DeviceValue demoValues1, DeviceValue demoValues2) {
        // Static constants are the only members usable inside super(...), hence all readings are
        // static.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                3000);
    }

    @Override
    public void onEnterState() {
        // start timer
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        // Removes the timer queued on entry when the state machine leaves this state.
        getStateMachine().removeTimer();
    }

}
