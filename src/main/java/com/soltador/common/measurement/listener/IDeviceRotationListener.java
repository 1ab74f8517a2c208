/*
 * Callback for rotation readings that passes a front and a top sensor value per device type,
 * separately for measurements and feedback.
 */
package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

public interface IDeviceRotationListener extends IMeasurementListener
{
    void onRotationMeasurementValue(DeviceType deviceType, float pSensorFront, float pSensorTop);

    void onRotationFeedbackValue(DeviceType deviceType, float pSensorFront, float pSensorTop);

}
