/*
 * Callback for distance readings per device type, reported separately as measurement values and as
 * feedback values.
 */
package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

public interface IDeviceDistanceListener extends IMeasurementListener
{

    void onDistanceMeasurementValue(DeviceType deviceType, double distance);

    void onDistanceFeedbackValue(DeviceType deviceType, double distance);

}
