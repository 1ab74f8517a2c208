/*
 * Sets up the vertical shim correction step: it passes its constants to the base state, then sets
 * the acceptable deviance itself.
 */
package com.soltador.common.measurement.state.vertical;

import com.soltador.common.R;
import com.soltador.common.measurement.state.BaseState;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.IStateMachine;

public class AlignShimStateVertical extends BaseState {

    private static final String TAG = AlignShimStateVertical.class.getSimpleName();
    private static final int ID = BaseStateMachine.STATE_ALIGN_SHIM_VERTICAL;
    private static final double TARGET_ANGLE = 0.0d / 0.0;
    private static final int SUBTITLE = R.string.NavCorrectionShimKey;
    private static final int BUTTON_TEXT = R.string.MoveKey;
    private static final Class<? extends IMeasureState> NEXT_STATE_CLASS = null;

    public AlignShimStateVertical(IStateMachine sm) {
        super(sm, ID, NEXT_STATE_CLASS, TARGET_ANGLE, SUBTITLE, TAG, BUTTON_TEXT);
        // Runs after super(), so it replaces any deviance the base constructor set; Math.PI is
        // cast to float before dividing, giving a quarter of pi, about 0.7854.
        setAcceptableDeviance((float)Math.PI / 4f);
    }
}
