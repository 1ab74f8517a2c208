/*
 * Converts a pair of shaft-laser detector readings into a corrected y position using the device
 * constant Ks. calibratedValue first rejects NaN or out-of-range y1 and y2 values.
 * TKSA71CalibratorCalibratedYFromDetectorValue then forms (y1 - y2)/(y1 + y2) and multiplies it by
 * an amplitude-dependent factor times Ks. It maps that product through a piecewise-linear table of
 * raw against reference values. calculateConstants derives Ks and the y zero offset from
 * accelerometer arrays, and calibratedValue passes mKs into the computation.
 */
package com.soltador.calculation.calibration;

import com.soltador.utilities.Log;

public class Tksa71Calibrator extends ShaftLaserCalibrator {
    private static final String TAG = "Tksa71Calibrator";

    /// Ks correction for amplitudes 180 - 2000
    private static final double kDeviceScaleFactorAmp180 = 1.00350220430432;
    /// Ks correction for amplitudes 30 - 180
    private static final double kDeviceScaleFactorAmp30 = 1.00439577805037;
    // Raw device y measurement corrections
    private static final double kCorrectionRaw[] = {0.0000000, 0.1006900, 0.2014100,
            0.2993820, 0.3979140, 0.4968160, 0.5984680, 0.7029500, 0.8062000, 0.9103860,
            1.0110190, 1.1101940, 1.2087860, 1.3068710, 1.4015630, 1.4970650, 1.5925900,
            1.6861570, 1.7803060, 1.8786140, 1.9774310, 2.0795530, 2.1850420, 2.2884690,
            2.3928840, 2.4936280, 2.5929000, 2.6921060, 2.7915400, 2.8926590, 2.9939790,
            3.0954640, 3.1959220, 3.2941240, 3.3932350, 3.4925230, 3.5962250, 3.7027290,
            3.8084870, 3.9113230, 4.0119040, 4.4994170, 4.9915910};
    /// Reference y measurement corrections
    private static final double kCorrectionRef[] = {0.0000000, 0.1000100, 0.2000100, 0.2999900,
            0.3999900, 0.4999900, 0.6000000, 0.7000000, 0.8000000, 0.9000000, 1.0000000, 1.1000000,
            1.2000100, 1.3000100, 1.3999900, 1.4999900, 1.5999900, 1.7000000, 1.8000000, 1.9000000,
            2.0000000, 2.1000000, 2.2000000, 2.3000100, 2.4000100, 2.4999900, 2.5999900, 2.6999900,
            2.8000000, 2.9000000, 3.0000000, 3.1000000, 3.2000000, 3.3000000, 3.4000100, 3.5000100,
            3.5999900, 3.6999900, 3.7999900, 3.9000000, 4.0000000, 4.5000100, 5.0000000};
    /**
     * Both tables hold 43 entries; the lookup below indexes kCorrectionRaw with this count, which
     * is taken from kCorrectionRef.
     */
    static final int kNumberOfCorrectionValues = kCorrectionRef.length;

    public Tksa71Calibrator(PsdData psdData, String psd_Type) {
        super(psdData, psd_Type);
    }

    /**
     * Builds a calibrator from a known Ks without PSD data.
     */
    public Tksa71Calibrator(double ks) {
        setKs(ks);
    }

    ///
    /// TKSA 71
    ///

    // Calculate the device scale correction for the amplitude.
    static double TKSA71CalibratorScaleFactorForAmp(double amp, double Ks) {
        // Picks the power curve and device factor by amplitude band. For example, amp 100 gives
        // power 0.01, and scaleFactorAmp30ForPower(0.01) is about 1.0032, so the result is about
        // 1.0032 × Ks × 1.0044. An amplitude of 2000 or more yields NaN, which carries through to
        // the calibrated value.
        double ampCorr, powerCorr;
        double power = 1.0 / amp;

        if (amp < 30.0) {
            powerCorr = scaleFactorAmp1ForPower(power);
            ampCorr = 1.0;
        } else if (amp < 180.0) {
            powerCorr = scaleFactorAmp30ForPower(power);
            ampCorr = kDeviceScaleFactorAmp30;
        } else if (amp < 2000.0) {
            double dfs = kDeviceScaleFactorAmp180;
            powerCorr = scaleFactorAmp180ForPower(power);
            ampCorr = dfs;
        } else {
            powerCorr = ampCorr = Double.NaN;
        }
        return powerCorr * Ks * ampCorr;
    }

    // Linear interpolation between ref and raw y values
    static double TKSA71CalibratorScaleValue(double v,
                                             double toA,
                                             double toB,
                                             double fromA,
                                             double fromB) {
        // Maps v from the segment fromA..fromB onto toA..toB; the same formula extrapolates when v
        // lies outside that segment.
        return toA + (v - fromA) / (fromB - fromA) * (toB - toA);
    }

    // Correct the device y reading. Works for positive and negative y values.
    static double TKSA71CalibratorPiecewiseLinearCorrectedYFromScaledY(double y) {
        // The tables cover only non-negative values, so the sign is removed here and restored on
        // return.
        boolean isNegative = false;

        if (y < 0) {
            isNegative = true;
            y = -y;
        }

        double rawPrev = kCorrectionRaw[0];
        double refPrev = kCorrectionRef[0];
        double correctedY = 0.0;

        // Values above the last raw entry, 4.9915910, are extrapolated along the final table
        // segment.
        if (y < rawPrev) // extrapolate
            correctedY = TKSA71CalibratorScaleValue(y, refPrev, kCorrectionRef[1],
                    rawPrev, kCorrectionRaw[1]);
        else if (y > kCorrectionRaw[kNumberOfCorrectionValues - 1]) // extrapolate
            correctedY = TKSA71CalibratorScaleValue(
                    y, kCorrectionRef[kNumberOfCorrectionValues - 2],
                    kCorrectionRef[kNumberOfCorrectionValues - 1],
                    kCorrectionRaw[kNumberOfCorrectionValues - 2],
                    kCorrectionRaw[kNumberOfCorrectionValues - 1]);
        else {
            boolean notHandled = true;
            // Uses the first segment whose raw ends enclose y. For example, y = 0.15 lies between
            // 0.10069 and 0.20141 and maps to about 0.14897. A NaN y satisfies no comparison, so
            // it matches no segment and returns NaN.
            for (int i = 1;
                 i < kNumberOfCorrectionValues && notHandled;
                 i++) { //table lookup with end point interpolation
                double rawNext = kCorrectionRaw[i];
                double refNext = kCorrectionRef[i];

                if (y >= rawPrev &&
                        y <= rawNext) {
                    correctedY = TKSA71CalibratorScaleValue(y, refPrev, refNext, rawPrev,
                            rawNext);
                    notHandled = false;
                }
                rawPrev = rawNext;
                refPrev = refNext;
            }
            if (notHandled)
                correctedY = Double.NaN;
        }

        return isNegative ? -correctedY : correctedY;
    }

    private static double TKSA71CalibratorRawYFromDetectorValue(double y1, double y2) {
        double retval;
        // Normalised difference of the two detector signals, which lies within -1..1 for positive
        // inputs; for example, y1 = 30000 and y2 = 20000 give 10000/50000 = 0.2.
        retval = (y1 - y2) / (y1 + y2);

        return retval;
    }

    // Calculate the calibrated value from a detector value.
    static double TKSA71CalibratorCalibratedYFromDetectorValue(ShaftlaserDetectorValue shaftlaserDetectorValue,
                                                               double Ks) {
        double scaledY, rawY;

        rawY = TKSA71CalibratorRawYFromDetectorValue(shaftlaserDetectorValue.getY1(),
                shaftlaserDetectorValue.getY2());

        scaledY = rawY * TKSA71CalibratorScaleFactorForAmp(shaftlaserDetectorValue.getAmp(),
                Ks);

        return TKSA71CalibratorPiecewiseLinearCorrectedYFromScaledY(scaledY);
    }

    static double scaleFactorAmp1ForPower(double pwr) {
        return -5.96992410600000e-04 / pwr + 1.01250775700000e+00;
    }

    static double scaleFactorAmp30ForPower(double pwr) {
        return 2.05167941000000e+00 / (pwr + 2.03517376700000e+00);
    }

    static double scaleFactorAmp180ForPower(double pwr) {
        return 3.03402278000000e-05 / pwr + 0.9842821942000001;
    }

    @Override
    /**
     * Returns the calibrated y value, or NaN if the detector values are missing
     * or out of range.
     */
    public double calibratedValue(ShaftlaserDetectorValue detectorValue) {
        // x != x is true only for NaN. Each signal must lie in 240..62976 and their sum in
        // 35000..73000, which also keeps the denominator of the raw y far from zero.
        if (detectorValue.y1 != detectorValue.y1 ||
                detectorValue.y2 != detectorValue.y2 ||
                detectorValue.y1 < 240.0 ||
                detectorValue.y1 > 62976.0 ||
                detectorValue.y2 < 240.0 ||
                detectorValue.y2 > 62976.0 ||
                (detectorValue.y1 + detectorValue.y2) < 35000.0 ||
                (detectorValue.y1 + detectorValue.y2) > 73000.0) {
            return Double.NaN;
        }

        return TKSA71CalibratorCalibratedYFromDetectorValue(detectorValue, mKs);
    }

    @Override
    /**
     * Calculate the Ks and yZerO offset for the TKSA 71 from the values of the
     * accelerometer.
     */
    protected void calculateConstants(float[] xs, float[] ys, float[] zs) {
        // Missing accelerometer arrays set both constants to zero instead of keeping the earlier
        // values.
        if (xs == null || ys == null || zs == null) {
            Log.w(TAG, "null arguments in calculateConstants()");
            setKs(0.0);
            setYZeroOffset(0.0);
            return;
        }

        double ks = calculateKs(xs, ys, zs);
        Log.d(TAG, "Ks " + ks);
        setKs(ks);
        double yZeroOffset = calculateOffset(xs, ys, zs);
        Log.d(TAG, "Y Zero offset " + yZeroOffset);
        setYZeroOffset(yZeroOffset);
    }
}
