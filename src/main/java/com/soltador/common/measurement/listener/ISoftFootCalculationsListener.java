/*
 * Receives soft-foot results: a front and a back delta, each raw and corrected.
 */
package com.soltador.common.measurement.listener;

public interface ISoftFootCalculationsListener extends ICalculationsListener
{
    void onValue(double pDeltaFront, double pDeltaFrontCorrected, double pDeltaBack, double pDeltaBackCorrected);
}
