/*
 * Demo alignment state that feeds DemoCalibrationState the caller's start readings and two fixed
 * targets. The angle is 180 degrees converted with Math.toRadians, applied once negated and once
 * not. A 100 ms timer is queued on entry and removed on exit, so it only runs while the state is
 * current.
 */
package com.soltador.common.service.state.vertical;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

public class DemoAlignStateRotateToOneEighty extends DemoCalibrationState {
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final String TAG = DemoAlignStateRotateToOneEighty.class.getSimpleName();
    private static final double TO_ANGLE = Math.toRadians(180);
    private static final double STATIONARY_TO_Y1 = 28547;
    private static final double STATIONARY_TO_Y2 = 33002;
    private static final double MOVABLE_TO_Y1 = 32329;
    private static final double MOVABLE_TO_Y2 = 31900;

    public DemoAlignStateRotateToOneEighty(ISensorServiceStateMachine stateMachine, MeasuringUnit stationaryUnit, MeasuringUnit movableUnit, DeviceValue startStationary, DeviceValue startMovable) {
        // The negated-angle target from MOVABLE_* follows startStationary, and the positive-angle
        // target from STATIONARY_* follows startMovable. 3000 is the final argument.
        super(stateMachine, TAG, stationaryUnit, movableUnit, startStationary, new DeviceValue(-TO_ANGLE, MOVABLE_TO_Y1, MOVABLE_TO_Y2), startMovable,
                new DeviceValue(TO_ANGLE, STATIONARY_TO_Y1, STATIONARY_TO_Y2), 3000);
    }

    @Override
    public void onEnterState() {
        getStateMachine().queueTimer(UPDATE_INTERVAL_MS);
    }

    @Override
    public void onExitState() {
        getStateMachine().removeTimer();
    }
}
