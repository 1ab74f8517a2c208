/*
 * Shim alignment state with a NaN target roll, the shim subtitle, the move button text and no next
 * state. NaN passes unchanged through BaseState's float narrowing, the double written to a parcel
 * and the addition and modulo in reverseTargetRoll.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;

public class AlignShimState extends BaseState
{
    private static final String TAG = AlignShimState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_SHIM;
    private static final int SUBTITLE = R.string.NavCorrectionShimKey;
    private static final int BUTTON_TEXT = R.string.MoveKey;
    private static final double TARGET_ANGLE = Double.NaN;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignShimState(IStateMachine pStateMachine)
    {
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
