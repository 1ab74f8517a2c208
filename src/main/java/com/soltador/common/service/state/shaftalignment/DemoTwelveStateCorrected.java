/*
 * Sets up a demo calibration state by passing demoValues1, a fixed movable reading, demoValues2
 * and a fixed stationary reading to the superclass, with STATE_TIME last. It keeps
 * DemoTwelveState's angle but takes the Y constants shared by the other corrected states. A timer
 * is queued on entering and removed on leaving.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoTwelveStateCorrected extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoTwelveStateCorrected.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    /**
     * Forwarded unchanged as the last superclass argument, matching DemoTwelveState.
     */
    private static final int STATE_TIME = 2000;
    private static final double STATIONARY_TO_Y1 = 29327.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32610.0;
    private static final double MOVABLE_TO_Y2 = 30730.0;
    /**
     * Converts to π/2, about 1.5708; movable readings carry -1.5708 and stationary readings
     * +1.5708.
     */
    private static final double TO_ANGLE = Math.toRadians(90.0);

    public DemoTwelveStateCorrected(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2,
                           DeviceValue demoValues1, DeviceValue demoValues2) {
        // Only static members can appear inside super(...), so all readings are static constants.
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
        // Removes the timer queued in onEnterState when this state is left.
        getStateMachine().removeTimer();
    }

}
