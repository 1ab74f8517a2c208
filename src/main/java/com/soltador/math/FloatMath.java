package com.soltador.math;

/**
 * Float versions of common multiples of pi.
 */
public class FloatMath {
	/** Floating point constant representing 2*pi */
	public static float	TWO_PI		= (float) (Math.PI * 2);
	/** Floating point constant representing pi */
	public static float	PI			= (float) Math.PI;
	/** Floating point constant representing pi/2 */
	public static float	HALF_PI		= (float) (Math.PI / 2);
	/** Floating point constant representing pi/4 */
	public static final float	QUARTER_PI	= (float) (Math.PI / 4);
}
