/*
 * Holds app-wide mutable state as static fields: a click flag and eight boxed angle offsets,
 * current and default, for A and B in both planes.
 */
package com.soltador.spacershaft.objects;

public class GlobalVariables {


    public static boolean onTargetCardClicked;
    public static Double offset_A_angle_vr;
    public static Double offset_B_angle_vr;
    public static Double offset_A_angle_hr;
    public static Double offset_B_angle_hr;
    public static Double default_offset_A_angle_vr;
    public static Double default_offset_B_angle_vr;
    public static Double default_offset_A_angle_hr;
    public static Double default_offset_B_angle_hr;

    static {
        // Each Double starts at 0.0, so a first read never unboxes null; the flag starts false.
        offset_A_angle_vr = 0.0;
        offset_B_angle_vr = 0.0;
        offset_A_angle_hr = 0.0;
        offset_B_angle_hr = 0.0;
        default_offset_A_angle_vr = 0.0;
        default_offset_B_angle_vr = 0.0;
        default_offset_A_angle_hr = 0.0;
        default_offset_B_angle_hr = 0.0;
    }

    public GlobalVariables() {

    }


}
