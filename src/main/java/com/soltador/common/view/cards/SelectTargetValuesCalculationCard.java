/*
 * Builds a card fragment that offers three ways to get target values: thermal growth, values from
 * the machine feet, and a hot alignment check. onCreateView inflates the layout, and onViewCreated
 * wires it up. Each of the three rows is found by its own id, and its inner text and chevron are
 * then looked up by inner ids the rows share. Each row gets its label, font and click handler.
 * Every tap is forwarded to the listener set through setListener. The card keeps no selection
 * state of its own, so the host decides what each choice does.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class SelectTargetValuesCalculationCard extends FontHandlingFragment {
    public static final String TAG = "SelectTargetValuesCalculationCard";
    /**
     * Null until setListener is called. Each click handler checks it, so taps made before then are
     * ignored.
     */
    private OnSelectTargetValuesCalculationCardChangedListener mOnSelectTargetValuesCalculationCardChangedListener;

    /**
     * Callbacks the host implements: one for a tap on the card outside the rows, and one for each
     * of the three rows.
     */
    public interface OnSelectTargetValuesCalculationCardChangedListener {
        void onCardClicked(SelectTargetValuesCalculationCard card);

        void onThermalGrowthSelected();
        void onFootValuesSelected();

        void onHotAndColdSelected();
    }

    public void setListener(OnSelectTargetValuesCalculationCardChangedListener listener) {
        mOnSelectTargetValuesCalculationCardChangedListener = listener;
    }

    /**
     * The arguments are an empty Bundle, and the fragment reads none of them.
     */
    public static SelectTargetValuesCalculationCard newInstance() {
        Bundle args = new Bundle();
        SelectTargetValuesCalculationCard fragment = new SelectTargetValuesCalculationCard();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_target_values_calculation_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatTextView) view.findViewById(R.id.next_button_selection)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_chevron_right_lightgrey_24px),null);
        // Root-level click handler. A tap on one of the rows is handled by that row's own
        // listener, so under the platform's touch dispatch it does not reach this handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectTargetValuesCalculationCardChangedListener != null) {
                    mOnSelectTargetValuesCalculationCardChangedListener.onCardClicked(SelectTargetValuesCalculationCard.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

        // setFont returns the view it styled, which is cast here so the label can be set. The
        // inner id text is resolved under the row, so it picks that row's label rather than
        // another row's.
        TextView thermalGrowthText = (TextView) setFont(view.findViewById(R.id.selected_thermal_growth).findViewById(R.id.text), FontHelper.FontStyle.MEDIUM);
        thermalGrowthText.setText(R.string.ThermalGrowthKey);
        view.findViewById(R.id.selected_thermal_growth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSelectTargetValuesCalculationCardChangedListener != null) {
                    mOnSelectTargetValuesCalculationCardChangedListener.onThermalGrowthSelected();
                }
            }
        });
        ((AppCompatTextView) view.findViewById(R.id.selected_feet_values).findViewById(R.id.next_button_selection)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_chevron_right_lightgrey_24px),null);

        TextView feetValuesText = (TextView) setFont(view.findViewById(R.id.selected_feet_values).findViewById(R.id.text), FontHelper.FontStyle.MEDIUM);
        feetValuesText.setText(R.string.TargetValuesFromFeetKey);
        // Feet row: a tap is reported as onFootValuesSelected, and the row is labelled with
        // TargetValuesFromFeetKey.
        view.findViewById(R.id.selected_feet_values).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSelectTargetValuesCalculationCardChangedListener != null) {
                    mOnSelectTargetValuesCalculationCardChangedListener.onFootValuesSelected();
                }
            }
        });

        ((AppCompatTextView) view.findViewById(R.id.selected_hot_to_cold).findViewById(R.id.next_button_selection)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_chevron_right_lightgrey_24px),null);
        TextView hotAndColdText = (TextView) setFont(view.findViewById(R.id.selected_hot_to_cold).findViewById(R.id.text), FontHelper.FontStyle.MEDIUM);
        hotAndColdText.setText(R.string.HotAlignmentCheckKey);
        // Hot-to-cold row: labelled with HotAlignmentCheckKey, and a tap is reported as
        // onHotAndColdSelected.
        view.findViewById(R.id.selected_hot_to_cold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSelectTargetValuesCalculationCardChangedListener != null) {
                    mOnSelectTargetValuesCalculationCardChangedListener.onHotAndColdSelected();
                }
            }
        });
    }
}
