/*
 * Sets up a demo calibration state by passing the superclass two caller-supplied DeviceValue
 * objects, each followed by a fixed one built from the constants below, plus the literal 3000.
 * While the state is active a state-machine timer is queued on entry and removed on exit.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateHorizontal extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoAlignStateHorizontal.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29397.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32590.0;
    private static final double MOVABLE_TO_Y2 = 30670.0;
    /**
     * Math.toRadians(180.0) is π, about 3.14159, so the fixed movable value below gets +π and the
     * stationary one -π.
     */
    private static final double TO_ANGLE = Math.toRadians(180.0);

    public DemoAlignStateHorizontal(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                                    DeviceValue demoValues1, DeviceValue demoValues2) {
        // Only static members may be referenced inside super(...), which is why TAG and the
        // readings are static constants.
        super(stateMachine, TAG, s1, s2,
                demoValues1,
                new DeviceValue(TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                demoValues2,
                new DeviceValue(-TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
                3000);
    }

    @Override
    public void onEnterState() {
        // start timer
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        // Matches the queueTimer call in onEnterState so the timer it queued is removed when the
        // state is left.
        getStateMachine().removeTimer();
    }

}
