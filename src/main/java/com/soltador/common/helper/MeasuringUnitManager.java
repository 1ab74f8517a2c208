/*
 * Keeps one movable and one stationary measuring unit in static fields, so any activity in the
 * process can set and read the same pair. clearUnits resets both.
 */
package com.soltador.common.helper;

import com.soltador.common.measuringunit.MeasuringUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the movable and stationary measuring units so they can be shared
 * between activities.
 */
public class MeasuringUnitManager
{
    private final static Map<String, MeasuringUnit> store = new HashMap<String, MeasuringUnit>();

    /**
     * Both return null until they are set, and again after clearUnits.
     */
    private static MeasuringUnit movable;
    private static MeasuringUnit stationary;

    public static void storeUnit(MeasuringUnit unit)
    {
    }

    public static void setMovable(MeasuringUnit unit){ movable = unit; }
    public static void setStationary(MeasuringUnit unit){ stationary = unit; }

    public static MeasuringUnit getMovable(){ return movable; }
    public static MeasuringUnit getStationary() { return stationary; }

    public static void clearUnits(){
        movable = null;
        stationary = null;
    }
}
