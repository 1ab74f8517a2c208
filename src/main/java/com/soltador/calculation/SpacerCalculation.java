/*
 * Extends the shaft calculation to a train with an intermediate shaft of known length between the
 * couplings. It turns the inherited ratios and offsets into foot corrections and into an angle at
 * each spacer end. calculateOffsetsAndAngles derives the full result and copies it into the live
 * fields, so the live getters match it until setLiveValuesForS overwrites them. A live update
 * computes only the plane chosen by the mean roll and marks the other plane NaN. Until the
 * five-argument setLDSOfs supplies a length, every spacer angle is NaN.
 */
package com.soltador.calculation;

import com.soltador.math.FloatMath;

// Rechnen mit Z-Achse nach rechts
public class SpacerCalculation extends ShaftCalculationAdv implements ICalculation {

    //===---------------------------------------------------------------------------------------------------===//
    // Filed members of type private for member pattern
    //===---------------------------------------------------------------------------------------------------===//

    private double mSpacerLength; //!< Laenge der Zwischenwelle

    /**
     * Angles from the last full calculation; only calculateOffsetsAndAngles writes them.
     */
    private AnglesDataObject mAnglesData; //!< Zwischenwellen-Winkel
    /**
     * Angles from the last live update, or a copy of mAnglesData right after
     * calculateOffsetsAndAngles.
     */
    private AnglesDataObject mLiveAngles; //!< Werte fuer die Livemessung

    //===---------------------------------------------------------------------------------------------------===//
    // Methods
    //===---------------------------------------------------------------------------------------------------===//

    @Override
    public
    SpacerCalculation init()
    {
        // The base init runs before the spacer fields are set, and this returns the same instance
        // so calls can be chained.
        super.init(); // Rufe Funktion der Basisklasse auf

        // NaN propagates: while no length is set, spacerAngle returns NaN for every A angle, and
        // so every B angle is NaN too.
        mSpacerLength = Double.NaN;

        // New containers hold 0.0 in all four angles, so the getters read zero before the first
        // calculation.
        mAnglesData = new AnglesDataObject();
        mLiveAngles = new AnglesDataObject();

        return this;
    }


    /**
     * Overload that also takes the spacer length; the inherited four-argument version is not
     * overridden here and leaves mSpacerLength unchanged.
     */
    public
    void setLDSOfs(double ldsOfs, double ldmOfs, double footMovable, double footStationary,
                    double spacerLength)
    {
        super.setLDSOfs(ldsOfs, ldmOfs, footMovable, footStationary);

        mSpacerLength = spacerLength;
    }

    @Override
    public void setLiveValuesForS(double lds, double ldm, double roll, double roll2) {
        // Mean of both rolls in radians. The first branch is taken only for a mean strictly
        // between pi/4 and 3pi/4, or between -3pi/4 and -pi/4. For example, rolls 1.0 and 1.2 give
        // 1.1, which lies above 0.785 and below 2.356, so the horizontal values are computed; a
        // mean of 0, or exactly pi/4, falls to the vertical branch.
        double rollStatic = (roll + roll2) * 0.5; // Neigung der Messarme für Neigungskorrektur
        // The spacer values below are derived after this call, from the ratio and offset that
        // mLiveData then holds.
        super.setLiveValuesForS(lds, ldm, roll, roll2);

        // Spacer-spezifische Berechnungen:
        // Spacer ist eingelegt. Hart/horizontal, wenn Wellen im Wesentlichen horizontal liegen
        // Hinweis: zwischen 45° und 135° (in Radiant), in beide Richtungen
        if(rollStatic > (FloatMath.PI / 4.0) && rollStatic < (FloatMath.PI * 3.0f / 4.0)
                || rollStatic < -(FloatMath.PI / 4.0) && rollStatic > -(FloatMath.PI * 3.0f / 4.0))
            {
                // Feste horizontale Spacer: Anfahrkoffizienten an Motor und Pumpe sind getrennt berechnet und provide
                mLiveData.frontFootMove = mLiveData.horizontalRatio * mFrontFootCenterOffset + mLiveData.horizontalOffset;
                mLiveData.backFootMove = mLiveData.horizontalRatio * mBackFootCenterOffset + mLiveData.horizontalOffset;
                // The vertical plane is not computed in this position, so its shims are marked NaN
                // instead of keeping earlier values.
                mLiveData.frontFootShims = Double.NaN;
                    mLiveData.backFootShims = Double.NaN;

                // Abstand der Wellen wird ausgerechnet: Welligkeit / Krümmung
                mLiveAngles.spacerAHAngle = spacerAngle(mSpacerLength, mLiveData.horizontalRatio, mLiveData.horizontalOffset);
                // The B angle is whatever part of the total ratio the A angle does not take, so A
                // plus B always equals the horizontal ratio.
                mLiveAngles.spacerBHAngle = mLiveData.horizontalRatio - mLiveAngles.spacerAHAngle;
                mLiveAngles.spacerAVAngle = Double.NaN;
                mLiveAngles.spacerBVAngle = Double.NaN;
            }
        else {
                // Mirrors the horizontal branch: shims come from the vertical ratio and offset,
                // and the moves are set to NaN.
                mLiveData.frontFootShims = mLiveData.verticalRatio * mFrontFootCenterOffset + mLiveData.verticalOffset;
                mLiveData.backFootShims = mLiveData.verticalRatio * mBackFootCenterOffset + mLiveData.verticalOffset;
                mLiveData.frontFootMove = Double.NaN;
                    mLiveData.backFootMove = Double.NaN;

                mLiveAngles.spacerAVAngle = spacerAngle(mSpacerLength, mLiveData.verticalRatio, mLiveData.verticalOffset);
                mLiveAngles.spacerBVAngle = mLiveData.verticalRatio - mLiveAngles.spacerAVAngle;
                mLiveAngles.spacerAHAngle = Double.NaN;
                mLiveAngles.spacerBHAngle = Double.NaN;
            }
    }

    @Override
    public void calculateOffsetsAndAngles() {
        // The base calculation runs first; everything below reads the ratios and offsets it leaves
        // in mMeasuredData.
        super.calculateOffsetsAndAngles();

        // Each foot value is the ratio times that foot's distance plus the offset. For example,
        // ratio 0.001, offset 0.0002 and a front distance of 0.3 give 0.0005.
        mMeasuredData.frontFootMove = mMeasuredData.horizontalRatio * mFrontFootCenterOffset + mMeasuredData.horizontalOffset;
        mMeasuredData.backFootMove = mMeasuredData.horizontalRatio * mBackFootCenterOffset + mMeasuredData.horizontalOffset;
        mMeasuredData.frontFootShims = mMeasuredData.verticalRatio * mFrontFootCenterOffset + mMeasuredData.verticalOffset;
        mMeasuredData.backFootShims = mMeasuredData.verticalRatio * mBackFootCenterOffset + mMeasuredData.verticalOffset;

        // Live results are reset to the measured ones, so the live getters agree with the full
        // result until the next live update.
        mLiveData.frontFootMove = mMeasuredData.frontFootMove;
        mLiveData.backFootMove = mMeasuredData.backFootMove;
        mLiveData.frontFootShims = mMeasuredData.frontFootShims;
        mLiveData.backFootShims = mMeasuredData.backFootShims;

        // Unlike the live update, both planes are computed here, whatever the roll.
        mAnglesData.spacerAHAngle = spacerAngle(mSpacerLength, mMeasuredData.horizontalRatio , mMeasuredData.horizontalOffset);
        mAnglesData.spacerBHAngle = mMeasuredData.horizontalRatio - mAnglesData.spacerAHAngle;

        mAnglesData.spacerAVAngle = spacerAngle(mSpacerLength, mMeasuredData.verticalRatio, mMeasuredData.verticalOffset);
        mAnglesData.spacerBVAngle = mMeasuredData.verticalRatio - mAnglesData.spacerAVAngle;

        mLiveAngles.spacerAHAngle = mAnglesData.spacerAHAngle;
        mLiveAngles.spacerBHAngle = mAnglesData.spacerBHAngle;
        mLiveAngles.spacerAVAngle = mAnglesData.spacerAVAngle;
        mLiveAngles.spacerBVAngle = mAnglesData.spacerBVAngle;
    }

    //===---------------------------------------------------------------------------------------------------===//
    // Setter & Getter - Methods
    //===---------------------------------------------------------------------------------------------------===//

    public double getHorizontalAAngle()
    {
        return mAnglesData.spacerAHAngle;
    }

    public double getHorizontalBAngle()
    {
        return mAnglesData.spacerBHAngle;
    }

    public double getVerticalAAngle()
    {
        return mAnglesData.spacerAVAngle;
    }

    public double getVerticalBAngle()
    {
        return mAnglesData.spacerBVAngle;
    }

    /**
     * The live getters return NaN for the plane that the last live update skipped.
     */
    public double getHorizontalAAngleLive()
    {
        return mLiveAngles.spacerAHAngle;
    }

    public double getHorizontalBAngleLive()
    {
        return mLiveAngles.spacerBHAngle;
    }

    public double getVerticalAAngleLive()
    {
        return mLiveAngles.spacerAVAngle;
    }

    public double getVerticalBAngleLive()
    {
        return mLiveAngles.spacerBVAngle;
    }

    //===---------------------------------------------------------------------------------------------------===//
    // Private methods of type private
    //===---------------------------------------------------------------------------------------------------===//

    /*!< Berechnet den Winkel der A / B Achse als Verkruemmung
     *   @param length Laenge der Zwischenwelle
     *   @param ratio Anfahrkoeffizient
     *   @param offset Versatz
     *   @return Winkel zwischen Messarmlinie und Zwischenwelle
     * */
    private
    double spacerAngle(double length, double ratio, double offset)
    {
        // The angle is (ratio * length/2 + offset) / length. For example, length 0.4, ratio 0.001
        // and offset 0.0002 give (0.0002 + 0.0002) / 0.4 = 0.001, which leaves 0 for the B side. A
        // NaN length yields NaN, and a zero length yields an infinite or NaN value.
        double angle = (ratio * (length / 2.0) + offset) / (length);
        return angle;
    }

    /**
     * Static twin of spacerAngle with the same formula, callable without an instance.
     */
    public static double spacerAngle2(double length, double ratio, double offset)
    {
        double angle = (ratio * (length / 2.0) + offset) / (length);
        return angle;
    }

    //===---------------------------------------------------------------------------------------------------===//
    // Private classes
    //===---------------------------------------------------------------------------------------------------===//

    /*!< Container-Klasse fuer alle bei der Zwischenwellenberechnung benoetigten Daten */
    private class AnglesDataObject
    {
        /**
         * Plain holder; the enclosing class reads and writes these fields directly.
         */
        protected
        double  spacerAHAngle; //!< ES-Achse: Links-Rechts-Winkel, A-Seite

        protected
        double  spacerBHAngle; //!< LU-Achse: Links-Rechts-Winkel, B-Seite

        protected
        double  spacerAVAngle; //!< ES-Achse: Auf-Ab-Winkel, A-Seite

        protected
        double  spacerBVAngle; //!< LU-Achse: Auf-Ab-Winkel, B-Seite
    }

}
