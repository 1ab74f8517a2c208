/*
 * Alignment state like the axis A one but with a target roll of -HALF_PI radians, which BaseState
 * narrows to float. Its next-state class is null, so writeToParcel writes an empty next-state name
 * and restoring yields no successor.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.R;
import com.soltador.math.FloatMath;

public  class AlignAxisBState extends BaseState
{
    private static final String TAG = AlignAxisBState.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_AXIS_B;
    private static final int SUBTITLE = R.string.NavCorrectionMoveKey;
    private static final int BUTTON_TEXT = R.string.AdjustmentDoneKey;
    private static final double TARGET_ANGLE = -FloatMath.HALF_PI;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignAxisBState(IStateMachine pStateMachine)
    {
        super(pStateMachine, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
    }
}
