package com.soltador.common.service.state;

/**
 * Fields are public and mutable, so instances passed to states should not be shared when they
 * might be changed.
 */
public class DeviceValue {

	/**
	 * Radians in the demo states.
	 */
	public double angle; 
	public double y1;
	public double y2;
	
	/**
	 * Simple class for holding a triplet of values.
	 */
	public DeviceValue(double angle, double y1, double y2) {
		this.angle = angle;
		this.y1 = y1;
		this.y2 = y2;
	}

}
