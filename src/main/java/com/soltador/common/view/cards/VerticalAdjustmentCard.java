/*
 * Shows a card with two selectable rows, shims and chocks, for choosing a vertical adjustment
 * method. Tapping a row first highlights it through setAdjustmentMethod. It then writes the choice
 * to the default shared preferences as the boolean selected_adjustment_chocks, and finally tells
 * the registered listener. setAdjustmentMethod can also be called directly to restore a choice;
 * that path only updates the checkboxes and text colours and neither writes the preference nor
 * notifies the listener. Views are bound in onViewCreated, so any call to setAdjustmentMethod must
 * come after it.
 */
package com.soltador.common.view.cards;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;

@SuppressLint("InflateParams")
public class VerticalAdjustmentCard extends FontHandlingFragment {

	public static final String TAG = "VerticalAdjustmentCard";

    /**
     * Optional receiver of selection changes; it may stay null, and both row handlers check for
     * that before calling it.
     */
    private OnVerticalAdjustmentCardChangedListener mOnVerticalAdjustmentCardChangedListener;

    private TextView mShimsText;
    private CheckBox mShimsCheckbox;
    
    private TextView mChocksText;
	private CheckBox mChocksCheckbox;
    
    public void setListener(OnVerticalAdjustmentCardChangedListener listener) {
        mOnVerticalAdjustmentCardChangedListener = listener;
    }
    
    /**
     * Last method applied to the views; it starts as null, so the first call with either SHIMS or
     * CHOCKS repaints.
     */
    private AdjustmentMethod currentMethod;
    
    public static VerticalAdjustmentCard newInstance() {
        Bundle args = new Bundle();
        
        VerticalAdjustmentCard fragment = new VerticalAdjustmentCard();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.vertical_adjustment_card, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
                
        View title = view.findViewById(R.id.title);
        setFont(title, FontHelper.FontStyle.BOLD); 
        
        mShimsText = (TextView) view.findViewById(R.id.shims_text);
        // Keeps the view that setFont returns, cast back to a TextView, since later colour changes
        // go through this field.
        mShimsText = (TextView) setFont(mShimsText, FontHelper.FontStyle.BOLD);
        mShimsCheckbox = (CheckBox)view.findViewById(R.id.shims_check);

        View shimsRow = view.findViewById(R.id.shims_row);
        shimsRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	setAdjustmentMethod(AdjustmentMethod.SHIMS);
            	
            	// Stores false for shims; commit writes synchronously, so the value is saved
            	// before the listener below runs.
            	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("selected_adjustment_chocks", false).commit();
            	
            	if (mOnVerticalAdjustmentCardChangedListener != null) {
            		mOnVerticalAdjustmentCardChangedListener.onAdjustmentMethodChanged(AdjustmentMethod.SHIMS);
            	}
            }
        });
        
        mChocksText = (TextView) view.findViewById(R.id.chocks_text);
        mChocksText = (TextView) setFont(mChocksText, FontHelper.FontStyle.BOLD);
        mChocksCheckbox = (CheckBox)view.findViewById(R.id.chocks_check);
        
        View chocksRow = view.findViewById(R.id.chocks_row);
        chocksRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Same order as the shims row: update the views, persist true, then notify.
            	setAdjustmentMethod(AdjustmentMethod.CHOCKS);
            	
            	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("selected_adjustment_chocks", true).commit();
            	
            	if (mOnVerticalAdjustmentCardChangedListener != null) {
            		mOnVerticalAdjustmentCardChangedListener.onAdjustmentMethodChanged(AdjustmentMethod.CHOCKS);
            	}
            }
        });
    }
    
    
    
    public void setAdjustmentMethod(AdjustmentMethod method) {
    	// Re-applying the current method does nothing, so repeated taps on the same row do not
    	// repaint.
    	if(method != currentMethod) {
	    	boolean usesChocks = method == AdjustmentMethod.CHOCKS;
	    	Log.d("LOG_ADJUSTMENT", "USES CHOCKS =" + usesChocks);
	    	mChocksCheckbox.setChecked(usesChocks);
	    	// The two checkboxes stay mutually exclusive, with exactly one checked after any
	    	// change. A null method counts as not chocks, so it checks shims, matches neither
	    	// colour branch and leaves currentMethod null.
	    	mShimsCheckbox.setChecked(!usesChocks);
	    	if(method == AdjustmentMethod.SHIMS) {
		    	mShimsText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));	    	
		    	mChocksText.setTextColor(getResources().getColor(R.color.black));	    	
	    	} else if(method == AdjustmentMethod.CHOCKS) {
	    		mShimsText.setTextColor(getResources().getColor(R.color.black));	    	
		    	mChocksText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));	    		    		
	    	}
	    	currentMethod = method;
    	}
    }
    
    public static interface OnVerticalAdjustmentCardChangedListener {

        public void onCardClicked(VerticalAdjustmentCard card);
        
        public void onAdjustmentMethodChanged(AdjustmentMethod adjustmentMethod);
    }
        
    public static enum AdjustmentMethod {
    	SHIMS, CHOCKS
    }
}
