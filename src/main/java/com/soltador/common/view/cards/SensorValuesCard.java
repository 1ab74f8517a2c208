/*
 * Shows a single switch row that turns the display of sensor values on or off. The state lives in
 * mSensorValues. A tap on the row flips it through toggleSensorValues, which recolours the label,
 * moves the switch and tells the listener. showSensorValues lets the host push a state in without
 * any callback. Both methods use the views found in onViewCreated, so the view must exist first.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;

public class SensorValuesCard extends FontHandlingFragment {
    public static final String TAG = "SensorValuesCard";

    private Switch mSensorValuesSwitch;
    private TextView mSensorValuesText;
    /**
     * Starts false, which matches an unchecked switch and a black label. Only toggleSensorValues
     * and showSensorValues change it.
     */
    private boolean mSensorValues;

    private OnSensorValuesCardCardChangedListener mOnSensorValuesCardCardChangedListener;

    public interface OnSensorValuesCardCardChangedListener {
        void onChangedShowSensorValues(boolean show);

        void onCardClicked(SensorValuesCard card);
    }

    public void setListener(OnSensorValuesCardCardChangedListener listener) {
        mOnSensorValuesCardCardChangedListener = listener;
    }

    public static SensorValuesCard newInstance() {
        Bundle args = new Bundle();
        SensorValuesCard fragment = new SensorValuesCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sensor_values_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mSensorValuesText = (TextView) view.findViewById(R.id.sensor_values_text);
        mSensorValuesText = (TextView) setFont(mSensorValuesText, FontHelper.FontStyle.BOLD);
        mSensorValuesSwitch = (Switch) view.findViewById(R.id.sensor_values_switch);
        // The tap is taken on the whole row, and the switch is then set from code, so the switch
        // and the flag stay in step.
        view.findViewById(R.id.sensor_values_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSensorValues();
            }
        });

    }

    /**
     * Flips the flag, paints the label blue when on and black when off, and sets the switch to
     * match. The listener is told the new value last, after the views already show it.
     */
    private void toggleSensorValues() {
        mSensorValues = !mSensorValues;

        if (mSensorValues) {
            mSensorValuesText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
        } else {
            mSensorValuesText.setTextColor(getResources().getColor(R.color.black));
        }
        mSensorValuesSwitch.setChecked(mSensorValues);

        if (mOnSensorValuesCardCardChangedListener != null) {
            mOnSensorValuesCardCardChangedListener.onChangedShowSensorValues(mSensorValues);
        }
    }

    /**
     * Does nothing when the value already matches, and never calls the listener, so a host setting
     * the state here does not get its own change echoed back. Example: with the card off,
     * showSensorValues(true) turns the label blue and checks the switch, and a second call with
     * true changes nothing.
     */
    public void showSensorValues(boolean sensorValues) {
        if (sensorValues != mSensorValues) {
            mSensorValues = sensorValues;
            if (mSensorValues) {
                mSensorValuesText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else {
                mSensorValuesText.setTextColor(getResources().getColor(R.color.black));
            }
            mSensorValuesSwitch.setChecked(mSensorValues);
        }
    }
}
