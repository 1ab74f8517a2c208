/*
 * Sets up a demo calibration state that gives the superclass demoValues1, a fixed movable reading,
 * demoValues2 and a fixed stationary reading, ending with 5000. Its Y constants match
 * DemoTwelveState. The timer queued when the state is entered is removed when it is left, so entry
 * and exit must stay paired.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateVerticalRotation extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoAlignStateVerticalRotation.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 27547.0;   // Least
    private static final double STATIONARY_TO_Y2 = 34902.0;   // Most
    private static final double MOVABLE_TO_Y1 = 33520.0;
    private static final double MOVABLE_TO_Y2 = 31432.0;
    /**
     * The int 90 widens to double, giving π/2, about 1.5708; movable uses -1.5708 and stationary
     * +1.5708.
     */
    private static final double TO_ANGLE = Math.toRadians(90);

    public DemoAlignStateVerticalRotation(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                                  DeviceValue demoValues1, DeviceValue demoValues2) {
        // Only static members can be referenced inside super(...), so every reading here is a
        // static constant.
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
