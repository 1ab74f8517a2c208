/*
 * Alignment state with a target roll of 0 radians and no next state, showing the correction-move
 * subtitle and the adjustment-done button text. Everything else comes from BaseState, and
 * BaseStateMachine.setState(Class) builds it through its one-argument constructor.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class AlignAxisAState extends BaseState
{
    private static final String TAG = AlignAxisAState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_AXIS_A;
    private static final int SUBTITLE = R.string.NavCorrectionMoveKey;
    private static final int BUTTON_TEXT = R.string.AdjustmentDoneKey;
    private static final double TARGET_ANGLE = 0.;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignAxisAState(IStateMachine pStateMachine)
    {
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }

}
