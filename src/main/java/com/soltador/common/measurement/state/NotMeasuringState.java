/*
 * Result state with the id STATE_NOT_MEASURING_ID, in which the same string resource serves as
 * both subtitle and button text, the target roll is -1 and no next state is set. Implementing
 * IResultState is what marks it as a result state, and it is built through its one-argument
 * constructor.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class NotMeasuringState extends BaseState implements IResultState
{
    private static final String TAG = NotMeasuringState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_NOT_MEASURING_ID;
    private static final int SUBTITLE = R.string.abc_action_mode_done;
    private static final int BUTTON_TEXT = R.string.abc_action_mode_done;
    private static final double TARGET_ANGLE = -1;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public NotMeasuringState(IStateMachine pStateMachine)
    {
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
