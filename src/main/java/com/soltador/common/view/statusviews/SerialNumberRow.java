/*
 * Shows the serial numbers of the S and M measuring units, or the KeyNotSet text while a unit
 * isn't connected, and forwards taps on the row to a listener. setSerialUnitS and setSerialUnitM
 * pick the text from the unit and the last sensor state, cache it and write it to the view.
 * setSensorState only rewrites the cached text, so a state change doesn't recompute serials and
 * callers need to pass the units again afterwards. setSensorState must also come before a Demo
 * unit is passed.
 */
package com.soltador.common.view.statusviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;

public class SerialNumberRow extends FontHandlingFragment {
    public static final String TAG = "SerialNumberRow";

    private SensorState mSensorState;

    /**
     * Cached display text for each side; it stays null until a unit has been set.
     */
    private String mSerialS;
    private String mSerialM;

    private TextView mSerialViewS;
    private TextView mSerialViewM;

    private OnSerialNumberRowChangedListener mOnSerialNumberRowChangedListener;

    public void setListener(OnSerialNumberRowChangedListener onSerialNumberRowChangedListener) {
        mOnSerialNumberRowChangedListener = onSerialNumberRowChangedListener;
    }

    public interface OnSerialNumberRowChangedListener {
        void onRowClicked(SerialNumberRow thisRow);
    }

    public static SerialNumberRow newInstance() {
        Bundle args = new Bundle();
        SerialNumberRow fragment = new SerialNumberRow();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.serial_number_row, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSerialNumberRowChangedListener != null) {
                    mOnSerialNumberRowChangedListener.onRowClicked(SerialNumberRow.this);
                }
            }
        });

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mSerialViewS = (TextView) setFont(view.findViewById(R.id.serial_s), FontHelper.FontStyle.LIGHT);
        mSerialViewM = (TextView) setFont(view.findViewById(R.id.serial_m), FontHelper.FontStyle.LIGHT);
    }

    private void updateS() {
        mSerialViewS.setText(mSerialS);
    }

    private void updateM() {
        mSerialViewM.setText(mSerialM);
    }

    public void setSensorState(SensorState sensorState) {
        // Compared by reference. The new state only affects the text on the next setSerialUnitS or
        // setSerialUnitM call.
        if (sensorState != mSensorState) {
            mSensorState = sensorState;

            updateS();
            updateM();
        }
    }

    public void setSerialUnitS(MeasuringUnit serialUnit) {
        // For a Demo unit only the row's own state counts. The serial shows when the state is
        // CONNECTED, and IDLE, DISCONNECTING, SCANNING and CONNECTING all show KeyNotSet.
        // Switching on a null mSensorState throws, so setSensorState must have been called first.
        if (serialUnit instanceof Demo) {
            switch (mSensorState) {
                case IDLE:
                case DISCONNECTING:
                    mSerialS = getString(R.string.KeyNotSet);
                    break;
                case CONNECTED:
                    mSerialS = serialUnit.getSerialNo();
                    break;
                case SCANNING:
                case CONNECTING:
                    mSerialS = getString(R.string.KeyNotSet);
                    break;
            }
        } else if (serialUnit != null) {
            // Any other non-null unit is cast to BleMeasuringUnit, so it must be one. The serial
            // shows when either the row state or the unit's own state is CONNECTED; both remaining
            // branches show KeyNotSet.
            BleMeasuringUnit unit = (BleMeasuringUnit) serialUnit;
            if (mSensorState == SensorState.CONNECTED || unit.getState() == BleMeasuringUnit.State.CONNECTED) {
                mSerialS = unit.getSerialNo();
            } else if (unit.getState() == BleMeasuringUnit.State.CONNECTING) {
                mSerialS = getString(R.string.KeyNotSet);
            } else {
                mSerialS = getString(R.string.KeyNotSet);
            }
        }
        // Runs even for a null unit, writing the previously cached serial again unchanged.
        updateS();
    }

    public void setSerialUnitM(MeasuringUnit serialUnit) {
        // Same rules as setSerialUnitS, applied to the M side and its cached text.
        if (serialUnit instanceof Demo) {
            switch (mSensorState) {
                case IDLE:
                case DISCONNECTING:
                    mSerialM = getString(R.string.KeyNotSet);
                    break;
                case CONNECTED:
                    mSerialM = serialUnit.getSerialNo();
                    break;
                case SCANNING:
                case CONNECTING:
                    mSerialM = getString(R.string.KeyNotSet);
                    break;
            }
        }
        else if (serialUnit != null) {
            BleMeasuringUnit unit = (BleMeasuringUnit) serialUnit;
            if (mSensorState == SensorState.CONNECTED || unit.getState() == BleMeasuringUnit.State.CONNECTED) {
                mSerialM = unit.getSerialNo();
            }
            else if (unit.getState() == BleMeasuringUnit.State.CONNECTING) {
                mSerialM = getString(R.string.KeyNotSet);
            }
            else {
                mSerialM = getString(R.string.KeyNotSet);
            }
        }
        updateM();
    }
}
