/*
 * Defines the as-found result step purely through constants, which the constructor passes to the
 * base state in the base constructor's argument order.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class ResultAsFoundState extends BaseState implements IResultState {

    private static final String TAG = ResultAsFoundState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_RESULT_AS_FOUND_ID;
    /**
     * Under IEEE 754 arithmetic, 0.0d / 0.0 is NaN, not zero.
     */
    private static final double TARGET_ANGLE = 0.0d / 0.0;
    private static final int SUBTITLE = R.string.NavResultAsFoundKey;
    private static final int BUTTON_TEXT = R.string.AlignmentDoneKey;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public ResultAsFoundState(IStateMachine sm) {
        super(sm, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
