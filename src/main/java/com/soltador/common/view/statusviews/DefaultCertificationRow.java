/*
 * Fallback certification row that inflates the certification_row layout and leaves it as laid out.
 */
package com.soltador.common.view.statusviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.common.R;
import com.soltador.common.measuringunit.MeasuringUnit;

public class DefaultCertificationRow extends AbstractCertificationRow {

    public static final String TAG = "DefaultCertificationRow";

                
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        return inflater.inflate(R.layout.certification_row, container, false);
    }
    
    /**
     * Does nothing with either unit, so calls leave the inflated row unchanged.
     */
    public void setCertificationDates(MeasuringUnit unitS, MeasuringUnit unitM) {
    }
}
