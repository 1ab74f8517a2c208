/*
 * Base dialog for thermal growth views that, on creation, picks the maximum tolerance value from a
 * metric or an imperial dimension resource based on the resolved display unit. Subclasses hold the
 * horizontal and vertical paper drawables and views, and redraw them in updateCompensationPapers.
 */
package com.soltador.common.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import com.soltador.common.R;
import com.soltador.common.drawable.ThermalGrowthHorizontalPaper;
import com.soltador.common.drawable.ThermalGrowthVerticalPaper;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

public abstract class CommonThermalGrowthFragment extends DialogFragment {

    public static final String TAG = CommonThermalGrowthFragment.class.getSimpleName();

    protected float mToleranceMaxValue;
    protected ThermalGrowthHorizontalPaper mHorizontalPaper;
    protected ThermalGrowthVerticalPaper mVerticalPaper;
    protected ImageView mVerticalView, mHorizontalView;
    protected ValueFormatter mVf;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");

        mVf = ValueFormatter.getInstance(getActivity());

        TypedValue tv = new TypedValue();
        ValueFormatter.DisplayUnit du = mVf.getDisplayUnit();
        // The stored unit is resolved to a concrete one; mils and thou both use the imperial
        // maximum, and every other unit uses the metric one.
        ValueFormatter.DisplayUnit actualDiplayUnit = mVf.resolveSystemDefaultUnit(du);
        switch(actualDiplayUnit){
            case IMPERIAL_MILS:
            case IMPERIAL_THOU:
                getResources().getValue(R.dimen.custom_tolerance_max_value_imp, tv, true);
                break;
            default:
                getResources().getValue(R.dimen.custom_tolerance_max_value_metric, tv, true);
                break;
        }
        // getFloat reads the raw data as float bits, so both dimension resources must be stored as
        // floats for this value to be correct.
        mToleranceMaxValue = tv.getFloat();
    }

    protected abstract void updateCompensationPapers();

}
