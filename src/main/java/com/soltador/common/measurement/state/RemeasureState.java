/*
 * Configures the remeasure step as a result state, handing a fixed ID, subtitle and button text
 * strings to the base constructor.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class RemeasureState extends BaseState implements IResultState {

    private static final String TAG = RemeasureState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_REMEASURE;
    /**
     * Zero divided by zero evaluates to NaN, so no numeric target angle is passed.
     */
    private static final double TARGET_ANGLE = 0.0d / 0.0;
    private static final int SUBTITLE = R.string.NavCorrectionDoneKey;
    private static final int BUTTON_TEXT = R.string.AlignmentDoneKey;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public RemeasureState(IStateMachine sm) {
        super(sm, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
