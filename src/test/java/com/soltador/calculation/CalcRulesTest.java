package com.soltador.calculation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The target value rule of the spacer app: the end angles A and B are stored as angle A + B and
 * offset A·L − (L/2)(A + B); the card shows them again through SpacerCalculation.spacerAngle2,
 * which must give back A (and B as the rest of the angle).
 */
public class CalcRulesTest {

    @Test
    public void storedAngleAndOffsetGiveBackTheTypedEndAngles() {
        // Small angles in radians, as the sensors give; lengths in metres.
        double[][] cases = {
                // L (m), A (rad), B (rad)
                {1.0, 0.0002, 0.0001},
                {0.8, -0.0003, 0.0005},
                {2.5, 0.0004, -0.0004},
        };
        for (double[] c : cases) {
            double length = c[0], a = c[1], b = c[2];
            double angle = a + b;
            // Example: L = 1, A = 0.0002, B = 0.0001 gives angle 0.0003 and offset 0.0002 −
            // 0.5·0.0003 = 0.00005.
            double offset = a * length - (length / 2) * angle;

            double shownA = SpacerCalculation.spacerAngle2(length, angle, offset);
            assertEquals(a, shownA, 1e-12);
            assertEquals(b, angle - shownA, 1e-12);
        }
    }

    @Test
    public void equalEndAnglesMeanNoOffsetAtTheSpacerMiddle() {
        // A = B: both ends tilt alike, so an angle with no offset splits into two equal halves.
        double length = 1.2, a = 0.0003;
        // With zero offset, spacerAngle2 returns half the angle: 0.0006 / 2 = 0.0003.
        assertEquals(a, SpacerCalculation.spacerAngle2(length, 2 * a, 0), 1e-15);
    }

    @Test
    public void liveVerticalValuesAtSixOClockDoNotDependOnWhichSideOfPiEachUnitReads() {
        // Both units hang upside down (roll about π); one reads just below π, the other just
        // above -π. The live vertical values must match those of two readings of exactly π.
        ShaftCalculationAdv straddling = new ShaftCalculationAdv().init();
        straddling.setLDSOfs(0.2, 0.2, 0.3, 0.7);
        // Each roll is 0.01 from π, but a plain mean of the two would be 0, not π.
        straddling.setLiveValuesForS(0.0002, -0.0001, Math.PI - 0.01, -Math.PI + 0.01);

        ShaftCalculationAdv atPi = new ShaftCalculationAdv().init();
        atPi.setLDSOfs(0.2, 0.2, 0.3, 0.7);
        atPi.setLiveValuesForS(0.0002, -0.0001, Math.PI, Math.PI);

        assertEquals(atPi.getVerticalAngleLive(), straddling.getVerticalAngleLive(), 1e-12);
        assertEquals(atPi.getVerticalOffsetLive(), straddling.getVerticalOffsetLive(), 1e-12);
    }

    @Test
    public void thirdTargetRollLiesOnTheFarSideOfTheFirstTwo() {
        // Rolls 0.3 and -2.2 leave a short arc of 2.5 rad running through 0; the third target
        // goes half that arc beyond 0.3, out of the short arc, not back into it.
        assertEquals(1.55f, CalculationUtil.calculateTargetRollForThirdMeasurement(0.3f, -2.2f), 1e-5f);
    }
}
