package com.soltador.calculation.calibration;

/**
 * Super class for alignment measurement data types, e.g. proximity and PSD data.
 */
public abstract class AlignmentData {
	/**
	 * Used to tell whether separately stored calibration records belong together.
	 */
	public abstract int getTimestamp ();
}
