/*
 * A fragment card collects running and offline temperatures at four points (NdeS, DeS, DeM, NdeM),
 * an S and an M height, an S and an M material, and the distances sFeet and sToM. From these it
 * computes a growth value per point and two target values, and it enables a calculate button only
 * when every input passes its check. User edits arrive through the SKFEditText callback in
 * onValueChanged and go to an update method. That method stores the value, notifies the host
 * listener and calls valuesUpdated, which recomputes the display and the button state. The public
 * setters store a value, push it into its widget and recompute, but they do not notify the
 * listener. Unset numbers hold Double.MAX_VALUE and unset materials hold Materials.NONE.
 */
package com.soltador.common.view.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.gc.materialdesign.views.ButtonRectangle;
import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.ListPopupWindowHelper;
import com.soltador.common.object.Materials;
import com.soltador.common.view.AutoAdjustingTextView;
import com.soltador.common.view.SKFEditText;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;

/**
 * Registered as the ISKFEditText listener of every numeric input, so each edit reaches
 * onValueChanged with the widget that changed.
 */
public class CalculateThermalGrowthCard extends FontHandlingFragment implements SKFEditText.ISKFEditText {

    public static final String TAG = "CalculateThermalGrowthCard";

    /**
     * Attaches an empty arguments bundle, so a new card always starts from the field defaults
     * below: all inputs unset and both materials NONE.
     */
    public static CalculateThermalGrowthCard newInstance() {
        Bundle args = new Bundle();

        CalculateThermalGrowthCard fragment = new CalculateThermalGrowthCard();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Callbacks for the host set through setListener. In this class, onNewValues fires after a
     * user edit changes a stored value, and onCalculatePressed fires from the calculate button.
     */
    public interface OnCalculateThermalGrowthCardChangedListener {
        public void onNewValues(CalculateThermalGrowthCard calc);
        public void onCalculatePressed();
        public void onCardClicked(CalculateThermalGrowthCard source);
        public void onFocusChanged(boolean active);
    }

    private ValueFormatter mValueFormatter;

    private OnCalculateThermalGrowthCardChangedListener mListener;

    private MaterialAdapter mMaterialAdapter;

    /**
     * Each popup is anchored to its own material label and shares the single mMaterialAdapter, so
     * both offer the same list.
     */
    private ListPopupWindow sMaterialPopup;
    private ListPopupWindow mMaterialPopup;

    private SKFEditText mNdeSHighTempInput;
    private SKFEditText mDeSHighTempInput;
    private SKFEditText mDeMHighTempInput;
    private SKFEditText mNdeMHighTempInput;

    private SKFEditText mNdeSLowTempInput;
    private SKFEditText mDeSLowTempInput;
    private SKFEditText mDeMLowTempInput;
    private SKFEditText mNdeMLowTempInput;

    private SKFEditText mSHeightInput;
    private SKFEditText mMHeightInput;

    private SKFEditText mSFeetInput;
    private SKFEditText mSToMInput;

    /**
     * Double.MAX_VALUE marks a value as not yet entered. valuesUpdated compares against this
     * sentinel, and the getters return it unchanged until a value is set.
     */
    private double mNdeSHighTemp = Double.MAX_VALUE;
    private double mDeSHighTemp = Double.MAX_VALUE;
    private double mDeMHighTemp = Double.MAX_VALUE;
    private double mNdeMHighTemp = Double.MAX_VALUE;

    private double NdeSLowTemp = Double.MAX_VALUE;
    private double DeSLowTemp = Double.MAX_VALUE;
    private double DeMLowTemp = Double.MAX_VALUE;
    private double NdeMLowTemp = Double.MAX_VALUE;

    private double sHeight = Double.MAX_VALUE;
    private double mHeight = Double.MAX_VALUE;

    private double sFeet = Double.MAX_VALUE;
    private double sToM = Double.MAX_VALUE;

    private AutoAdjustingTextView sMaterialText;
    private AutoAdjustingTextView mMaterialText;

    private TextView mNdeSText;
    private TextView mDeSText;
    private TextView mDeMText;
    private TextView mNdeMText;

    /**
     * NONE counts as "no material chosen", and materialsOK stays false until both the S and the M
     * material differ from it.
     */
    private Materials sMaterial = Materials.NONE;
    private Materials mMaterial = Materials.NONE;

    /**
     * Per-point growth results, overwritten on every updateFeetValues call and shown in the four
     * bold result views.
     */
    private double NdeS = Double.MAX_VALUE;
    private double DeS = Double.MAX_VALUE;
    private double DeM = Double.MAX_VALUE;
    private double NdeM = Double.MAX_VALUE;

    /**
     * Starts at 0 rather than the sentinel and changes only through setMFeet. It feeds
     * NdeMTargetValue alone and plays no part in enabling the button.
     */
    private double mFeet;

    private ButtonRectangle mCalculate;

    /**
     * Both targets are 0 until updateFeetValues first runs, and are then recomputed together with
     * the per-point values.
     */
    private double DeMTargetValue;
    private double NdeMTargetValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the unit strings for the labels and formats the computed results.
        mValueFormatter = ValueFormatter.getInstance(getActivity());

        // The first material entry is left out of the selectable list
        Materials[] materials = new Materials[Materials.values().length - 1];

        for (int i = 1; i < Materials.values().length; i++) {
            materials[i - 1] = Materials.values()[i];
        }

        // The adapter is built here so that both popups can share it and measure their width in
        // onViewCreated.
        mMaterialAdapter = new MaterialAdapter(getActivity(), materials);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calculate_thermal_growth_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        
        TextView runningTempText = (TextView) setFont(view.findViewById(R.id.running_temp), FontHelper.FontStyle.LIGHT);
        // The label text is filled with the formatter's temperature unit, so the card follows the
        // configured unit system.
        runningTempText.setText(getString(R.string.ThermalGrowthRunningTemperatureKey, mValueFormatter.getTemperatureUnit()));

        mNdeSHighTempInput = (SKFEditText) view.findViewById(R.id.n_de_s_high_temp);
        // Without registration an input's edits would never reach onValueChanged and its field
        // would keep the sentinel.
        mNdeSHighTempInput.registerListener(this);

        mDeSHighTempInput = (SKFEditText) view.findViewById(R.id.d_e_s_high_temp);
        mDeSHighTempInput.registerListener(this);

        mDeMHighTempInput = (SKFEditText) view.findViewById(R.id.d_e_m_high_temp);
        mDeMHighTempInput.registerListener(this);

        mNdeMHighTempInput = (SKFEditText) view.findViewById(R.id.n_de_m_high_temp);
        mNdeMHighTempInput.registerListener(this);

        TextView offlineTempText = (TextView) setFont(view.findViewById(R.id.offline_temp), FontHelper.FontStyle.LIGHT);
        offlineTempText.setText(getString(R.string.ThermalGrowthOffLineTemperatureKey, mValueFormatter.getTemperatureUnit()));

        mNdeSLowTempInput = (SKFEditText) view.findViewById(R.id.n_de_s_low_temp);
        mNdeSLowTempInput.registerListener(this);

        mDeSLowTempInput = (SKFEditText) view.findViewById(R.id.d_e_s_low_temp);
        mDeSLowTempInput.registerListener(this);

        mDeMLowTempInput = (SKFEditText) view.findViewById(R.id.d_e_m_low_temp);
        mDeMLowTempInput.registerListener(this);

        mNdeMLowTempInput = (SKFEditText) view.findViewById(R.id.n_de_m_low_temp);
        mNdeMLowTempInput.registerListener(this);

        sMaterialText = (AutoAdjustingTextView) setFont(view.findViewById(R.id.s_material), FontHelper.FontStyle.LIGHT);
        sMaterialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created a few lines below, during onViewCreated, so it exists
                // before any click can arrive.
                sMaterialPopup.show();
            }
        });
        // Shows the current selection, which is NONE unless a material was set earlier.
        sMaterialText.setText(sMaterial.getStringRes());

        sMaterialPopup = new ListPopupWindow(getActivity());
        sMaterialPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The adapter starts at the second material entry
                Materials material = Materials.values()[position + 1];

                updateSMaterial(material);

                sMaterialPopup.dismiss();
            }
        });
        sMaterialPopup.setAdapter(mMaterialAdapter);
        sMaterialPopup.setAnchorView(sMaterialText);
        // The width is measured once from the adapter content, so every entry fits without
        // truncation.
        sMaterialPopup.setContentWidth(ListPopupWindowHelper.measureContentWidth(getActivity(), mMaterialAdapter));
        sMaterialPopup.setModal(true);
        // Keeps the soft keyboard hidden while the modal list is open.
        sMaterialPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mMaterialText = (AutoAdjustingTextView) setFont(view.findViewById(R.id.m_material), FontHelper.FontStyle.LIGHT);
        mMaterialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialPopup.show();
            }
        });
        mMaterialText.setText(mMaterial.getStringRes());

        mMaterialPopup = new ListPopupWindow(getActivity());
        mMaterialPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Uses the same one-entry offset as the S popup: list position 0 maps to
                // Materials.values()[1].
                Materials material = Materials.values()[position + 1];

                updateMMaterial(material);

                mMaterialPopup.dismiss();
            }
        });
        mMaterialPopup.setAdapter(mMaterialAdapter);
        mMaterialPopup.setAnchorView(mMaterialText);
        mMaterialPopup.setContentWidth(ListPopupWindowHelper.measureContentWidth(getActivity(), mMaterialAdapter));
        mMaterialPopup.setModal(true);
        mMaterialPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mSHeightInput = (SKFEditText) view.findViewById(R.id.s_height);
        mSHeightInput.registerListener(this);

        mMHeightInput = (SKFEditText) view.findViewById(R.id.m_height);
        mMHeightInput.registerListener(this);

        mSFeetInput = (SKFEditText) view.findViewById(R.id.s_feet);
        mSFeetInput.registerListener(this);

        mSToMInput = (SKFEditText) view.findViewById(R.id.s_to_m);
        mSToMInput.registerListener(this);

        mNdeSText = (TextView) setFont(view.findViewById(R.id.n_de_s), FontHelper.FontStyle.BOLD);
        mDeSText = (TextView) setFont(view.findViewById(R.id.d_e_s), FontHelper.FontStyle.BOLD);

        TextView feetValueTitle = (TextView) setFont(view.findViewById(R.id.feet_values_title), FontHelper.FontStyle.LIGHT);
        // The title carries the formatter's offset unit, matching the units of the four result
        // values below it.
        feetValueTitle.setText(getString(R.string.ThermalGrowthAtFeetKey, mValueFormatter.getOffsetUnit()));

        mDeMText = (TextView) setFont(view.findViewById(R.id.d_e_m), FontHelper.FontStyle.BOLD);
        mNdeMText = (TextView) setFont(view.findViewById(R.id.n_de_m), FontHelper.FontStyle.BOLD);

        mCalculate = (ButtonRectangle) setFont(view.findViewById(R.id.calculate_button), FontHelper.FontStyle.BOLD);
        mCalculate.setRippleSpeed(60);
        // Starts disabled. Only valuesUpdated turns it on, once all five checks pass.
        mCalculate.setEnabled(false);
        mCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a press does nothing.
                if (mListener != null) {
                    mListener.onCalculatePressed();
                }
            }
        });

        setFont(view.findViewById(R.id.hint), FontHelper.FontStyle.LIGHT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the results and the button state whenever the card becomes visible, so values
        // set earlier are reflected.
        valuesUpdated();

        // Puts the cursor in the first running-temperature input.
        mNdeSHighTempInput.requestFocus();
    }

    @Override
    public void onValueChanged(SKFEditText editText, String tag, double value) {
        Log.v(TAG, "onValueChanged() " + tag + " " + value);

        // Dispatch is by widget identity, and the first matching branch wins. An editText that
        // matches no registered input is ignored, and the tag is only logged.
        if (mNdeSHighTempInput.equals(editText)) {
            updateNdeSHighTemp(value);
        } else if (mDeSHighTempInput.equals(editText)) {
            updateDeSHighTemp(value);
        } else if (mDeMHighTempInput.equals(editText)) {
            updateDeMHighTemp(value);
        } else if (mNdeMHighTempInput.equals(editText)) {
            updateNdeMHighTemp(value);
        } else if (mNdeSLowTempInput.equals(editText)) {
            updateNdeSLowTemp(value);
        } else if (mDeSLowTempInput.equals(editText)) {
            updateDeSLowTemp(value);
        } else if (mDeMLowTempInput.equals(editText)) {
            updateDeMLowTemp(value);
        } else if (mDeMLowTempInput.equals(editText)) {
            updateDeMLowTemp(value);
        } else if (mNdeMLowTempInput.equals(editText)) {
            updateNdeMLowTemp(value);
        } else if (mSHeightInput.equals(editText)) {
            updateSHeight(value);
        } else if (mMHeightInput.equals(editText)) {
            updateMHeight(value);
        } else if (mSFeetInput.equals(editText)) {
            updateSFeet(value);
        } else if (mSToMInput.equals(editText)) {
            updateStoM(value);
        }
    }

    /**
     * Focus changes from the inputs trigger no action.
     */
    @Override
    public void onFocusChanged(SKFEditText editText, boolean hasFocus) {

    }

    /**
     * The listener is called before valuesUpdated, so inside onNewValues the getters already
     * return the new input. The target values there are still those of the previous computation.
     */
    private void notifyChangeListenerAndValuesUpdated() {
        if (mListener != null) {
            mListener.onNewValues(CalculateThermalGrowthCard.this);
        }
        valuesUpdated();
    }

    /**
     * Stores and notifies only when the value differs. Re-entering the same number causes no
     * callback and no recomputation.
     */
    private void updateNdeSHighTemp(double value) {
        Log.d(TAG, "updateNdeSHighTemp(" + value + ")");

        if (value != mNdeSHighTemp) {
            mNdeSHighTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateDeSHighTemp(double value) {
        Log.d(TAG, "updateDeSHighTemp(" + value + ")");

        if (value != mDeSHighTemp) {
            mDeSHighTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateDeMHighTemp(double value) {
        Log.d(TAG, "updateDeMHighTemp(" + value + ")");

        if (value != mDeMHighTemp) {
            mDeMHighTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateNdeMHighTemp(double value) {
        Log.d(TAG, "updateNdeMHighTemp(" + value + ")");

        if (value != mNdeMHighTemp) {
            mNdeMHighTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateNdeSLowTemp(double value) {
        Log.d(TAG, "updateNdeSLowTemp(" + value + ")");

        if (value != NdeSLowTemp) {
            NdeSLowTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateDeSLowTemp(double value) {
        Log.d(TAG, "updateDeSLowTemp(" + value + ")");

        if (value != DeSLowTemp) {
            DeSLowTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateDeMLowTemp(double value) {
        Log.d(TAG, "updateDeMLowTemp(" + value + ")");

        if (value != DeMLowTemp) {
            DeMLowTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateNdeMLowTemp(double value) {
        Log.d(TAG, "updateNdeMLowTemp(" + value + ")");

        if (value != NdeMLowTemp) {
            NdeMLowTemp = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    /**
     * Besides storing the choice, this refreshes the label text so the view matches the field
     * before recomputing.
     */
    private void updateSMaterial(Materials material) {
        Log.d(TAG, "updateSMaterial(" + material.name() + ")");

        if (material != sMaterial) {
            sMaterial = material;
            sMaterialText.setText(material.getStringRes());
            notifyChangeListenerAndValuesUpdated();
        }
    }

    /**
     * Same flow as updateSMaterial, for the M side.
     */
    private void updateMMaterial(Materials material) {
        Log.d(TAG, "updateSMaterial(" + material.name() + ")");

        if (material != mMaterial) {
            mMaterial = material;
            mMaterialText.setText(material.getStringRes());
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateSHeight(double value) {
        Log.d(TAG, "updateSHeight(" + value + ")");

        if (value != sHeight) {
            sHeight = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    private void updateMHeight(double value) {
        Log.d(TAG, "updateMHeight(" + value + ")");

        if (value != mHeight) {
            mHeight = value;
            notifyChangeListenerAndValuesUpdated();
        }
    }

    /**
     * The parameter shadows the field, so this. is needed to compare against and assign the stored
     * value.
     */
    private void updateSFeet(double sFeet) {
        Log.d(TAG, "updateSFeet(" + sFeet + ")");

        if (sFeet != this.sFeet) {

            this.sFeet = sFeet;

            notifyChangeListenerAndValuesUpdated();
        }
    }

    /**
     * Same shadowing as updateSFeet: this.sToM is the stored distance and sToM is the incoming
     * value.
     */
    private void updateStoM(double sToM) {
        Log.d(TAG, "updateStoM(" + sToM + ")");

        if (sToM != this.sToM) {
            this.sToM = sToM;

            notifyChangeListenerAndValuesUpdated();
        }
    }

    /**
     * Temperatures only need to be entered, so zero or negative readings pass. Heights and
     * distances must also be greater than zero, which keeps the button disabled while sFeet would
     * divide by zero in updateFeetValues.
     */
    private void valuesUpdated() {
        boolean highTempOK = mNdeSHighTemp != Double.MAX_VALUE
                && mDeSHighTemp != Double.MAX_VALUE
                && mDeMHighTemp != Double.MAX_VALUE
                && mNdeMHighTemp != Double.MAX_VALUE;

        boolean lowTempOK =  NdeSLowTemp != Double.MAX_VALUE
                && DeSLowTemp != Double.MAX_VALUE
                && DeMLowTemp != Double.MAX_VALUE
                && NdeMLowTemp != Double.MAX_VALUE;

        boolean heightsOK = sHeight != Double.MAX_VALUE
                && sHeight > 0
                && mHeight != Double.MAX_VALUE
                && mHeight > 0;

        boolean distanceOK = sFeet != Double.MAX_VALUE
                && sFeet > 0
                && sToM != Double.MAX_VALUE
                && sToM > 0;

        boolean materialsOK = sMaterial != Materials.NONE
                && mMaterial != Materials.NONE;

        Log.v(TAG, "valuesUpdated() highTempOK: " + highTempOK
                + " lowTempOK: " + lowTempOK
                + " heightsOK: " + heightsOK
                + " distanceOK: " + distanceOK
                + " materialsOK: " + materialsOK);

        // The results are refreshed before the button decision and regardless of validity, so the
        // displayed numbers are computed from whatever the fields hold, sentinels included.
        updateFeetValues();

        if (highTempOK && lowTempOK && heightsOK && distanceOK && materialsOK) {
            mCalculate.setEnabled(true);
        } else {
            mCalculate.setEnabled(false);
        }
    }

    /**
     * Each point's growth is height × material factor × (running − offline temperature). For
     * example, with sHeight 0.5, a factor of 0.00001 and temperatures of 60 and 20, the growth is
     * 0.5 × 0.00001 × 40 = 0.0002.
     */
    private void updateFeetValues() {
        NdeS = sHeight * sMaterial.getFactor() * (mNdeSHighTemp - NdeSLowTemp);
        DeS = sHeight * sMaterial.getFactor() * (mDeSHighTemp - DeSLowTemp);
        NdeM = mHeight * mMaterial.getFactor() * (mNdeMHighTemp - NdeMLowTemp);
        DeM = mHeight * mMaterial.getFactor() * (mDeMHighTemp - DeMLowTemp);

        // sAngle is the slope between the NdeS and DeS growths across sFeet, and is extended along
        // the line to the M positions. For example, with DeS 0.0003, NdeS 0.0002 and sFeet 0.5,
        // sAngle is 0.0002. With sToM 0.2 and DeM 0.0001, DeMTargetValue = 0.0003 + 0.00004 −
        // 0.0001 = 0.00024. With mFeet 0.4 and NdeM 0.0002, NdeMTargetValue = 0.0003 + 0.00012 −
        // 0.0002 = 0.00022.
        double sAngle = (DeS - NdeS) / sFeet;
        DeMTargetValue = DeS + (sAngle * sToM) - DeM;
        NdeMTargetValue = DeS + (sAngle * (sToM + mFeet)) - NdeM;

        // The dump is built only when logging is enabled and lists the distances and results
        // scaled by 1000. sAngle is left unscaled.
        if (Log.isEnabled()) {
            StringBuilder builder = new StringBuilder("{")
                    .append("\n\tsToM: ").append(sToM * 1000)
                    .append(",\n\tsFeet: ").append(sFeet * 1000)
                    .append(",\n\tmFeet: ").append(mFeet * 1000)
                    .append(",\n\tNdeS: ").append(NdeS * 1000)
                    .append(",\n\tDeS: ").append(DeS * 1000)
                    .append(",\n\tNdeM: ").append(NdeM * 1000)
                    .append(",\n\tDeM: ").append(DeM * 1000)
                    .append(",\n\tsAngle: ").append(sAngle)
                    .append(",\n\tDeMTargetValue: ").append(DeMTargetValue * 1000)
                    .append(",\n\tNdeMTargetValue: ").append(NdeMTargetValue * 1000)
                    .append("\n}");

            Log.e(TAG, builder.toString());
        }

        // Only the four per-point values are shown on the card. The two targets are exposed only
        // through their getters.
        mNdeSText.setText(mValueFormatter.fromOffsetValue(NdeS, false));
        mDeSText.setText(mValueFormatter.fromOffsetValue(DeS, false));
        mDeMText.setText(mValueFormatter.fromOffsetValue(DeM, false));
        mNdeMText.setText(mValueFormatter.fromOffsetValue(NdeM, false));
    }

    /**
     * Replaces any earlier listener. Passing null stops all callbacks, since each call site checks
     * for null.
     */
    public void setListener(OnCalculateThermalGrowthCardChangedListener listener) {
        mListener = listener;
    }

    /**
     * Recomputes the results directly. It neither notifies the listener nor re-evaluates the
     * button, because mFeet is not part of any check.
     */
    public void setMFeet(double mFeet) {
        if (mFeet != this.mFeet) {
            this.mFeet = mFeet;
            updateFeetValues();
        }
    }

    /**
     * These getters return the stored value, or Double.MAX_VALUE if that input has not been
     * entered yet.
     */
    public double getNdeSHighTemp() {
        return mNdeSHighTemp;
    }

    public double getDeSHighTemp() {
        return mDeSHighTemp;
    }

    public double getDeMHighTemp() {
        return mDeMHighTemp;
    }

    public double getNdeMHighTemp() {
        return mNdeMHighTemp;
    }

    public double getNdeSLowTemp() {
        return NdeSLowTemp;
    }

    public double getDeSLowTemp() {
        return DeSLowTemp;
    }

    public double getDeMLowTemp() {
        return DeMLowTemp;
    }

    public double getNdeMLowTemp() {
        return NdeMLowTemp;
    }

    public double getSHeight() {
        return sHeight;
    }

    public double getMHeight() {
        return mHeight;
    }

    public double getSFeet() { return sFeet; }

    public double getStoM() { return sToM; }

    /**
     * Returns the value from the latest updateFeetValues run, or 0 if none has run yet.
     */
    public double getDeMTargetValue() {
        return DeMTargetValue;
    }

    public double getNdeMTargetValue() {
        return NdeMTargetValue;
    }

    /**
     * Programmatic setter. It stores the value, writes it into its input widget and recomputes,
     * without calling the listener. If setValue echoes back through onValueChanged, the update
     * method finds the value unchanged and stops. The input widget must already exist, so this
     * needs onViewCreated to have run.
     */
    public void setNdeSHighTemp(double value) {
        Log.d(TAG, "setNdeSHighTemp(" + value + ")");

        if (mNdeSHighTemp != value) {
            mNdeSHighTemp = value;

            mNdeSHighTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setDeSHighTemp(double value) {
        Log.v(TAG, "setDeSHighTemp(" + value + ")");

        if (mDeSHighTemp != value) {
            mDeSHighTemp = value;

            mDeSHighTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setDeMHighTemp(double value) {
        Log.v(TAG, "setDeMHighTemp(" + value + ")");

        if (mDeMHighTemp != value) {
            mDeMHighTemp = value;

            mDeMHighTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setNdeMHighTemp(double value) {
        Log.v(TAG, "setNdeMHighTemp(" + value + ")");

        if (mNdeMHighTemp != value) {
            mNdeMHighTemp = value;

            mNdeMHighTempInput.setValue(value);

            valuesUpdated();
        }
    }

    /**
     * Same store, push-to-widget and recompute sequence as the running-temperature setters, for
     * the offline temperatures.
     */
    public void setNdeSLowTemp(double value) {
        Log.v(TAG, "setNdeSLowTemp(" + value + ")");

        if (NdeSLowTemp != value) {
            NdeSLowTemp = value;

            mNdeSLowTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setDeSLowTemp(double value) {
        Log.v(TAG, "setDeSLowTemp(" + value + ")");

        if (DeSLowTemp != value) {
            DeSLowTemp = value;

            mDeSLowTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setDeMLowTemp(double value) {
        Log.v(TAG, "setDeMLowTemp(" + value + ")");

        if (DeMLowTemp != value) {
            DeMLowTemp = value;

            mDeMLowTempInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setNdeMLowTemp(double value) {
        Log.v(TAG, "setNdeMLowTemp(" + value + ")");

        if (NdeMLowTemp != value) {
            NdeMLowTemp = value;

            mNdeMLowTempInput.setValue(value);

            valuesUpdated();
        }
    }

    /**
     * Store, push and recompute without notifying. valuesUpdated then requires a positive value
     * for the button.
     */
    public void setSHeight(double value) {
        Log.v(TAG, "setSHeight() " + value);

        if (sHeight != value) {
            sHeight = value;

            mSHeightInput.setValue(value);

            valuesUpdated();
        }
    }

    public void setMHeight(double value) {
        Log.v(TAG, "setMHeight() " + value);

        if (mHeight != value) {
            mHeight = value;

            mMHeightInput.setValue(value);

            valuesUpdated();
        }
    }

    /**
     * The parameter shadows the field. A value of zero or less keeps distanceOK false.
     */
    public void setSFeet(double sFeet) {
        Log.v(TAG, "setSFeet() " + sFeet);

        if (this.sFeet != sFeet) {
            this.sFeet = sFeet;

            mSFeetInput.setValue(sFeet);

            valuesUpdated();
        }
    }

    public void setSToM(double sToM) {
        Log.v(TAG, "setSToM() " + sToM);

        if (this.sToM != sToM) {
            this.sToM = sToM;

            mSToMInput.setValue(sToM);

            valuesUpdated();
        }
    }

    /**
     * Mirrors updateSMaterial but skips the listener. It also refreshes the label, so the view
     * must already exist.
     */
    public void setSMaterial(Materials material) {
        if (material != sMaterial) {
            sMaterial = material;

            sMaterialText.setText(material.getStringRes());

            valuesUpdated();
        }
    }

    public Materials getSMaterial() {
        return sMaterial;
    }

    /**
     * M-side counterpart of setSMaterial, likewise without a listener callback.
     */
    public void setMMaterial(Materials material) {
        if (material != mMaterial) {
            mMaterial = material;

            mMaterialText.setText(material.getStringRes());

            valuesUpdated();
        }
    }

    public Materials getMMaterial() {
        return mMaterial;
    }

    /**
     * An inner class, so getString and setFont resolve against the enclosing fragment. It holds
     * every Materials entry except the first, in declaration order.
     */
    private class MaterialAdapter extends ArrayAdapter<Materials> {

        private MaterialAdapter(Context context, Materials[] materials) {
            super(context, android.R.layout.simple_list_item_1, materials);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or reuses the simple_list_item_1 row. Its default text is
            // then replaced below.
            View view = super.getView(position, convertView, parent);

            // If resolving the label throws a NullPointerException, the row shows this empty text
            // and the message is logged.
            String text = "";

            try {
                // Shows the localized material name from its string resource instead of the enum's
                // toString.
                text = getString(getItem(position).getStringRes());
            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            }

            // Each row gets the light font, matching the material labels the popups are anchored
            // to.
            TextView textView = (TextView) setFont(view.findViewById(android.R.id.text1), FontHelper.FontStyle.LIGHT);
            textView.setText(text);

            return view;
        }
    }

}
