/*
 * Reports a new ToleranceState for a given measurement class and device type, and inherits
 * onMeasurementComplete as well.
 */
package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

public interface IToleranceLimitListener extends IMeasurementListener
{

    enum ToleranceState
    {
        UNDEFINED,
        WRONG_NEG,
        WRONG_POS,
        ACCEPTABLE_NEG,
        ACCEPTABLE_POS,
        EXCELLENT
    }

    void onToleranceLimitReached(Class measurementClass, DeviceType deviceType, ToleranceState newToleranceState);

}
