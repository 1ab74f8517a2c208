/*
 * Base fragment for a certification status row whose concrete class is picked at run time.
 * newInstance loads the class named by PACKAGE plus IMPLEMENTATION_TAG through reflection. If that
 * class cannot be found, created or accessed, it falls back to DefaultCertificationRow. Subclasses
 * provide the layout and fill it in setCertificationDates from the S and M units.
 */
package com.soltador.common.view.statusviews;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.utilities.Log;

@SuppressLint("InflateParams")
public abstract class AbstractCertificationRow extends FontHandlingFragment {

    public static final String PACKAGE = "com.soltador.common.view.statusviews.";
    public static final String IMPLEMENTATION_TAG = "Tksa71CertificationRow";
    
    public static AbstractCertificationRow newInstance() {
        Bundle args = new Bundle();
        AbstractCertificationRow control = null;

        try {
			// Class.newInstance needs a public no-argument constructor on the named class.
			control = (AbstractCertificationRow) Class.forName(PACKAGE + IMPLEMENTATION_TAG).newInstance();
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {			
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	if (control == null) {
    		control = new DefaultCertificationRow();    	
    	}
    	
        control.setArguments(args);
        Log.d("AbstractCertificationRow", "Creating instance of " + control.getClass().getSimpleName());
        
        return control;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Each subclass decides what to show from the two units.
     */
    public abstract void setCertificationDates(MeasuringUnit unitS, MeasuringUnit unitM);
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
                
    }    
}
