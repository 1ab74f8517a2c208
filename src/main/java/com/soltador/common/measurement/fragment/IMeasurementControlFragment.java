/*
 * Declares what a measurement control fragment must handle: tolerance, rotation, distance,
 * measurement-state and calculation callbacks, plus view clicks. It reports user actions such as
 * remeasure, starting alignment or finishing a measurement back through a registered
 * IFragmentListener.
 */
package com.soltador.common.measurement.fragment;

import android.view.View;

import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.listener.IDeviceDistanceListener;
import com.soltador.common.measurement.listener.IDeviceRotationListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;

/**
 * Measurement control fragment interface.
 */
public interface IMeasurementControlFragment extends
    IToleranceLimitListener,
    IDeviceRotationListener,
    IDeviceDistanceListener,
    IMeasureStateListener,
    View.OnClickListener,
    ICalculationsListener {

    /**
     * Callbacks from the fragment to its host, which is registered through
     * addMeasureButtonListener.
     */
    interface IFragmentListener {
        void onRemeasure();

        void onStartAlignment();

        void onMeasureButtonClicked();

        void onMeasurementDone();

        void openSensorStatus();
    }

    /**
     * Set the IFragmentListener on the fragment.
     * @param listener IFragmentListener
     */
    void addMeasureButtonListener(final IFragmentListener listener);
}
