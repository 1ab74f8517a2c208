/*
 * Shows the live offset of two detectors, one for the stationary (S) and one for the movable (M)
 * unit, each as formatted text plus a level gauge, and reports taps on the whole row to a
 * registered listener. onCreate fetches the formatter. onViewCreated then sets the unit label and
 * configures both gauges. After that, setDistanceS, setDistanceM and setSensorState push values
 * through updateS and updateM. Those setters write to the views, so they must only be called once
 * onViewCreated has run.
 */
package com.soltador.common.view.statusviews;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorState;
import com.soltador.common.view.DetectorLevelView;
import com.soltador.utilities.ValueFormatter;

public class DetectorLevelRow extends FontHandlingFragment {
    public static final String TAG = "DetectorLevelRow";

    /**
     * Absolute distance at or above which a warning icon appears; both gauges get the same limit.
     * For example 0.0025 or -0.0025 triggers the warning, while 0.0019 does not.
     */
    private static final double WARNING_THRESHOLD = 0.002;

    private SensorState mSensorState;

    /**
     * Last distances pushed in. They start at 0.0, so a first setDistanceS(0) or setDistanceM(0)
     * changes nothing and leaves the views as onViewCreated configured them.
     */
    private double mDistanceS;
    private double mDistanceM;
    private ValueFormatter mValueFormatter;

    private TextView mDetectorViewS;
    private DetectorLevelView mDetectorLevelS;
    private TextView mDetectorViewM;
    private DetectorLevelView mDetectorLevelM;

    private OnDetectorLevelRowChangedListener mListener;

    public void setListener(OnDetectorLevelRowChangedListener onDetectorLevelRowChangedListener) {
        mListener = onDetectorLevelRowChangedListener;
    }

    public interface OnDetectorLevelRowChangedListener {
        void onRowClicked(DetectorLevelRow row);
    }

    public static DetectorLevelRow newInstance() {
        Bundle args = new Bundle();
        DetectorLevelRow fragment = new DetectorLevelRow();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate because onViewCreated and the update methods rely on it; the fragment
        // lifecycle runs onCreate first.
        mValueFormatter = ValueFormatter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detector_level_row, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Gauge precision comes from the default preferences and falls back to 0.00001 when
        // nothing was stored.
        float precision = prefs.getFloat("precision", 0.00001f);

        // SYSTEM_DEFAULT is resolved to a concrete unit, so precision and the gauges'
        // multiplication factor use the same unit. For any non-metric result precision is divided
        // by 4, e.g. 0.00001 becomes 0.0000025.
        ValueFormatter.DisplayUnit displayUnit = mValueFormatter.resolveSystemDefaultUnit(mValueFormatter.getDisplayUnit());
        if (displayUnit != ValueFormatter.DisplayUnit.METRIC) {
            precision = precision / 4.0f;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onRowClicked(DetectorLevelRow.this);
                }
            }
        });

        TextView label = (TextView) setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        // The label defaults to MmKey. A SYSTEM_DEFAULT unit in a locale where metric isn't the
        // default, or IMPERIAL_MILS, picks MilsKey, and IMPERIAL_THOU picks ThouKey. These checks
        // read the raw display unit, not displayUnit resolved above, and the result is inserted
        // into the VerifySetupDetectorKey title.
        int unitStringId = R.string.MmKey;
        if (mValueFormatter.getDisplayUnit() == ValueFormatter.DisplayUnit.SYSTEM_DEFAULT && !ValueFormatter.isMetricDefaultForThisLocale()) {
            unitStringId = R.string.MilsKey;
        } else if (mValueFormatter.getDisplayUnit() == ValueFormatter.DisplayUnit.IMPERIAL_MILS) {
            unitStringId = R.string.MilsKey;
        } else if (mValueFormatter.getDisplayUnit() == ValueFormatter.DisplayUnit.IMPERIAL_THOU) {
            unitStringId = R.string.ThouKey;
        }
        label.setText(getString(R.string.VerifySetupDetectorKey, getString(unitStringId)));

        mDetectorViewS = (TextView) setFont(view.findViewById(R.id.detector_unit_s), FontHelper.FontStyle.LIGHT);
        mDetectorLevelS = (DetectorLevelView) view.findViewById(R.id.detector_s);
        mDetectorLevelS.setDeviceType(DeviceType.STATIONARY);
        mDetectorLevelS.setPrecision(precision);
        mDetectorLevelS.setThreshhold(WARNING_THRESHOLD);
        // Both gauges start at NaN, the same value the update methods mark with a stop sign, and
        // with a zero offset.
        mDetectorLevelS.setDetectorValue(Double.NaN);
        mDetectorLevelS.setUnitMultiplicationFactor(mValueFormatter.getOffsetMultiplicationFactor(displayUnit));
        mDetectorLevelS.setOffsetDetector(0);

        mDetectorViewM = (TextView) setFont(view.findViewById(R.id.detector_unit_m), FontHelper.FontStyle.LIGHT);
        mDetectorLevelM = (DetectorLevelView) view.findViewById(R.id.detector_m);
        mDetectorLevelM.setDeviceType(DeviceType.MOVABLE);
        mDetectorLevelM.setPrecision(precision);
        mDetectorLevelM.setThreshhold(WARNING_THRESHOLD);
        mDetectorLevelM.setDetectorValue(Double.NaN);
        mDetectorLevelM.setUnitMultiplicationFactor(mValueFormatter.getOffsetMultiplicationFactor(displayUnit));
        mDetectorLevelM.setOffsetDetector(0);
    }

    private void updateS() {
        mDetectorViewS.setText(mValueFormatter.fromOffsetValue(mDistanceS, false));
        // The S distance is negated before it reaches its gauge, while the text keeps its original
        // sign; updateM passes its value unchanged.
        mDetectorLevelS.setDetectorValue(-mDistanceS);

        // NaN shows the stop sign, |distance| >= WARNING_THRESHOLD shows the warning sign, and
        // anything else clears the right-hand drawable. NaN must be tested first, because
        // Math.abs(NaN) >= threshold is false and NaN would otherwise clear the icon.
        if (Double.isNaN(mDistanceS)) {
            Resources res = getActivity().getResources();
            Drawable stopSign = res.getDrawable(R.drawable.stopsign_mini);
            mDetectorViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, stopSign, null);
        } else if (Math.abs(mDistanceS) >= WARNING_THRESHOLD) {
            Resources res = getActivity().getResources();
            Drawable warningSign = res.getDrawable(R.drawable.warningsign_mini);
            mDetectorViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, warningSign, null);
        } else {
            mDetectorViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void updateM() {
        mDetectorViewM.setText(mValueFormatter.fromOffsetValue(mDistanceM, false));
        // Same icon logic as updateS, except the gauge receives the distance without negation.
        mDetectorLevelM.setDetectorValue(mDistanceM);

        if (Double.isNaN(mDistanceM)) {
            Resources res = getActivity().getResources();
            Drawable stopSign = res.getDrawable(R.drawable.stopsign_mini);
            mDetectorViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, stopSign, null);
        } else if (Math.abs(mDistanceM) >= WARNING_THRESHOLD) {
            Resources res = getActivity().getResources();
            Drawable warningSign = res.getDrawable(R.drawable.warningsign_mini);
            mDetectorViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, warningSign, null);
        } else {
            mDetectorViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setSensorState(SensorState sensorState) {
        // Compared by reference. The stored state isn't read by updateS or updateM, so a change
        // only makes both sides redraw their current distances.
        if (sensorState != mSensorState) {
            mSensorState = sensorState;

            updateS();
            updateM();
        }
    }

    public void setDistanceS(double distanceS) {
        // Unchanged values are skipped, but NaN never equals itself, so every NaN call redraws
        // again.
        if (distanceS != mDistanceS) {
            mDistanceS = distanceS;
            updateS();
        }
    }

    public void setDistanceM(double distanceM) {
        if (distanceM != mDistanceM) {
            mDistanceM = distanceM;
            updateM();
        }
    }
}
