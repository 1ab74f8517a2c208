/*
 * Contract the host activity must implement for the sensor status dialog: it supplies both
 * measuring units, the sensor state and the shaft warning, and handles information and
 * hardware-selection requests.
 */
package com.soltador.common.fragment.sensorstatus;

import android.view.View;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.SensorState;

public interface SensorStatusFragmentListener {
    MeasuringUnit getUnitS();

    MeasuringUnit getUnitM();

    SensorState getSensorState();

    ShaftWarning getShaftWarning();

    void requestShowInformation(View view);

    void requestSelectHardware(View view);
}
