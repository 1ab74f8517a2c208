/*
 * Adds only a factory for the shared sensor status screen, attaching an empty argument bundle; all
 * instance behaviour is inherited from the base class.
 */
package com.soltador.spacershaft.fragment;

import android.os.Bundle;

import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;

public class SensorStatusFragment extends AbstractSensorStatusFragment {

    public static SensorStatusFragment newInstance(){
        final Bundle args = new Bundle();

        final SensorStatusFragment fragment = new SensorStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
