package com.soltador.spacershaft.gl.script;

/**
 * Static class used for linking to spatials by string names. 
 */
public class SpatialNames {
	/** String handle for the moving <code>CylindricalAdapter</code> prop-rotor. */
	public static final String SPATIAL_ENGINE_NAME = "Motor";
	
	/** String handle for the moving LDx bracket a spacer shaft assembly. */
	public static final String SPATIAL_MOVABLE_NAME = "LDM_Bracket";
	/** String handle for the stationary LDx bracket a spacer shaft assembly. */
	public static final String SPATIAL_STATIONARY_NAME = "LDS_Bracket";

	/** String handle for the live view spacer shaft assembly. */
	public static final String SPATIAL_SHAFT = "Axel";
	/** String handle for the left image spacer shaft assembly. */
	public static final String SPATIAL_SHAFT_LEFT = "Axel_Left";
	
	//Live view information
	//Static spatials for the live view
	/** String handle for the frame/all contents of the live view. */
	public static final String SPATIAL_ROTATING_PARTS = "All_Rot";
	/** String handle for the magnetic chuck foundation. */
	public static final String SPATIAL_FOUNDATION = "_0-0034_b_dd2_1";
	
	/** String handle for the magnetic chuck couplings. */
	public static final String SPATIAL_COUPLING_NAME = "SpaceCoupling";
	
	/** String handle for the front-left shim. */
	public static final String SPATIAL_SHIM_FL = "_0-0034_shims2_4";
	/** String handle for the front-right shim. */
	public static final String SPATIAL_SHIM_FR = "_0-0034_shims2_1";
	/** String handle for the back-left shim. */
	public static final String SPATIAL_SHIM_BL = "_0-0034_shims2_6";
	/** String handle for the back-right shim. */
	public static final String SPATIAL_SHIM_BR = "_0-0034_shims2_5";
	
	/** String handle for the distance indicator arrows. */
	public static final String SPATIAL_DISTANCES_LEFT_NAME = "Distances_Left";
	/**
	 * These names must exactly match the node names in the loaded scene; lookups by a wrong name
	 * find nothing, and several callers cast or dereference the result without a null check.
	 */
	public static final String SPATIAL_DISTANCES_RIGHT_NAME = "Distances_Right";
	
	public static final String SPATIAL_VERTICAL_ARROWS = "Vertical_Arrows";
	public static final String SPATIAL_ARROWS_FU = "Arrows_Front_Up";
	public static final String SPATIAL_ARROWS_FD = "Arrows_Front_Down";
	public static final String SPATIAL_ARROWS_BU = "Arrows_Back_Up";
	public static final String SPATIAL_ARROWS_BD = "Arrows_Back_Down";
	
	/**
	 * ResultsView looks up the four corner arrows only under this parent node.
	 */
	public static final String SPATIAL_HORIZONTAL_ARROWS = "Horizontal_Arrows";
	public static final String SPATIAL_ARROWS_FL = "Arrow_Front_Left";
	public static final String SPATIAL_ARROWS_FR = "Arrow_Front_Right";
	public static final String SPATIAL_ARROWS_BL = "Arrow_Back_Left";
	public static final String SPATIAL_ARROWS_BR = "Arrow_Back_Right";
	
	//Rotational order indicators
	/** Name of the original <code>Node</code> containing all rotation arrow indicators. */
	public static final String SPATIAL_ROTATION_ARROWS = "Rotation_Arrows";
	/** Name of left rotation indicator <code>Spatial</code>. */
	public static final String SPATIAL_ROTATION_ARROW_LEFT = "RotationGreenLeft";
	/** Name of right rotation indicator <code>Spatial</code>. */
	public static final String SPATIAL_ROTATION_ARROW_RIGHT = "RotationGreenRight";
	
	//Result screen information
	/** String handle for the result screen's vertical view. */
	public static final String SPATIAL_RESULT_VERTICAL = "ResultVertical";
	/** String handle for the result screen's horizontal view. */
	public static final String SPATIAL_RESULT_HORIZONTAL = "ResultHorizontal";
	/** String handle for the result screen's master node. */
	public static final String SPATIAL_RESULT_NODE = "ResultNode";
	
	/**
	 * The screw suffixes are not in corner order (FL 5, FR 7, BL 6, BR 8), so pair them by
	 * constant, not by number.
	 */
	public static final String SPATIAL_SCREW_FL = "ISO_4017_M20_x_40_5";
	public static final String SPATIAL_SCREW_FR = "ISO_4017_M20_x_40_7";
	public static final String SPATIAL_SCREW_BL = "ISO_4017_M20_x_40_6";
	public static final String SPATIAL_SCREW_BR = "ISO_4017_M20_x_40_8";
	
	/** Aperture assembly spatial names */
	public static final String SPATIAL_APERTURE_TKSA61_S_NAME = "_5V-054-61010-100_1";
	public static final String SPATIAL_APERTURE_TKSA61_M_NAME = "_5V-054-61009-100_1";
	/** Top label assembly spatial names */
	public static final String SPATIAL_TOPLABEL_TKSA61_S_NAME = "_5V-051-61001-100_1";
	public static final String SPATIAL_TOPLABEL_TKSA61_M_NAME = "_5V-051-61000-100_1";
	/** Panel assembly spatial names */
	public static final String SPATIAL_PANEL_TKSA61_S = "_5V-080-61001-100_1";
	public static final String SPATIAL_PANEL_TKSA61_M = "_5V-080-61000-100_1";
	
	/**
	 * These hold the same strings as SPATIAL_APERTURE_S_NAME and SPATIAL_APERTURE_M_NAME, so the
	 * two pairs resolve to the same nodes.
	 */
	public static final String SPATIAL_APERTURE_TKSA51_S_NAME = "Label_Aperture_S";
	public static final String SPATIAL_APERTURE_TKSA51_M_NAME = "Label_Aperture_M";
	/** Label assembly spatial names */
	public static final String SPATIAL_LABEL_TKSA51_S = "_0-0034_Label_S_1";
	public static final String SPATIAL_LABEL_TKSA51_M = "_0-0034_Label_M_1";
	/** Panel assembly spatial names */
	public static final String SPATIAL_PANEL_TKSA51_S = "_0-0063_PanelS_1";
	public static final String SPATIAL_PANEL_TKSA51_M = "_0-0063_PanelM_1";
	
	public static final String SPATIAL_APERTURE_S_NAME = "Label_Aperture_S";
	public static final String SPATIAL_APERTURE_M_NAME = "Label_Aperture_M";
	
	/**
	 * Names for the TKSA51 and TKSA61 device variants, each with an S and an M version matching
	 * the label and panel names above.
	 */
	public static final String SPATIAL_TKSA51_S = "TKSA51_S";
	public static final String SPATIAL_TKSA51_M = "TKSA51_M";
	
	public static final String SPATIAL_TKSA61_S = "TKSA61_S";
	public static final String SPATIAL_TKSA61_M = "TKSA61_M";
}
