/*
 * Configures the as-corrected result step from constants alone; the constructor forwards them
 * unchanged to the base state along with the state machine.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class ResultAsCorrectedState extends BaseState implements IResultState {

    private static final String TAG = ResultAsCorrectedState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_RESULT_AS_CORRECTED_ID;
    private static final double TARGET_ANGLE = 0.0d / 0.0;
    private static final int SUBTITLE = R.string.NavResultAsCorrectedKey;
    private static final int BUTTON_TEXT = R.string.AlignmentDoneKey;
    /**
     * Passing null gives this state no next-state class in the base.
     */
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public ResultAsCorrectedState(IStateMachine sm) {
        super(sm, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
