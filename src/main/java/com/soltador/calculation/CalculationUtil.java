package com.soltador.calculation;

import com.soltador.math.FloatMath;

public class CalculationUtil
{
	/**
	 * Function to convert an angle into a visual representation
	 * below "angle" is a value in radiants
	 * @param angle Angle in radiants
	 * @param threshold Absolute angle below which the visual angle is zero
	 * @return Scaled visual angle with the sign of the original angle
	 */
	public static double convertAngleToVisualAngle(double angle, double threshold)
	{
        //  Convert angle to a value of at most 1
        double value = Math.abs(angle) - threshold;
        // Clamping here makes every absolute angle at or below the threshold map to exactly zero
        // output.
        if(value < 0.0)	value = 0.0;
        // The 0.01 span saturates the curve: once the excess over the threshold reaches 0.01 rad
        // the value goes negative and is clamped to 0 below, giving full scale.
        value = 1.0 - value / 0.01;

        //  Reduce angle using a cube function
        value = 1.0 - Math.pow(value < 0.0 ? 0.0 : value, 3);
        // Result ranges 0..0.01, so the returned value ranges 0..14 in magnitude; e.g. excess
        // 0.005 gives 1-0.5^3=0.875, times 0.01 times 1400 = 12.25.
        value *= 0.01;

        //  Set it to plus/minus value depending on negative original angle
        value = angle < 0.0 ? -value : value;

        //  Output fixed scale
        return 1400.0  * value;
	}
	
	/**
	 * Function to convert offset into a visual representation, very similar to visual angles
	 * but with slight differences
	 * @param offset Offset in meters
	 * @param threshold Absolute offset below which the visual offset is zero
	 * @return Scaled visual offset with the sign of the original offset
	 */
	public static double convertOffsetToVisualOffset(double offset, double threshold)
	{
        //  Convert offset to a value of at most 1
        double value = Math.abs(offset) - threshold;
        if (value < 0.0)	value = 0.0;
        // Same curve as the angle version with a 0.001 m span; the output ranges 0..20 in
        // magnitude, e.g. excess 0.0005 gives 0.875*0.001*20000 = 17.5.
        value = 1.0 - value / 0.001;

        //  Reduce offset using a cube function
        value = 1.0 - Math.pow(value < 0.0 ? 0.0 : value, 3);
        value *= 0.001;

        //  Set it to plus/minus value depending on negative original offset
        value = offset < 0.0 ? -value : value;

        //  Output fixed scale
        return 20000.0  * value;

	}

	/**
	 * Adds a quarter turn to the first roll and flips by half a turn if the result lands between
	 * PI/2 and 1.5*PI, so the target stays in the upper half; e.g. first roll 0 gives PI/2, first
	 * roll PI/2 gives PI then 0.
	 */
	public static float calculateTargetRollForSecondMeasurement(float firstRoll)
	{
		float secondAnkerRoll = CalculationUtil.convertToFullCircle(firstRoll);
		secondAnkerRoll += FloatMath.HALF_PI;
		secondAnkerRoll = secondAnkerRoll%FloatMath.TWO_PI;
		// Both bounds are exclusive, so exactly PI/2 or 1.5*PI is kept unflipped.
		if(secondAnkerRoll > FloatMath.HALF_PI && secondAnkerRoll < FloatMath.PI*1.5f)
		{
			secondAnkerRoll += FloatMath.PI;
			secondAnkerRoll = secondAnkerRoll%FloatMath.TWO_PI;
		}
		return CalculationUtil.convertToHalfCircle(secondAnkerRoll);
	}

	/**
	 * Calculates optimal roll for third anker
	 * @param firstRoll first roll value, in radians
	 * @param secondRoll second roll value, in radians
	 * @return optimal roll for third anker
	 */
	public static float calculateTargetRollForThirdMeasurement(float firstRoll, float secondRoll)
	{
		float firstAnkerRoll = CalculationUtil.convertToFullCircle(firstRoll);
		float secondAnkerRoll = CalculationUtil.convertToFullCircle(secondRoll);
		
		float lowerBound = Math.min(firstAnkerRoll,secondAnkerRoll);
		float higherBound = Math.max(firstAnkerRoll,secondAnkerRoll);
		
		// diff lies in [0, 2PI) because both inputs were mapped to the full circle first.
		float diff = higherBound - lowerBound;
		float shortestDiff = diff;
		if(diff > FloatMath.PI)
			shortestDiff = FloatMath.TWO_PI - diff;

		float thirdAnkerRoll;
		// PI - 0.7853982 is 3PI/4; below it the third roll is taken as the roll of larger absolute
		// input turned by half a turn.
		if(shortestDiff < FloatMath.PI - 0.7853982f)
		{
			if(Math.abs(firstRoll) > Math.abs(secondRoll))
			{
				thirdAnkerRoll = firstAnkerRoll;
			}
			else
			{
				thirdAnkerRoll = secondAnkerRoll;
			}
			// shortestDiff is never negative, so the add branch is taken only when both rolls
			// coincide.
			if(shortestDiff>0)
			{
				thirdAnkerRoll -= FloatMath.PI;
			}
			else
			{
				thirdAnkerRoll += FloatMath.PI;
			}
		}
		else if(shortestDiff < FloatMath.PI)
		{
			// This branch covers shortestDiff from 3PI/4 up to PI; diff exceeds PI when the short
			// gap wraps past zero, and the roll is then placed beyond the lower bound.
			if(diff > FloatMath.PI)
				thirdAnkerRoll = lowerBound + shortestDiff/2.0f;
			else
				thirdAnkerRoll = higherBound + diff/2.0f;
		}
		else
		{
			thirdAnkerRoll = higherBound - (lowerBound - higherBound)/2.0f;
		}

		// Inputs here can exceed 2PI or fall below zero; convertToHalfCircle shifts by one full
		// turn only.
		return CalculationUtil.convertToHalfCircle(thirdAnkerRoll);
	}	
	
	/**
	 * Calculates maximum deviance angle of actual roll to optimal roll for exact position, in radians
	 * @param firstRoll first roll value, in radians
	 * @param secondRoll second roll value, in radians
	 * @param thirdRoll third roll value in radians
	 * @return maximum deviance angle of actual roll to optimal roll for exact position, in radians
	 */
	public static float calculateMaxDevianceForThirdMeasurement(float firstRoll, float secondRoll, float thirdRoll)
	{
		float firstAnkerRoll = CalculationUtil.convertToFullCircle(firstRoll);
		float secondAnkerRoll = CalculationUtil.convertToFullCircle(secondRoll);
		
		float lowerBound = Math.min(firstAnkerRoll,secondAnkerRoll);
		float higherBound = Math.max(firstAnkerRoll,secondAnkerRoll);
		
		// thirdRoll is compared as given, while the bounds are in [0, 2PI), so negative third
		// rolls always take the lower-bound branch.
		if(thirdRoll>higherBound)
			return Math.abs(convertToHalfCircle(thirdRoll - higherBound + FloatMath.PI*0.111f));
		else
			return Math.abs(convertToHalfCircle(thirdRoll - lowerBound - FloatMath.PI*0.111f));
	}
	
	/**
	 * Converts a value of radiant from ]0,2PI[ to ]-PI,PI]
	 * @param angleToConvert Angle to convert in radiant
	 * @return Converted angle
	 */
	public static float convertToHalfCircle(float angleToConvert)
	{
		// Only a single 2PI shift is applied, so inputs beyond 3PI or below -3PI stay outside
		// ]-PI,PI].
		if(angleToConvert > FloatMath.PI)
		{
			angleToConvert -= FloatMath.TWO_PI;
		}
		else if (angleToConvert < -FloatMath.PI)
		{
			angleToConvert += FloatMath.TWO_PI;
		}
		return angleToConvert;
	}

	/**
	 * Converts a value of radiant from ]-PI,PI] to an angle ]0,2PI[ of radiant
	 * @param angleToConvert Angle to convert in radiant
	 * @return Converted value
	 */
	public static float convertToFullCircle(float angleToConvert)
	{
		// Adding 2PI once and then taking the remainder maps any value above -2PI into [0, 2PI);
		// e.g. -PI/2 gives 1.5*PI.
		if(angleToConvert < 0)
			angleToConvert += FloatMath.TWO_PI;
		return angleToConvert%FloatMath.TWO_PI;
	}
	
	/**
	 * Calculates the smallest difference between two angles of radiant
	 * @param angle1 Angle 1 in radiant
	 * @param angle2 Angle 2 in radiant
	 * @return diff Smallest difference between angle1 and angle2 in radiant
	 */
	public static float diffAngles(float angle1,float angle2)
	{
		float diff = Math.abs(convertToFullCircle(angle1) - convertToFullCircle(angle2));

		// Result is in [0, PI]; e.g. 0.1 and 2PI-0.1 give 0.2, not 2PI-0.2.
		if(diff > FloatMath.PI)
			diff = FloatMath.TWO_PI - diff;
		
		return diff;
	}

	/**
	 * Returns the given radiant value unchanged.
	 * @param distanceInRadiant Value in radiant
	 * @return The same value
	 */
	@Deprecated
	public static double convertRadianToRatio(double distanceInRadiant)
	{
		return distanceInRadiant;
	}
	
	/**
	 * Rolls are in degrees and offsets are shifted by 1 so each point lies on a circle near radius
	 * 1; the array passed in is overwritten and returned.
	 */
	public static double[] calculateOffsetsAndAnglesWithRoll(double[] offsets, double[] rolls)
	{
		double p1x = (offsets[0]+1) * Math.cos( (90.0 - rolls[0]) * FloatMath.PI / 180.0 );
		double p1y = (offsets[0]+1) * Math.sin( (90.0 - rolls[0]) * FloatMath.PI / 180.0 );
		double p2x = (offsets[1]+1) * Math.cos( (90.0 - rolls[1]) * FloatMath.PI / 180.0 );
		double p2y = (offsets[1]+1) * Math.sin( (90.0 - rolls[1]) * FloatMath.PI / 180.0 );
		double p3x = (offsets[2]+1) * Math.cos( (90.0 - rolls[2]) * FloatMath.PI / 180.0 );
		double p3y = (offsets[2]+1) * Math.sin( (90.0 - rolls[2]) * FloatMath.PI / 180.0 );
		
		// Center and radius of the circle through the three points
	    double x1 = p1x; double x2 = p2x; double x3 = p3x;
	    double y1 = p1y; double y2 = p2y; double y3 = p3y;

	    // denom is zero when the three points are collinear or coincide, which gives an infinite
	    // or NaN centre.
	    double denom = 2*(x1*(y2-y3) + x2*(y3-y1) + x3*(y1-y2));
	    
	    double x = ((x1*x1+y1*y1)*(y2-y3) + (x2*x2+y2*y2)*(y3-y1) + (x3*x3+y3*y3)*(y1-y2))/denom;

	    double denomY = 2*((x3-x2)*y1 + y2*(x1-x3) + y3*(x2-x1));

	    double y = ((x1*x1+y1*y1)*(x3-x2) + (x2*x2+y2*y2)*(x1-x3) + (x3*x3+y3*y3)*(x2-x1))/denomY;

	    double xd = x1 - x;
	    double yd = y1 - y;
	    
	    double rsqr = xd*xd + yd*yd;
	    
	    // Subtracting 1 undoes the +1 radius shift applied to the offsets.
	    double rMinusOne = Math.sqrt(rsqr) - 1;
		
		offsets[0] = rMinusOne - x;
		offsets[1] = y + rMinusOne;
		offsets[2] = rMinusOne + x;
		
		return offsets;
	}
}
