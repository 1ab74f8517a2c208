/*
 * Sets up a demo calibration state from fixed readings only: the superclass gets two movable
 * DeviceValue objects, then two stationary ones, plus 3000. The angle argument does not affect
 * what is passed. Entering queues a state-machine timer and exiting removes it.
 */
package com.soltador.common.service.state.shaftalignment;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateHorizontalCorrected extends DemoCalibrationState {
    @SuppressWarnings("unused")
    private static final String TAG = DemoAlignStateHorizontalCorrected.class.getSimpleName();
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final double STATIONARY_TO_Y1 = 29327.0;   // Least
    private static final double STATIONARY_TO_Y2 = 33515.0;   // Most
    private static final double MOVABLE_TO_Y1 = 32610.0;
    private static final double MOVABLE_TO_Y2 = 30730.0;
    /**
     * Math.toRadians(0.0) is 0.0, so -TO_ANGLE below evaluates to -0.0, which equals 0.0 under ==
     * but keeps a negative sign for Math.copySign.
     */
    private static final double TO_ANGLE = Math.toRadians(0.0);

    public DemoAlignStateHorizontalCorrected(ISensorServiceStateMachine stateMachine, MeasuringUnit s1, MeasuringUnit s2, double angle) {
        // Each new DeviceValue is a separate object, so the first two and last two arguments hold
        // equal contents without sharing an instance.
        super(stateMachine, TAG, s1, s2,
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2),
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2),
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
        // Undoes the timer queued in onEnterState when this state is left.
        getStateMachine().removeTimer();
    }

}
