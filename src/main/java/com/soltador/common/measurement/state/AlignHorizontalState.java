/*
 * Horizontal alignment state with a target roll of -HALF_PI radians and no next state, which
 * narrows the acceptable deviance from BaseState's default of 0.388 times PI.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;
import com.soltador.math.FloatMath;

public class AlignHorizontalState extends BaseState
{
    private static final String TAG = AlignHorizontalState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_HORIZONTAL;
    private static final int SUBTITLE = R.string.NavCorrectionMoveKey;
    private static final int BUTTON_TEXT = R.string.AdjustmentDoneKey;
    private static final double TARGET_ANGLE = -FloatMath.HALF_PI;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignHorizontalState(IStateMachine pStateMachine)
    {
        // The deviance is set after super() so that it replaces the field initializer's value, and
        // because parcel restoring also calls this one-argument constructor, a restored instance
        // gets it again.
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
        // 45 degrees in radians
        setAcceptableDeviance(0.7853982F);
    }
}
