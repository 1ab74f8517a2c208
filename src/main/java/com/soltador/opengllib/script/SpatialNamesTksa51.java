/*
 * Holds public static final String constants only; being compile-time constants, they are inlined
 * into every class that reads them, so changed values take effect only after those classes are
 * recompiled.
 */
package com.soltador.opengllib.script;

public class SpatialNamesTksa51 {

	public final static String SPATIAL_MOVABLE_NAME = "LDM_Bracket";
	public final static String SPATIAL_STATIONARY_NAME = "LDS_Bracket";

	public final static String USER_MOVEMENT_NODE = "UserMovementNode";

	public final static String SPATIAL_COUPLING_NAME = "Coupling";
	public final static String SPATIAL_ENGINE_NAME = "Motor";

	public final static String SPATIAL_PANEL_M = "_0-0063_PanelM_1";
	public final static String SPATIAL_PANEL_S = "_0-0063_PanelS_1";

	public final static String SPATIAL_LABEL_M = "_0-0034_Label_M_1";
	public final static String SPATIAL_LABEL_S = "_0-0034_Label_S_1";
	
	/**
	 * The screw constants share one base and differ only in the trailing digit: BR, FR, BL and FL
	 * map to 8, 7, 6 and 5.
	 */
	public final static String SPATIAL_SCREW_BR = "ISO_4017_M20_x_40_8";
	public final static String SPATIAL_SCREW_FR = "ISO_4017_M20_x_40_7";
	public final static String SPATIAL_SCREW_BL = "ISO_4017_M20_x_40_6";
	public final static String SPATIAL_SCREW_FL = "ISO_4017_M20_x_40_5";
	
	/**
	 * The shim suffixes map FR, BR, BL and FL to 1, 5, 6 and 4, an order unlike the screw group,
	 * so pick by constant, not position.
	 */
	public final static String SPATIAL_SHIM_FR = "_0-0034_shims2_1";
	public final static String SPATIAL_SHIM_BR = "_0-0034_shims2_5";
	public final static String SPATIAL_SHIM_BL = "_0-0034_shims2_6";
	public final static String SPATIAL_SHIM_FL = "_0-0034_shims2_4";
	
	public final static String SPATIAL_SHAFT = "_0-0034_25Axel_1";
	/**
	 * Equals SPATIAL_SHAFT with "_Left" appended.
	 */
	public final static String SPATIAL_SHAFT_LEFT = "_0-0034_25Axel_1_Left";
	public final static String SPATIAL_FOUNDATION = "_0-0034_b_dd2_1";

	public final static String SPATIAL_ARROWS_FD = "Arrows_Front_Down";
	public final static String SPATIAL_ARROWS_FU = "Arrows_Front_Up";

	public final static String SPATIAL_ARROWS_BD = "Arrows_Back_Down";
	public final static String SPATIAL_ARROWS_BU = "Arrows_Back_Up";

	public final static String SPATIAL_ARROWS_BL = "Arrow_Back_Left";
	public final static String SPATIAL_ARROWS_FL = "Arrow_Front_Left";

	public final static String SPATIAL_ARROWS_BR = "Arrow_Back_Right";
	public final static String SPATIAL_ARROWS_FR = "Arrow_Front_Right";

	public final static String SPATIAL_FIXED_POSITIONS = "_0-0064_FixedAnglePointerTannenbaum2_iam";
	/**
	 * These two values begin with an underscore and hold only a short suffix, unlike the full
	 * names around them.
	 */
	public final static String SPATIAL_FIXED_POSITIONS_M = "_pos_1";
	public final static String SPATIAL_FIXED_POSITIONS_S = "_pos_2";


	public final static String SPATIAL_APERTURE_M_NAME = "Label_Aperture_M";
	public final static String SPATIAL_APERTURE_S_NAME = "Label_Aperture_S";

	public final static String SPATIAL_DISTANCES_LEFT_NAME = "Distances_Left";
	public final static String SPATIAL_DISTANCES_RIGHT_NAME = "Distances_Right";

	public final static String SPATIAL_RESULT_NODE = "ResultNode";
	public final static String SPATIAL_RESULT_VERTICAL = "ResultVertical";
	public final static String SPATIAL_RESULT_HORIZONTAL = "ResultHorizontal";

	/**
	 * The soft-foot values are bare corner words with no prefix, unlike most constants here.
	 */
	public final static String SPATIAL_SOFTFOOT_FRONT_LEFT = "FrontLeft";
	public final static String SPATIAL_SOFTFOOT_FRONT_RIGHT = "FrontRight";
	public final static String SPATIAL_SOFTFOOT_BACK_LEFT = "BackLeft";
	public final static String SPATIAL_SOFTFOOT_BACK_RIGHT = "BackRight";

	public final static String SPATIAL_SOFTFOOT_RESULTS = "SoftFoot_Results";

	public final static String SPATIAL_ROTATING_PARTS = "All_Rot";

	public final static String SPATIAL_ROTATION_ARROWS = "Rotation_Arrows";
	public final static String SPATIAL_VERTICAL_ARROWS = "Vertical_Arrows";
	public final static String SPATIAL_HORIZONTAL_ARROWS = "Horizontal_Arrows";

	public final static String SPATIAL_ROTATION_ARROW_LEFT = "RotationGreenLeft";
	public final static String SPATIAL_ROTATION_ARROW_RIGHT = "RotationGreenRight";


}
