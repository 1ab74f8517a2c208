/*
 * Receives vertical alignment results through two callbacks, onLiveValue and onValue, which take
 * the same parameter list in the same order. The front shim distance arrives as an array, while
 * the back shim distance is a single value.
 */
package com.soltador.common.measurement.listener;

public interface IVerticalCalculationsListener extends ICalculationsListener
{

    void onLiveValue(double pError,
                     double pVertRotationCenterFront,
                     double pVertRotationCenterBack,
                     double pColumnLengthFront,
                     double[] pVertDistanceShimFront,
                     double pColumnLengthBack,
                     double pVertDistanceShimBack
    );

    void onValue(double pError,
                 double pVertRotationCenterFront,
                 double pVertRotationCenterBack,
                 double pColumnLengthFront,
                 double[] pVertDistanceShimFront,
                 double pColumnLengthBack,
                 double pVertDistanceShimBack
    );

}
