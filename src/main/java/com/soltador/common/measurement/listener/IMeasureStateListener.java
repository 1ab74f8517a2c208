/*
 * Called by BaseStateMachine.setState after the new state's onEnterState has run.
 */
package com.soltador.common.measurement.listener;

import com.soltador.common.measurement.state.IMeasureState;

public interface IMeasureStateListener
{
    void onNewMeasurementState(IMeasureState newState);
}
