/*
 * Single callback for the sensor service connection, which passes a bound flag.
 */
package com.soltador.common.fragment;

public interface ISensorStateConnectedListener {

    void onSensorServiceConnected(boolean bound);

}
