/*
 * Vertical alignment state with a target roll of 0 radians and no next state, using the vertical
 * correction subtitle and the adjustment-done button text. Like the other align states, it is
 * built through its one-argument constructor both by the state machine and by parcel restoring.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class AlignVerticalState extends BaseState
{
    private static final String TAG = AlignVerticalState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_VERTICAL;
    private static final int SUBTITLE = R.string.NavCorrectionVerticalKey;
    private static final int BUTTON_TEXT = R.string.AdjustmentDoneKey;
    private static final double TARGET_ANGLE = 0.;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignVerticalState(IStateMachine pStateMachine)
    {
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }

}
