package com.soltador.common.measurement.listener;

/**
 * Results of a shaft alignment: horizontal angle and offset, the moves at the front and back
 * feet, vertical angle and offset, the shims at the front and back feet, and the horizontal and
 * vertical ratios. onValue carries the settled result, onLiveValue the values while adjusting.
 */
public interface IShaftAlignmentCalculationsListener extends ICalculationsListener
{

    /**
     * Same ten values in the same order as onValue. All are doubles, so swapping two arguments
     * still compiles.
     */
    void onLiveValue(double horizontalAngle,
                     double horizontalOffset,
                     double frontFootMove,
                     double backFootMove,
                     double verticalAngle,
                     double verticalOffset,
                     double frontFootShims,
                     double backFootShims,
                     double horizontalRatio,
                     double verticalRatio
    );

    /**
     * Values are passed by position only. Callers and implementations must keep this parameter
     * order in step with onLiveValue.
     */
    void onValue(double horizontalAngle,
                 double horizontalOffset,
                 double frontFootMove,
                 double backFootMove,
                 double verticalAngle,
                 double verticalOffset,
                 double frontFootShims,
                 double backFootShims,
                 double horizontalRatio,
                 double verticalRatio
    );
}
