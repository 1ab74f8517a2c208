/*
 * Shows the difference between the roll angles of the S and M units as text and on a
 * RotationAngleDifferenceView, with a warning icon when it exceeds a threshold. setRollS and
 * setRollM take radians, keep a degree copy of each, and call updateTextDifference, which
 * recomputes the difference from both stored angles. setSensorState stores the state and triggers
 * the same redraw. All setters touch views bound in onViewCreated, so they must run after it.
 */
package com.soltador.common.view.statusviews;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.service.SensorState;
import com.soltador.common.view.RotationAngleDifferenceView;
import com.soltador.common.view.RotationAngleDifferenceView.Direction;
import com.soltador.utilities.ValueFormatter;

@SuppressLint("InflateParams")
public class AngleDifferenceRow extends FontHandlingFragment {

    public static final String TAG = "AngleDifferenceRow";

    private OnAngleDifferenceRowChangedListener mOnAngleDifferenceRowChangedListener;

    private ValueFormatter mValueFormatter;
    private TextView mDiffTextView;
    private RotationAngleDifferenceView mRotationDifferenceMeter;
    
    public void setListener(OnAngleDifferenceRowChangedListener listener) {
        mOnAngleDifferenceRowChangedListener = listener;
    }
    
    public static AngleDifferenceRow newInstance() {
        Bundle args = new Bundle();
        
        AngleDifferenceRow fragment = new AngleDifferenceRow();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mValueFormatter = ValueFormatter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.angle_difference_row, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnAngleDifferenceRowChangedListener != null) {
                    mOnAngleDifferenceRowChangedListener.onRowClicked(AngleDifferenceRow.this);
                }
            }
        });
        
        View title = view.findViewById(R.id.title);
        setFont(title, FontHelper.FontStyle.BOLD); 
        
        mDiffTextView = (TextView) view.findViewById(R.id.angle_difference);
        
        setFont(mDiffTextView, FontHelper.FontStyle.LIGHT);
        
        mRotationDifferenceMeter = (RotationAngleDifferenceView) view.findViewById(R.id.angle_difference_meter);
        
        
    }
    
    private void updateTextDifference() {        
        // Worked example: S at 10 degrees and M at 350 gives diff 340, which is above 180, so 360
        // is subtracted and displayAngle becomes -20.
        float diff = Math.abs(mDisplayAngleS - mDisplayAngleM);
        float correctAngle = diff > 180 ? -360 : diff < -180 ? 360 : 0;
        float displayAngle = diff + correctAngle;

        // Direction comes only from which degree angle is larger. In the example S is smaller, so
        // it is LEFT, and the text shows 20 because the absolute value is formatted.
        Direction direction = mDisplayAngleS > mDisplayAngleM ? Direction.RIGHT : Direction.LEFT ;
        
        mDiffTextView.setText(mValueFormatter.fromRollValue(Math.abs(displayAngle), true));
        mRotationDifferenceMeter.setAngularDifference(displayAngle, direction);
        
        // The threshold is compared in degrees, so the example's 20 shows the warning icon at the
        // right of the text, while values up to 2 clear it.
        if (Math.abs(displayAngle) > ROTATION_DIFF_TRESHOLD) {
            Drawable warningIcon = getActivity().getResources().getDrawable(R.drawable.warningsign_mini);
            mDiffTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, warningIcon, null);
        } else {
            mDiffTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
    
    public void setSensorState(SensorState state) {
        // updateTextDifference does not read the stored state; a changed state only forces a
        // redraw with the current angles.
        if (state != mSensorState) {
            mSensorState = state;
            
            updateTextDifference();
        }
    }
    
    public void setRollS(float angle) {        
        // Fields start at 0, so a first call with angle 0 skips the redraw.
        if (angle != mRollS) {
            mRollS = angle;
            
            mDisplayAngleS = (float) Math.toDegrees(angle);             
            
            updateTextDifference();
        }
    }
    
    public void setRollM(float angle) {
        if (angle != mRollM) {
            mRollM = angle;
            
            mDisplayAngleM = (float) Math.toDegrees(angle);            
            
            updateTextDifference();
        }
    }
    
    /**
     * Degrees; differences strictly above this get the warning icon.
     */
    private static final float ROTATION_DIFF_TRESHOLD = 2;
    
    private SensorState mSensorState;
    
    private float mRollM;
    private float mRollS;
    
    private float mDisplayAngleM;
    private float mDisplayAngleS;
    
    public static interface OnAngleDifferenceRowChangedListener {

        public void onRowClicked(AngleDifferenceRow row);
    }
}
