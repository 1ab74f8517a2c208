/*
 * Displays the roll of the S and M units in degrees and forwards taps on the row to a listener.
 * onViewCreated finds the two text views and sets their fonts. setRollS and setRollM store a new
 * roll and redraw only their own side, while setSensorState redraws both. Because the update
 * methods write to the views, the setters need onViewCreated to have run first.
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
import com.soltador.common.service.SensorState;
import com.soltador.utilities.ValueFormatter;

public class RotationAngleRow extends FontHandlingFragment {
    public static final String TAG = "RotationAngleRow";

    private SensorState mSensorState;

    /**
     * Rolls are kept in radians. They start at 0, so setting 0 before any other value draws
     * nothing.
     */
    private float mRollS;
    private float mRollM;
    private ValueFormatter mValueFormatter;

    private TextView mRotationViewS;
    private TextView mRotationViewM;

    private OnRotationAngleRowChangedListener mOnRotationAngleRowChangedListener;

    public void setListener(OnRotationAngleRowChangedListener onRotationAngleRowChangedListener) {
        mOnRotationAngleRowChangedListener = onRotationAngleRowChangedListener;
    }

    public interface OnRotationAngleRowChangedListener {
        void onRowClicked(RotationAngleRow row);
    }


    public static RotationAngleRow newInstance() {
        Bundle args = new Bundle();
        RotationAngleRow fragment = new RotationAngleRow();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it exists before onViewCreated and the setters use it.
        mValueFormatter = ValueFormatter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rotation_angle_row, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRotationAngleRowChangedListener != null) {
                    mOnRotationAngleRowChangedListener.onRowClicked(RotationAngleRow.this);
                }
            }
        });

        // The title only gets a bold font; its text isn't set here.
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);
        mRotationViewS = (TextView) setFont(view.findViewById(R.id.rotation_unit_s), FontHelper.FontStyle.LIGHT);
        mRotationViewM = (TextView) setFont(view.findViewById(R.id.rotation_unit_m), FontHelper.FontStyle.LIGHT);
    }

    private void updateS() {
        // Radians are converted to degrees before formatting, e.g. 0.5 rad becomes about 28.65
        // degrees.
        float degrees = (float) Math.toDegrees(mRollS);
        mRotationViewS.setText(mValueFormatter.fromRollValue(degrees, true));
    }

    private void updateM() {
        float degrees = (float) Math.toDegrees(mRollM);
        mRotationViewM.setText(mValueFormatter.fromRollValue(degrees, true));
    }

    public void setSensorState(SensorState sensorState) {
        // Compared by reference. The state is stored but only used to trigger a redraw of both
        // cached rolls.
        if (sensorState != mSensorState) {
            mSensorState = sensorState;

            updateS();
            updateM();
        }
    }

    public void setRollS(float rollS) {
        // Equal floats skip the redraw. NaN is never equal to itself, so it always redraws.
        if (rollS != mRollS) {
            mRollS = rollS;
            updateS();
        }
    }

    public void setRollM(float rollM) {
        if (rollM != mRollM) {
            mRollM = rollM;
            updateM();
        }
    }
}
