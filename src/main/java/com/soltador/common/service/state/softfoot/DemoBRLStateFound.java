/*
 * Adds no behaviour of its own: DemoSoftFootState moves the movable unit to -90 degrees and the
 * stationary unit to +90 from the given starts, on a one-second timer.
 */
package com.soltador.common.service.state.softfoot;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.state.DeviceValue;
import com.soltador.common.service.state.ISensorServiceStateMachine;

/**
 * Demo soft-foot step BRL (StateFound).
 */
public class DemoBRLStateFound extends DemoSoftFootState {

    public DemoBRLStateFound(ISensorServiceStateMachine stateMachine, MeasuringUnit movableUnit, MeasuringUnit stationaryUnit, DeviceValue startMovable, DeviceValue startStationary) {
        // Renaming this class changes the tag passed here.
        super(stateMachine, DemoBRLStateFound.class.getSimpleName(), movableUnit, stationaryUnit, startMovable, startStationary);
    }
}
