/*
 * Fragment row showing yes or no for whether each of the S and M units is connected, with a stop
 * icon beside a no. setConnectionS and setConnectionM decide each flag from the unit and the
 * stored sensor state, then redraw that side. setSensorState stores the state and redraws both
 * sides from the flags already held. Both flags start false, so each side reads no until a setter
 * marks it connected. Views are bound in onViewCreated, so every setter must run after it.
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

@SuppressLint("InflateParams")
public class ConnectionRow extends FontHandlingFragment {
    
    public static final String TAG = "ConnectionRow";
    private TextView mConnectedViewS;
    private TextView mConnectedViewM;
    
    /**
     * Optional click receiver; the row's click handler checks it for null.
     */
    private OnConnectionRowChangedListener mOnConnectionRowChangedListener;
    
    public void setListener(OnConnectionRowChangedListener listener) {
        mOnConnectionRowChangedListener = listener;
    }
    
    public static ConnectionRow newInstance() {
        Bundle args = new Bundle();
        
        ConnectionRow fragment = new ConnectionRow();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.connection_row, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnConnectionRowChangedListener != null) {
                    mOnConnectionRowChangedListener.onRowClicked(ConnectionRow.this);
                }
            }
        });
                
        View title = view.findViewById(R.id.title);
        setFont(title, FontHelper.FontStyle.BOLD); 
        
        mConnectedViewS = (TextView) view.findViewById(R.id.connected_unit_s);           
        setFont(mConnectedViewS, FontHelper.FontStyle.LIGHT);
        
        mConnectedViewM = (TextView) view.findViewById(R.id.connected_unit_m);           
        setFont(mConnectedViewM, FontHelper.FontStyle.LIGHT);
    }
    
    private void updateS() {
    	// Text and icon always agree: yes with no icon, or no with the stop icon at the right end.
    	mConnectedViewS.setText(getString(mConnectedS ? R.string.YesKey : R.string.NoKey));
    	if (!mConnectedS) {
            Drawable warningIcon = getActivity().getResources().getDrawable(R.drawable.stopsign_mini);
            mConnectedViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, warningIcon, null);
        } else {
        	mConnectedViewS.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void updateM() {    	
    	mConnectedViewM.setText(getString(mConnectedM ? R.string.YesKey : R.string.NoKey));
    	if (!mConnectedM) {
            Drawable warningIcon = getActivity().getResources().getDrawable(R.drawable.stopsign_mini);
            mConnectedViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, warningIcon, null);
        } else {
        	mConnectedViewM.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);        	
        }
    }
    
    public void setSensorState(SensorState state) {
        // Changing the state does not re-evaluate the flags; the units must be passed again for
        // that.
        if (state != mSensorState) {
            mSensorState = state;
            updateS();
            updateM();
        }
    }
    
    public void setConnectionS(MeasuringUnit unitS) {
    	// A Demo unit counts as connected only while the stored sensor state is CONNECTED; states
    	// not listed in the switch leave the flag as it was.
    	if (unitS instanceof Demo) {
    		switch (mSensorState) {
	    		case IDLE: {
	                mConnectedS = false;
	                break;
	                }
	                case SCANNING:
	                case CONNECTING: {
	                	mConnectedS = false;
	                    break;
	                    } 
	                case CONNECTED: {
	                    mConnectedS = true;
	                    break;
	                }
	                case DISCONNECTING: {
	                	 mConnectedS = false;
	                     break;
	                }
	                default:
	                    break;
    		}
    	} else if (unitS != null) {
            // A non-null, non-Demo unit is cast to BleMeasuringUnit, so it must be one. It counts
            // as connected if either the service state or its own BLE state is CONNECTED; a
            // connecting or any other state gives false.
            if (mSensorState == SensorState.CONNECTED 
            	|| ((BleMeasuringUnit)unitS).getState() == BleMeasuringUnit.State.CONNECTED) {
	            mConnectedS = true;              
            } else if (((BleMeasuringUnit)unitS).getState() == BleMeasuringUnit.State.CONNECTING) {
                mConnectedS = false;
            } else {
            	mConnectedS = false;
            }                   
        }
        // Also runs for a null unit, which keeps the flag and only redraws.
        updateS();
    }
    
    /**
     * Same rules as setConnectionS, applied to the M flag and redrawn through updateM.
     */
    public void setConnectionM(MeasuringUnit unitM) {
    	if (unitM instanceof Demo) {
    		switch (mSensorState) {
	    		case IDLE: {
	                mConnectedM = false;
	                break;
	                }
	                case SCANNING:
	                case CONNECTING: {
	                	mConnectedM = false;
	                    break;
	                    } 
	                case CONNECTED: {
	                    mConnectedM = true;
	                    break;
	                }
	                case DISCONNECTING: {
	                	 mConnectedM = false;
	                     break;
	                }
	                default:
	                    break;
    		}
    	} else if (unitM != null) {
            if (mSensorState == SensorState.CONNECTED 
            	|| ((BleMeasuringUnit)unitM).getState() == BleMeasuringUnit.State.CONNECTED) {
	            mConnectedM = true;              
            } else if (((BleMeasuringUnit)unitM).getState() == BleMeasuringUnit.State.CONNECTING) {
                mConnectedM = false;
            } else {
            	mConnectedM = false;
            }                   
        }
        updateM();
    }
              
    private SensorState mSensorState;
    
    /**
     * Connection flags computed by the setters and read by updateS and updateM.
     */
    private boolean mConnectedS;
    private boolean mConnectedM;
        
    public static interface OnConnectionRowChangedListener {

        public void onRowClicked(ConnectionRow row);
    }
}
