/*
 * Declares the contract for a calculation. Callers supply values through setValuesForSC, setLDSOfs
 * and setLiveValuesForS, then call calculateOffsetsAndAngles. Afterwards they read front and back
 * foot shims and moves, offsets, angles and ratios, each in a stored and a live variant.
 */
package com.soltador.calculation;

public interface ICalculation
{
	/**
	 * Returns an ICalculation, so a call can be chained after construction.
	 */
	public ICalculation init();
	public void calculateOffsetsAndAngles();
	public void setValuesForSC(double HOFS, double VOFS, double HSHIMS,double VSHIMS);
	public void setLDSOfs(double HOFS, double VOFS, double b, double a);
	public void setLiveValuesForS(double rotatingShaftZ, double rotatingHOFS, double rotatingVOFS, double roll);
	
	public double getFrontFootShims();
	public double getFrontFootMoveLive();
	public double getFrontFootMove();
	public double getFrontFootShimsLive();
	public double getBackFootShims();
	public double getBackFootMoveLive();
	public double getBackFootMove();
	public double getBackFootShimsLive();
	
	public double getHorizontalOffset();
	public double getVerticalOffset();
	public double getHorizontalAngle();
	public double getVerticalAngle();
	public double getHorizontalRatio();
	public double getVerticalRatio();
	
	public double getHorizontalOffsetLive();
	public double getVerticalOffsetLive();
	public double getHorizontalAngleLive();
	public double getVerticalAngleLive();
	public double getHorizontalRatioLive();
	public double getVerticalRatioLive();
	
	public void restartMeasurement();
	
	/**
	 * The meaning of the returned state values is up to each implementation.
	 */
	public int getMeasureState();
	
	public double getMovablePos(int axis);
	public double getStationaryPos(int axis);
	
	/**
	 * Rolls are indexed by measurement number.
	 */
	public double getRoll(int measurement);
}
