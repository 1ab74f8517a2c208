/*
 * Demo alignment state that gives DemoCalibrationState the caller's start readings and two fixed
 * targets. The targets use the angle FloatMath.HALF_PI, one negated and one not. A 100 ms timer is
 * queued on entry and removed on exit, so ticks only arrive while this state is current.
 */
package com.soltador.common.service.state.vertical;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DemoCalibrationState;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;
import com.soltador.math.FloatMath;

public class DemoAlignStateAxisA extends DemoCalibrationState {
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final String TAG = DemoAlignStateAxisA.class.getSimpleName();
    private static final double TO_ANGLE = FloatMath.HALF_PI;
    private static final double STATIONARY_TO_Y1 = 29397;
    private static final double STATIONARY_TO_Y2 = 33515;
    private static final double MOVABLE_TO_Y1 = 32590;
    private static final double MOVABLE_TO_Y2 = 30670;

    public DemoAlignStateAxisA(ISensorServiceStateMachine stateMachine, MeasuringUnit stationaryUnit, MeasuringUnit movableUnit, DeviceValue startStationary, DeviceValue startMovable) {
        // The MOVABLE_* target with -TO_ANGLE follows startStationary, and the STATIONARY_* target
        // with +TO_ANGLE follows startMovable. The literal 3000 is the last argument.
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
