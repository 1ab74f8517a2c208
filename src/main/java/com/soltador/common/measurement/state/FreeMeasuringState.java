/*
 * Takes every attribute through its seven-argument constructor, which parcel restoring tries
 * first; it has no one-argument constructor, so setState(Class) cannot create it.
 */
package com.soltador.common.measurement.state;

/**
 * Lets the user take a free measurement.
 */
public class FreeMeasuringState extends BaseState
{
    public FreeMeasuringState(IStateMachine pStateMachine, int pStateId, Class<? extends IMeasureState> pNextState, double pTargetRoll, int pSubtitle, String pTag, int pButtonText)
    {
        super(pStateMachine, pStateId, pNextState, pTargetRoll, pSubtitle, pTag, pButtonText);
    }
}
