/*
 * Adds no behaviour of its own: DemoSoftFootState moves the movable unit to -90 degrees and the
 * stationary unit to +90 from the given start values, updating on a one-second timer.
 */
package com.soltador.common.service.state.softfoot;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

/**
 * Demo soft-foot step BRL (StateCorrected).
 */
public class DemoBRLStateCorrected extends DemoSoftFootState {

    public DemoBRLStateCorrected(ISensorServiceStateMachine stateMachine, MeasuringUnit movableUnit, MeasuringUnit stationaryUnit, DeviceValue startMovable, DeviceValue startStationary) {
        // Renaming this class changes the tag passed here.
        super(stateMachine, DemoBRLStateCorrected.class.getSimpleName(), movableUnit, stationaryUnit, startMovable, startStationary);
    }
}
