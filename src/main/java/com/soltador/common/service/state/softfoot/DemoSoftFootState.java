package com.soltador.common.service.state.softfoot;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

/**
 * A demo soft-foot step: moves both units from their start values to the soft-foot targets at
 * ±90 degrees, with the timing and targets of DemoFRTStateFound. Each step is its own class (its
 * name is the state's tag).
 */
abstract class DemoSoftFootState extends DemoCalibrationState {
    private static final int UPDATE_INTERVAL_MS = 1000;
    private static final int STATE_TIME = 100;
    /**
     * The angle is held in radians, about 1.5708 for 90 degrees.
     */
    private static final double TO_ANGLE = Math.toRadians(90);
    private static final double STATIONARY_TO_Y1 = 29906;
    private static final double STATIONARY_TO_Y2 = 33300;
    private static final double MOVABLE_TO_Y1 = 32945;
    private static final double MOVABLE_TO_Y2 = 29300;

    DemoSoftFootState(ISensorServiceStateMachine stateMachine, String tag, MeasuringUnit movableUnit, MeasuringUnit stationaryUnit,
                      DeviceValue startMovable, DeviceValue startStationary) {
        // The argument order is movable start, movable target, stationary start, stationary
        // target. The movable target angle is -90 degrees and the stationary one is +90.
        super(stateMachine, tag, movableUnit, stationaryUnit, startMovable, new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2), startStationary,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2), STATE_TIME);
    }

    @Override
    public void onEnterState() {
        // Queued on entry and removed in onExitState. Keep the two together so a state that has
        // been left gets no further timer.
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        getStateMachine().removeTimer();
    }
}
