/*
 * Keeps application-wide state in public static fields that any class can read or overwrite
 * directly, with no synchronization or validation, so the last write wins. Fields without an
 * initializer start at the Java defaults of false, 0 or null.
 */
package com.soltador;

import java.io.File;

public class GlobalValues {

    public static boolean isFirstTime;
    public static float mRolls = 0;
    public static float mRollMovable = 0;
    public static boolean isMovableNegative = false;
    public static double globalHorizontalRatio = 0;
    public static double globalVerticalRatio = 0;
    public static long mMachineLibraryReportID;
    public static long tempReportID;
    public static boolean isTargetValuesUpdated = false;
    /**
     * The status strings start as the placeholder "NAN" rather than null, so comparing them never
     * needs a null check.
     */
    public static String CHECK_STATE = "NAN";
    public static int CHECK_COUPLING_AS_FOUND = 10;
    public static int CHECK_COUPLING_AS_CORRECTED = 10;
    public static String USER_SIGNED = "NAN";
    public static String companyName;
    public static String operatorName;
    public static String MACHINE_TRAIN_GRID_SHORTCUT_SELECTED_STATE = "NOT_SELECTED_STATE";
    public static double BackFootLive;
    public static double FrontFootLive;
    public static double HorizontalAAngleLive;
    public static double HorizontalBAngleLive;
    /**
     * The machine, report and output references stay null until some caller assigns them.
     */
    public static String MachineUUID = null;
    public static String reportMachineUUID = null;
    public static String newMachineID = null;
    public static boolean isMachineIDChanged = false;
    public static String tksa11_machine_id = null;
    public static String report_name = null;
    public static String report_notes = null;
    public static File output = null;
}
