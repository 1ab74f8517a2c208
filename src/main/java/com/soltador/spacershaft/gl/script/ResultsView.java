/*
 * Builds the script state that moves the 3D scene into the results display at the end of an
 * alignment calculation. The constructor looks up the spatials it needs by name and registers one
 * alpha or visibility transform per spatial on this state. The two dimension images fade in, while
 * the brackets, left shaft image, coupling and any visible arrows are hidden or faded out. The
 * optional rotation of the result node is applied immediately, and the fixed-position markers fade
 * only for sliding setups. All registered transforms share the duration set at the end.
 */
package com.soltador.spacershaft.gl.script;

import android.util.Log;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/**
 * A {@link ScriptState} for viewing a 3D scene at the conclusion of a 
 * spacer shaft alignment calculation. 
 * 
 * This view includes dimension and position indicators for both the live shaft
 * display and the images shown on the bottom left and right of the screen. 
 */
public class ResultsView extends ScriptState {
	
	/**
	 * Used for logging output. 
	 */
	private static final String TAG = "ResultView";

    /**
     * Create a new {@link ResultsView} for the given scene.
     * 
     * @param scene
     * @param rotated
     * @param isSliding
     */
	public ResultsView(final Node scene, boolean rotated, boolean isSliding) { 
		// The parent state must be constructed before the movement lock and transforms are set on
		// it.
		super();
		
		//Prevents dragging of the live view to a new rotation
    	this.setLockMovement(true);
    	
    	//Cache spatial variables
    	final Spatial side_top = scene.getChildNamed(SpatialNames.SPATIAL_RESULT_VERTICAL, true);
    	// The bottom image has no null check of its own; it is only used inside the top image's
    	// null check, so the two are expected to be found together.
    	final Spatial side_bottom = scene.getChildNamed(SpatialNames.SPATIAL_RESULT_HORIZONTAL, true);
    	if (rotated) {
    		// When rotated, the result node gets a clone of RESULT_RIGHT_ROT, a half turn about
    		// the third angle, instead of the shared static constant itself.
    		scene.getChildNamed(SpatialNames.SPATIAL_RESULT_NODE, true).setLocalRotation(ScriptUtil.RESULT_RIGHT_ROT.clone());
    	}
    	final Node movable = (Node) scene.getChildNamed(SpatialNames.SPATIAL_MOVABLE_NAME, true);
    	final Node stationary = (Node) scene.getChildNamed(SpatialNames.SPATIAL_STATIONARY_NAME, true);
    	scene.getChildNamed(SpatialNames.SPATIAL_SHAFT, true);
    	final Spatial leftShaft = scene.getChildNamed(SpatialNames.SPATIAL_SHAFT_LEFT, true);
    	final Spatial coupling = scene.getChildNamed(SpatialNames.SPATIAL_COUPLING_NAME, true);
    	final Node pointer = (Node) scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
    	final Spatial pos1 = pointer.getChildNamed("_pos_1", false);
    	final Spatial pos2 = pointer.getChildNamed("_pos_2", false);
    	
    	//Fade in dimension images
    	if (null != side_top) {
			final ScriptedTransform topTransform = new ScriptedTransform();
			topTransform.setSpatial(side_top);
			topTransform.setStartAlpha(0.0f);
			topTransform.setEndAlpha(1.0f);
			this.addTransform(side_top, topTransform);
    	
			final ScriptedTransform botTransform = new ScriptedTransform();
			botTransform.setSpatial(side_bottom);
			botTransform.setStartAlpha(0.0f);
			botTransform.setEndAlpha(1.0f);
			this.addTransform(side_bottom, botTransform);
		
			// The forced variant builds a visible-to-hidden transform without checking the
			// bracket's current alpha, unlike checkHideDevice.
			final ScriptedTransform movingDevice = ScriptUtil.checkHideDeviceForced(movable);
			if (null != movingDevice) {
				this.addTransform(movable, movingDevice);
			}
			
			final ScriptedTransform stationaryDevice = ScriptUtil.checkHideDeviceForced(stationary);
			if (null != stationaryDevice) {
				this.addTransform(stationary, stationaryDevice);
			}
			
			// The left shaft image always fades from fully opaque to transparent, whatever its
			// current alpha.
			final ScriptedTransform shaftTransform = new ScriptedTransform();
			shaftTransform.setSpatial(leftShaft);
			shaftTransform.setStartAlpha(1.0f);
			shaftTransform.setEndAlpha(0.0f);
			this.addTransform(leftShaft, shaftTransform);
    	}
    	
    	// The coupling must be a Node whose first child is a Geometry with an AbstractMaterial, or
    	// these casts throw a ClassCastException.
    	Log.d(TAG, "ResultsView: coupling get alpha " + ((AbstractMaterial)((Geometry)((Node) coupling).getChild(0)).getMaterial()).getAlpha());
    	
    	// The coupling fade starts at 1.0 rather than at the material's current alpha.
    	final ScriptedTransform couplingOut = new ScriptedTransform();
    	couplingOut.setSpatial(coupling);
    	couplingOut.setStartAlpha(1.0f);
    	couplingOut.setEndAlpha(0.0f);
    	this.addTransform(coupling, couplingOut);
    	
    	// Sliding setups also fade out both fixed-position markers found under the pointer node.
    	if (isSliding) {
    		final ScriptedTransform pos1Out = new ScriptedTransform();
    		pos1Out.setSpatial(pos1);
    		pos1Out.setStartAlpha(1.0f);
    		pos1Out.setEndAlpha(0.0f);
    		this.addTransform(pos1, pos1Out);
    		
    		final ScriptedTransform pos2Out = new ScriptedTransform();
    		pos2Out.setSpatial(pos2);
    		pos2Out.setStartAlpha(1.0f);
    		pos2Out.setEndAlpha(0.0f);
    		this.addTransform(pos2, pos2Out);
    	}
    	
    	//Hide horizontal arrows
    	final Node horArrows = (Node) scene.getChildNamed(SpatialNames.SPATIAL_HORIZONTAL_ARROWS, true);
    	
    	final Geometry frontLeft = (Geometry) horArrows.getChildNamed(SpatialNames.SPATIAL_ARROWS_FL, true);
    	final Geometry frontRight = (Geometry) horArrows.getChildNamed(SpatialNames.SPATIAL_ARROWS_FR, true);
    	final Geometry backLeft = (Geometry) horArrows.getChildNamed(SpatialNames.SPATIAL_ARROWS_BL, true);
    	final Geometry backRight = (Geometry) horArrows.getChildNamed(SpatialNames.SPATIAL_ARROWS_BR, true);
    	
    	// Only arrows still above MIN_ALPHA (0.01) get a transform. The fade starts from the
    	// current alpha, so an arrow at 0.6 fades from 0.6 to 0 without a jump. An arrow at 0.005
    	// is left untouched.
    	if (((AbstractMaterial)frontLeft.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
	    	final ScriptedTransform frontLeftOut = new ScriptedTransform();
	    	frontLeftOut.setSpatial(frontLeft);
	    	frontLeftOut.setStartAlpha(((AbstractMaterial)frontLeft.getMaterial()).getAlpha());
	    	frontLeftOut.setEndAlpha(0.0f);
	    	// Both visibility flags are false, so the arrow ends hidden as well as transparent.
	    	frontLeftOut.setStartVisible(false);
	    	frontLeftOut.setEndVisible(false);
	    	this.addTransform(frontLeft, frontLeftOut);
    	}
    	
    	if (((AbstractMaterial)frontRight.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
	    	final ScriptedTransform frontRightOut = new ScriptedTransform();
	    	frontRightOut.setSpatial(frontRight);
	    	frontRightOut.setStartAlpha(((AbstractMaterial)frontRight.getMaterial()).getAlpha());
	    	frontRightOut.setEndAlpha(0.0f);
	    	frontRightOut.setStartVisible(false);
	    	frontRightOut.setEndVisible(false);
	    	this.addTransform(frontRight, frontRightOut);
    	}
    	
    	if (((AbstractMaterial)backLeft.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
	    	final ScriptedTransform backLeftOut = new ScriptedTransform();
	    	backLeftOut.setSpatial(backLeft);
	    	backLeftOut.setStartAlpha(((AbstractMaterial)backLeft.getMaterial()).getAlpha());
	    	backLeftOut.setEndAlpha(0.0f);
	    	backLeftOut.setStartVisible(false);
	    	backLeftOut.setEndVisible(false);
	    	this.addTransform(backLeft, backLeftOut);
    	}
    	
    	if (((AbstractMaterial)backRight.getMaterial()).getAlpha() > ScriptUtil.MIN_ALPHA) {
	    	final ScriptedTransform backRightOut = new ScriptedTransform();
	    	backRightOut.setSpatial(backRight);
	    	backRightOut.setStartAlpha(((AbstractMaterial)backRight.getMaterial()).getAlpha());
	    	backRightOut.setEndAlpha(0.0f);
	    	backRightOut.setStartVisible(false);
	    	backRightOut.setEndVisible(false);
	    	this.addTransform(backRight, backRightOut);
    	}
    	
    	//Hide the rotation arrows
    	ScriptUtil.hideRotationArrows(scene, this);
    	
    	// Every transform added above shares this single duration of 0.5.
    	this.setDuration(0.5f);
	}
}
