/*
 * Contract for measurement states: id and display resources, target roll in radians, next-state
 * class, previous rolls, and enter and exit hooks that the state machine calls. Since it extends
 * Parcelable, BaseState supplies the CREATOR that restores implementations.
 */
package com.soltador.common.measurement.state;

import android.os.Parcelable;

public interface IMeasureState extends Parcelable
{
    void setNextState(Class<? extends IMeasureState> nextState);
    Class<? extends IMeasureState> getNextState();

    IStateMachine getStateMachine();

    int getSubtitle();
    int getId();
    float getTargetRoll();
    void setTargetRoll(float pTargetRoll);
    void reverseTargetRoll();
    float[] getPreviousMeasurements();
    void setPreviousMeasurements(float[] measurementRolls);
    int getButtonText();

    void onEnterState();
    void onExitState();
}
