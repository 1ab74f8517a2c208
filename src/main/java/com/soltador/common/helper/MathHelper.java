package com.soltador.common.helper;

public class MathHelper
{
	/**
	 * Map a value from one range to another.
	 */
	public static int map(int value, int fromLow, int fromHigh, int toLow, int toHigh)
	{
		// Linear interpolation done in float and truncated toward zero, e.g. map(5, 0, 10, 0, 100)
		// gives 50; fromLow equal to fromHigh divides by zero.
		return (int) (toLow + (toHigh - (float) toLow) * (value - fromLow) / (fromHigh - fromLow));
	}
}
