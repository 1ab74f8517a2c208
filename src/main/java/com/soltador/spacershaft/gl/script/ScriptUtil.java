package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;
import com.soltador.utilities.Log;

/**
 * Shared constants and helpers that build ScriptedTransforms for the spacer shaft script states.
 * Rotations are in radians; 3.1415927 is pi and 0.47123894 is 0.15*pi (27 degrees).
 */
public class ScriptUtil {
	

	/**
	 * Log tag for LogCat output.
	 */
	private static final String TAG = "ScriptUtil";
	
	//Initial description state of the coupling
	protected static Vector3f ENGINE_POS_INITIAL = new Vector3f(0, 0, 0.06f);
	/**
	 * Half a turn about z.
	 */
	protected static Quaternion ENGINE_ROT_INITIAL = new Quaternion().fromAngles(0.0f, 0.0f, 3.1415927f);
	
	//Linear transform (only rotation) to get from Maya space to glSpace. 
	protected static Quaternion SCENE_DEFAULT_ROT = new Quaternion().fromAngles(0, 0.47123894f, 0.47123894f);
	/**
	 * Same as SCENE_DEFAULT_ROT, except the z angle is 0.85*pi, which is 0.7*pi more than the
	 * forward version.
	 */
	protected static Quaternion SCENE_DEFAULT_ROT_REVERSE = new Quaternion().fromAngles(0, 0.47123894f, 2.6703537f);
	
	protected static Vector3f ENGINE_POS_SHIM = new Vector3f(0, -.15f, 0.1f);
	
	//The initial rotation of the spacer shaft objects in the result view. 
	protected static Quaternion RESULT_LEFT_ROT = new Quaternion().fromAngles(0, 0.0f, 0.0f);
	protected static Quaternion RESULT_RIGHT_ROT = new Quaternion().fromAngles(0, 0.0f, 3.1415927f);
	
	/**
	 * Corner shim rest positions. Left and right are mirrored in x (about 0.15), and front and
	 * back differ only in y (-0.074 against -0.226). resetShims offsets these by 0.025 toward the
	 * centre line.
	 */
	public static Vector3f SHIM_FL_INITIAL = new Vector3f(-0.15f, -0.074f, -0.121f);
	public static Vector3f SHIM_BL_INITIAL = new Vector3f(-0.15f, -0.226f, -0.121f);
	public static Vector3f SHIM_FR_INITIAL = new Vector3f(0.15f,  -0.074f, -0.121f);
	public static Vector3f SHIM_BR_INITIAL = new Vector3f(0.15f,  -0.226f, -0.121f);
	
	/**
	 * Screw positions follow the same mirrored layout as the shims, 0.024 closer to x = 0 and
	 * 0.02404 higher in z.
	 */
	protected static Vector3f SCREW_FL_INITIAL = new Vector3f(-0.126f, -0.074f, -0.09696f);
	protected static Vector3f SCREW_BL_INITIAL = new Vector3f(-0.126f, -0.226f, -0.09696f);
	protected static Vector3f SCREW_FR_INITIAL = new Vector3f(0.126f,  -0.074f, -0.09696f);
	protected static Vector3f SCREW_BR_INITIAL = new Vector3f(0.126f,  -0.226f, -0.09696f);
	
	/** Minimum alpha value for object visibility. */
	public static final float MIN_ALPHA = 0.01f;
	/** Maximum alpha valid for objects that are not yet visible. */
	public static final float MAX_ALPHA = 0.99f;
	/** Small value used to make sure objects cannot be drawn in the same place. */
	public static final float MINIMUM_OFFSET = 0.00005f;
	
	/**
	 * Add a set of transforms to the given {@link ScriptState} that hide the 
	 * rotation arrows within the input scene. 
	 * 
	 * @param scene The scene to search for rotation arrows
	 * @param state The {@link ScriptState} to add transforms to
	 * 
	 * @return Returns the input {@link ScriptState} with transforms added
	 */
	protected static ScriptState hideRotationArrows(Node scene, ScriptState state) {
		// Each arrow is faded from its current alpha only when it is above MIN_ALPHA, so an
		// already hidden arrow adds no transform. A missing arrow name throws here.
		final Geometry rotationLeft = (Geometry) scene.getChildNamed(SpatialNames.SPATIAL_ROTATION_ARROW_LEFT, true);
	    if (((AbstractMaterial)rotationLeft.getMaterial()).getAlpha() > MIN_ALPHA) {
		    final ScriptedTransform leftTarget = new ScriptedTransform();
		    leftTarget.setSpatial(rotationLeft);
		    leftTarget.setStartAlpha(((AbstractMaterial)rotationLeft.getMaterial()).getAlpha());
		    leftTarget.setEndAlpha(0.0f);
		    state.addTransform(rotationLeft, leftTarget);
	    }
	    
	    final Geometry rotationRight = (Geometry) scene.getChildNamed(SpatialNames.SPATIAL_ROTATION_ARROW_RIGHT, true);
	    if (((AbstractMaterial)rotationRight.getMaterial()).getAlpha() > MIN_ALPHA) {
		    final ScriptedTransform rightTarget = new ScriptedTransform();
		    rightTarget.setSpatial(rotationRight);
		    rightTarget.setStartAlpha(((AbstractMaterial)rotationRight.getMaterial()).getAlpha());
		    rightTarget.setEndAlpha(0.0f);
		    state.addTransform(rotationRight, rightTarget);
	    }
	    
	    return state;
	}
	
	/**
	 * Add a transform to make the input device visible. 
	 * 
	 * @param movable
	 * @return
	 */
	protected static ScriptedTransform checkShowDevice(final Node movable) {
		// Expects the bracket's first child to be a Node whose first child is the cylinder mesh.
		// Its alpha decides whether the bracket counts as already shown.
		final Geometry movingCylinder = (Geometry) ((Node)movable.getChild(0)).getChild(0);
		final AbstractMaterial cyMat = (AbstractMaterial)movingCylinder.getMaterial();
		// Returns null when the cylinder is at least nearly opaque, so callers must check before
		// adding the transform.
		if (cyMat.getAlpha() < MAX_ALPHA) {
			final ScriptedTransform target = new ScriptedTransform();
			target.setSpatial(movable);
			target.setStartVisible(false);
			target.setEndVisible(true);
			return target;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Create a transformation that to make the inputed LDx bracket hidden.
	 * 
	 * @param movable The desired bracket to hide
	 * @return The created and new {@link ScriptedTransform}
	 */
	protected static ScriptedTransform checkHideDeviceForced(final Node movable) {
		// Unlike checkHideDevice, this ignores the current alpha and always returns a transform.
		final ScriptedTransform target = new ScriptedTransform();
		target.setSpatial(movable);
		target.setStartVisible(true);
		target.setEndVisible(false);
		
		return target;
	}
	
	/**
	 * If the input {@link Node} is visible, add a transform that will fade it
	 * out. Otherwise, do nothing. 
	 * 
	 * @param magnetic
	 * @return
	 */
	protected static ScriptedTransform checkHideDevice(final Node magnetic) {
		final Geometry magneticCylinder = (Geometry) ((Node)magnetic.getChild(0)).getChild(0);
		final AbstractMaterial maMat = (AbstractMaterial)magneticCylinder.getMaterial();
    	// Returns null when the device is already effectively transparent. Only visibility is
    	// scripted, so there is no alpha fade.
    	if (maMat.getAlpha() > MIN_ALPHA) {
    		final ScriptedTransform target = new ScriptedTransform();
    		target.setSpatial(magnetic);
    		target.setStartVisible(true);
    		target.setEndVisible(false);
    		return target;
    	}
    	else {
    		return null;
    	}
	}
	
	/**
	 * Adds transforms that keep all four corner shims visible and move them to their positions
	 * relative to the *_INITIAL constants. Left shims go +0.025 in x and right shims -0.025, so
	 * each pair moves toward x = 0. For example, FL ends at (-0.125, -0.074, -0.121).
	 */
	protected static void resetShims(Node scene, ScriptState state) {
		//Cache the four corner shims
    	final Spatial shimFL = scene.getChildNamed(SpatialNames.SPATIAL_SHIM_FL, true);
    	final Spatial shimFR = scene.getChildNamed(SpatialNames.SPATIAL_SHIM_FR, true);
    	final Spatial shimBL = scene.getChildNamed(SpatialNames.SPATIAL_SHIM_BL, true);
    	final Spatial shimBR = scene.getChildNamed(SpatialNames.SPATIAL_SHIM_BR, true);
    	
    	//Create the transformation for the front-left shim, moving it by 0.025 along the x axis
    	final ScriptedTransform flTransform = new ScriptedTransform();
    	flTransform.setSpatial(shimFL);
    	
    	//Ensure all shims are visible
    	flTransform.setStartVisible(true);
    	flTransform.setEndVisible(true);
    	
    	//See definition of constants at top of this file
    	flTransform.setEndTranslation(SHIM_FL_INITIAL.add(0.025f, 0.0f, 0.0f));
    	
    	//Create the transformation for the front-right shim, moving it by 0.025 along the x axis
    	final ScriptedTransform frTransform = new ScriptedTransform();
    	frTransform.setSpatial(shimFR);
    	frTransform.setStartVisible(true);
    	frTransform.setEndVisible(true);
    	//See definition of constants at top of this file
    	frTransform.setEndTranslation(SHIM_FR_INITIAL.add(-0.025f, 0.0f, 0.0f));
    	
    	//Create the transformation for the back-left shim, moving it by 0.025 along the x axis
    	final ScriptedTransform blTransform = new ScriptedTransform();
    	blTransform.setSpatial(shimBL);
    	blTransform.setStartVisible(true);
    	blTransform.setEndVisible(true);
    	//See definition of constants at top of this file
    	blTransform.setEndTranslation(SHIM_BL_INITIAL.add(0.025f, 0.0f, 0.0f));
    	
    	//Create the transformation for the back-right shim, moving it by 0.025 along the x axis
    	final ScriptedTransform brTransform = new ScriptedTransform();
    	brTransform.setSpatial(shimBR);
    	brTransform.setStartVisible(true);
    	brTransform.setEndVisible(true);
    	//See definition of constants at top of this file
    	brTransform.setEndTranslation(SHIM_BR_INITIAL.add(-0.025f, 0.0f, 0.0f));
    	
    	//Add Transformations to the given ScriptState
    	state.addTransform(shimFL, flTransform);
    	state.addTransform(shimFR, frTransform);
    	state.addTransform(shimBL, blTransform);
    	state.addTransform(shimBR, brTransform);
	}
	
	/**
	 * Create a {@link ScriptedTransform} to hide the fixed position display. 
	 * 
	 * @param scene
	 * @param state
	 */
	public static void hideFixedPositions(final Node scene, ScriptState state) {
		Log.d(TAG, "hideFixedPositions()");
		
		// Both markers are hidden. Because both flags are false, the alpha-fade branches below are
		// also allowed to run.
		toggleFixedPositionState(scene, state, false, false);
	}
	
	/**
	 * Create a {@link ScriptedTransform} to show the fixed position display. 
	 * 
	 * @param scene
	 * @param state
	 */
	public static void showFixedPositions(final Node scene, ScriptState state) {
		Log.d(TAG, "showFixedPositions()");
		
		toggleFixedPositionState(scene, state, true, true);
	}
	
	/**
	 * Add a {@link ScriptedTransform} to toggle the visible state of the fixed
	 * position indicator in the live view. The animation will depend upon the 
	 * initial and desired final visibility state of the target {@link Spatial}s.
	 * 
	 * @param scene A scene containing the fixed position spatials
	 * @param state A {@link ScriptState} to pane the {@link ScriptedTransform} for
	 * @param s1V The desired {@link Spatial} 1 final visibility state
	 * @param s2V The desired {@link Spatial} 2 final visibility state
	 */
	public static void toggleFixedPositionState(final Node scene, ScriptState state, boolean s1V, boolean s2V) {
		Log.d(TAG, "toggleFixedPositionState(scene, state, " + s1V + ", " + s2V + ")");
		
		//Cache the fixed alignment position spatials
		Node pointer = (Node) scene.getChildNamed("_0-0064_FixedAnglePointerTannenbaum2_iam", true);
		// Unlike ResultsView, these markers are searched recursively and cast to Geometry.
		final Geometry pos1 = (Geometry) pointer.getChildNamed("_pos_1", true);
		final Geometry pos2 = (Geometry) pointer.getChildNamed("_pos_2", true);
		
		// visible records whether an alpha fade was set up. When the visibility flag doesn't need
		// changing, the transform is added only if this is true.
		boolean visible = false;
		
		final ScriptedTransform target1 = new ScriptedTransform();
		if (s1V) {
			// For a marker that is meant to be shown, alpha below MAX_ALPHA means it is not yet
			// fully faded in, so it fades up to 1 from its current value.
			if (((AbstractMaterial)pos1.getMaterial()).getAlpha() < MAX_ALPHA) {
				target1.setStartAlpha(((AbstractMaterial)pos1.getMaterial()).getAlpha());
				target1.setEndAlpha(1.0f);
				visible = true;
			}
			// A transform can carry both an alpha fade and a visibility switch; either one is
			// enough for the transform to be added.
			if (!pos1.isVisible()) {
				target1.setStartVisible(false);
				target1.setEndVisible(true);
				target1.setSpatial(pos1);
				state.addTransform(pos1, target1);
			}
			else if (visible) {
				target1.setSpatial(pos1);
				state.addTransform(pos1, target1);
			}
		}
		else {
			// The marker fades out only when the other marker is also being hidden. When only this
			// one is hidden, it is switched off without an alpha fade.
			if (((AbstractMaterial)pos1.getMaterial()).getAlpha() > 0.0f && !s2V) {
				target1.setStartAlpha(((AbstractMaterial)pos1.getMaterial()).getAlpha());
				target1.setEndAlpha(0.0f);
				visible = true;
			}
			if (pos1.isVisible()) {
				target1.setStartVisible(true);
				target1.setEndVisible(false);
				target1.setSpatial(pos1);
				state.addTransform(pos1, target1);
			}
			else if (visible) {
				target1.setSpatial(pos1);
				state.addTransform(pos1, target1);
			}
		}
		// Reset so marker 2's decision does not inherit marker 1's fade.
		visible = false;
		
		final ScriptedTransform target2 = new ScriptedTransform();
		if (s2V) {
			if (((AbstractMaterial)pos2.getMaterial()).getAlpha() < MAX_ALPHA) {
				target2.setStartAlpha(((AbstractMaterial)pos2.getMaterial()).getAlpha());
				target2.setEndAlpha(1.0f);
				visible = true;
			}
			if (!pos2.isVisible()) {
				target2.setStartVisible(false);
				target2.setEndVisible(true);
				target2.setSpatial(pos2);
				state.addTransform(pos2, target2);
			}
			else if (visible) {
				target2.setSpatial(pos2);
				state.addTransform(pos2, target2);
			}
		}
		else {
			// Mirror of marker 1: fade out only when marker 1 is hidden as well.
			if (((AbstractMaterial)pos2.getMaterial()).getAlpha() > 0.0f && !s1V) {
				target2.setStartAlpha(((AbstractMaterial)pos2.getMaterial()).getAlpha());
				target2.setEndAlpha(0.0f);
				visible = true;
			}
			if (pos2.isVisible()) {
				target2.setStartVisible(true);
				target2.setEndVisible(false);
				target2.setSpatial(pos2);
				state.addTransform(pos2, target2);
			}
			else if (visible) {
				target2.setSpatial(pos2);
				state.addTransform(pos2, target2);
			}
		}
	}
}
