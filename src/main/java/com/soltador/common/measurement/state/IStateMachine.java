package com.soltador.common.measurement.state;

import com.soltador.common.measurement.listener.IMeasureStateListener;

public interface IStateMachine
{
    void addListener(IMeasureStateListener pMeasureStateListener);
    void removeListener(IMeasureStateListener pMeasureStateListener);
    void setState(IMeasureState pState);

    /**
     * Instantiates and sets new State of given class
     * <p/>
     * Note: Make sure to keep the constructor taking the state machine or override {@link IStateMachine#setState(Class)} in your
     * implementation of {@link IStateMachine}
     */
    void setState(Class<? extends IMeasureState> newStateClass);

}
