package com.soltador.common.measurement.listener;

/**
 * Results of a spacer-shaft alignment: the horizontal and vertical angles at the two couplings
 * (A and B), the moves and shims at the front and back feet, and the horizontal and vertical
 * ratios. onValue carries the settled result, onLiveValue the values while adjusting.
 */
public interface ISpacerAlignmentCalculationsListener extends ICalculationsListener
{

    /**
     * Same ten values in the same order as onValue. All are doubles, so swapping two arguments
     * still compiles.
     */
    void onLiveValue(double horizontalAAngle,
                     double horizontalBAngle,
                     double frontFootMove,
                     double backFootMove,
                     double verticalAAngle,
                     double verticalBAngle,
                     double frontFootShims,
                     double backFootShims,
                     double horizontalRatio,
                     double verticalRatio
    );

    /**
     * Values are passed by position only. Callers and implementations must keep this parameter
     * order in step with onLiveValue.
     */
    void onValue(double horizontalAAngle,
                 double horizontalBAngle,
                 double frontFootMove,
                 double backFootMove,
                 double verticalAAngle,
                 double verticalBAngle,
                 double frontFootShims,
                 double backFootShims,
                 double horizontalRatio,
                 double verticalRatio
    );
}
