package com.soltador.common.measurement.listener;

/**
 * Base of the device listeners, giving them all the completion callback.
 */
public interface IMeasurementListener
{

    /**
     * Sensor returned the status "Measurement Complete" with no measurement required
     */
    void onMeasurementComplete();
}
