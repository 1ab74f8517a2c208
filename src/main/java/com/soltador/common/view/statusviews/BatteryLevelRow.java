/*
 * Fragment row showing the battery level and charging state of the S and M units, each in its own
 * text view. setUnitS and setUnitM copy the level and charging flag from a unit into fields, or
 * store the -1 sentinel when the unit should count as not connected, and then redraw that side.
 * setSensorState stores the service's sensor state, which those setters consult, and redraws both
 * sides from the fields already held without reading the units again. Views are bound in
 * onViewCreated, so every setter must be called after it.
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
import com.soltador.common.measuringunit.BleMeasuringUnit;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.SensorState;

/**
 * Shows battery level of the independent sensors (M and S).
 *
 */
@SuppressLint("InflateParams")
public class BatteryLevelRow extends FontHandlingFragment {
    
    public static final String TAG = "BatteryLevelRow";
    /**
     * Optional click receiver; the row's click handler checks it for null.
     */
    private OnBatteryLevelRowChangedListener mOnBatteryLevelRowChangedListener;
    private TextView mBatteryViewS;
	private TextView mBatteryViewM;
    
    public void setListener(OnBatteryLevelRowChangedListener listener) {
        mOnBatteryLevelRowChangedListener = listener;
    }
    
    public static BatteryLevelRow newInstance() {
        Bundle args = new Bundle();
        
        BatteryLevelRow fragment = new BatteryLevelRow();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.battery_level_row, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnBatteryLevelRowChangedListener != null) {
                    mOnBatteryLevelRowChangedListener.onRowClicked(BatteryLevelRow.this);
                }
            }
        });
                
        View title = view.findViewById(R.id.title);
        setFont(title, FontHelper.FontStyle.BOLD); 
        
        mBatteryViewS = (TextView) view.findViewById(R.id.battery_level_unit_s);           
        setFont(mBatteryViewS, FontHelper.FontStyle.LIGHT);
        
        mBatteryViewM = (TextView) view.findViewById(R.id.battery_level_unit_m);           
        setFont(mBatteryViewM, FontHelper.FontStyle.LIGHT);
    }
    
    private void updateS() {
    	// -1 marks an unknown level and shows the not-set text; the return comes before the
    	// compound drawables are touched, so any icon already shown stays.
    	if (mBatteryLevelS == -1) {
    		mBatteryViewS.setText(getString(R.string.KeyNotSet));
    		return;
    	}
        // The level is passed as a string argument to the BatteryLevelKey format resource.
        mBatteryViewS.setText(getString(R.string.BatteryLevelKey, Integer.toString(mBatteryLevelS)));
        
        // Charging puts the charging icon at the right end of the text; otherwise all compound
        // drawables are cleared.
        if (mChargingS) {
            Drawable chargingIcon = getActivity().getResources().getDrawable(R.drawable.ic_charging);
            mBatteryViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, chargingIcon, null);
        } else {
        	mBatteryViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void updateM() {    	
    	if (mBatteryLevelM == -1) {
    		mBatteryViewM.setText(getString(R.string.KeyNotSet));
    		return;
    	}
        mBatteryViewM.setText(getString(R.string.BatteryLevelKey, Integer.toString(mBatteryLevelM)));
        
        if (mChargingM) {
            Drawable chargingIcon = getActivity().getResources().getDrawable(R.drawable.ic_charging);
            mBatteryViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, chargingIcon, null);
        } else {
        	mBatteryViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
    
    public void setSensorState(SensorState state) {
        // Only a changed state redraws. The level fields are not recomputed here, so callers pass
        // the units again to re-evaluate them under the new state.
        if (state != mSensorState) {
            mSensorState = state;
            
            updateS();
            updateM();
        }
    }
    
    public void setUnitS(MeasuringUnit unitS) {
    	// Demo units are judged only by the stored sensor state. Their readings are used only in
    	// CONNECTED, and every listed non-connected state stores -1 and not charging. States not
    	// listed leave the fields as they were.
    	if (unitS instanceof Demo) {
    		switch (mSensorState) {
    		case IDLE: {
                    mBatteryLevelS = -1;
                    mChargingS = false;
                    break;
                }
                case SCANNING:
                case CONNECTING: {
                	mBatteryLevelS = -1;
                    mChargingS = false;
                    break;
                    } 
                case CONNECTED: {
                    mBatteryLevelS = unitS.getBatteryLevel();
                    mChargingS = unitS.isCharging();
                    break;
                }
                case DISCONNECTING: {
                	 mBatteryLevelS = -1;
                     mChargingS = false;
                     break;
                }
                default:
                    break;
            }
    	} else if (unitS != null) {
            // Any other non-null unit is cast to BleMeasuringUnit, so it must be one. Its readings
            // are taken when either the service state or the unit's own BLE state is CONNECTED;
            // connecting and every other state store -1.
            if (mSensorState == SensorState.CONNECTED 
            	|| ((BleMeasuringUnit)unitS).getState() == BleMeasuringUnit.State.CONNECTED) {
	            mBatteryLevelS = unitS.getBatteryLevel();              
	            mChargingS = unitS.isCharging();
            } else if (((BleMeasuringUnit)unitS).getState() == BleMeasuringUnit.State.CONNECTING) {
                mBatteryLevelS = -1;
                mChargingS = false;
            } else {
            	mBatteryLevelS = -1;
                mChargingS = false;
            }                   
        }
        // Runs even for a null unit, which leaves the fields unchanged and only redraws them.
        updateS();
    }
    
    /**
     * Mirror of setUnitS for the M side, writing the M fields and redrawing through updateM.
     */
    public void setUnitM(MeasuringUnit unitM) {
    	if (unitM instanceof Demo) {
    		switch (mSensorState) {
	    		case IDLE: {
	                mBatteryLevelM = -1;
	                mChargingM = false;
	                break;
	                }
	                case SCANNING:
	                case CONNECTING: {
	                	mBatteryLevelM = -1;
	                    mChargingM = false;
	                    break;
	                    } 
	                case CONNECTED: {
	                    mBatteryLevelM = unitM.getBatteryLevel();
	                    mChargingM = unitM.isCharging();
	                    break;
	                }
	                case DISCONNECTING: {
	                	 mBatteryLevelM = -1;
	                     mChargingM = false;
	                     break;
	                }
	                default:
	                    break;
    		}
    	} else if (unitM != null) {
            if (mSensorState == SensorState.CONNECTED 
            	|| ((BleMeasuringUnit)unitM).getState() == BleMeasuringUnit.State.CONNECTED) {
	            mBatteryLevelM = unitM.getBatteryLevel();              
	            mChargingM = unitM.isCharging();
            } else if (((BleMeasuringUnit)unitM).getState() == BleMeasuringUnit.State.CONNECTING) {
                mBatteryLevelM = -1;
                mChargingM = false;
            } else {
            	mBatteryLevelM = -1;
                mChargingM = false;
            }                   
        }
        updateM();
    }
              
    private SensorState mSensorState;
    
    /**
     * Battery level as read from the unit, or -1 when not known; it holds 0 until a setter assigns
     * it.
     */
    private int mBatteryLevelS;
    private boolean mChargingS;
    private int mBatteryLevelM;
    private boolean mChargingM;
        
    public static interface OnBatteryLevelRowChangedListener {

        public void onRowClicked(BatteryLevelRow row);
    }
}
