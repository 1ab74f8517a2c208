/*
 * Static factories that build ScriptedTransform alpha fades for one spatial, which
 * ScriptStateTransforms subclasses such as ArrowScriptState and HideSpatial collect into timed
 * states. showSpatial and hideSpatial read the start alpha from the spatial's material. For a
 * fixed set of arrow names they also switch visibility immediately. The forced variants take the
 * current alpha from the caller and also set start and end visibility on the transform. A null
 * return means no fade is needed, and ScriptStateTransforms skips null entries.
 */
package com.soltador.opengllib.script;

import android.util.Log;

import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Spatial;

/**
 * A parent class which provides a few common transforms which may be reused.
 * <p>
 */

public class CommonTransforms
{
	private static final String TAG = CommonTransforms.class.getSimpleName();
	
	/**
	 * Always returns a transform, even when the current alpha already equals targetAlpha; no start
	 * or end visibility is set on it.
	 */
	public static ScriptedTransform showSpatial(Spatial spatial, float targetAlpha) {
		Log.d(TAG,"Show spatial " + spatial.getName());
		// Arrow spatials get their visibility switched on directly
		if ((spatial.getName().equalsIgnoreCase("Arrow_Back_Right")) ||(spatial.getName().equalsIgnoreCase("Arrow_Back_Left")) ||
			(spatial.getName().equalsIgnoreCase("Arrow_Front_Right")) ||(spatial.getName().equalsIgnoreCase("Arrow_Front_Left")) ||
			(spatial.getName().equalsIgnoreCase("Arrows_Back_Up")) || (spatial.getName().equalsIgnoreCase("Arrows_Front_Up")) ||
			(spatial.getName().equalsIgnoreCase("Arrows_Back_Down")) || (spatial.getName().equalsIgnoreCase("Arrows_Front_Down")) ||
				(spatial.getName().equalsIgnoreCase("RotationGreenRight")) || (spatial.getName().equalsIgnoreCase("RotationGreenLeft")) ||
				(spatial.getName().equalsIgnoreCase("_0-0034_RotationRedLeft_1")) || (spatial.getName().equalsIgnoreCase("_0-0034_RotationRedRight_1")) ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_1")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_2"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_3")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_4"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_5")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_6"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_7")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_8"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_1")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_2"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_3")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_4"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_5")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_6"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_7")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_8"))  ||
				(spatial.getName().equalsIgnoreCase("Arrow_X_Left")) || (spatial.getName().equalsIgnoreCase("Arrow_X_Right"))  ||
				(spatial.getName().equalsIgnoreCase("Arrow_Y_Front")) || (spatial.getName().equalsIgnoreCase("Arrow_Y_Back"))
		)		{

			Log.d(TAG,"ShowSpatial inside if " + spatial.getName());
			// Names are matched case-insensitively, so arrow_x_left also takes this branch; any
			// other spatial keeps its visibility and only gets the alpha fade.
			spatial.setVisible(true);

		}

		ScriptedTransform transform = new ScriptedTransform("showSpatial");
		transform.setSpatial(spatial);
		// The spatial must be a Geometry whose material is an AbstractMaterial, because the start
		// alpha is read through these casts; otherwise a ClassCastException is thrown.
		transform.setStartAlpha(((AbstractMaterial)((Geometry)spatial).getMaterial()).getAlpha());
		transform.setEndAlpha(targetAlpha);
		return transform;
	}

	/**
	 * Returns null when the material alpha is exactly 0, but the name check below runs first, so a
	 * matching arrow is hidden either way.
	 */
	public static ScriptedTransform hideSpatial(Spatial spatial) {
		ScriptedTransform transform = new ScriptedTransform("hideSpatial");

		Log.d(TAG,"hideSpatial " + spatial.getName());
		// Arrow spatials get their visibility switched off directly
		if ((spatial.getName().equalsIgnoreCase("Arrow_Back_Right")) ||(spatial.getName().equalsIgnoreCase("Arrow_Back_Left")) ||
				(spatial.getName().equalsIgnoreCase("Arrow_Front_Right")) ||(spatial.getName().equalsIgnoreCase("Arrow_Front_Left")) ||
				(spatial.getName().equalsIgnoreCase("Arrows_Back_Up")) || (spatial.getName().equalsIgnoreCase("Arrows_Front_Up")) ||
				(spatial.getName().equalsIgnoreCase("Arrows_Back_Down")) || (spatial.getName().equalsIgnoreCase("Arrows_Front_Down")) ||
				(spatial.getName().equalsIgnoreCase("RotationGreenRight")) || (spatial.getName().equalsIgnoreCase("RotationGreenLeft")) ||
				(spatial.getName().equalsIgnoreCase("_0-0034_RotationRedLeft_1")) || (spatial.getName().equalsIgnoreCase("_0-0034_RotationRedRight_1")) ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_1")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_2"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_3")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_4"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_5")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_6"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilHor_7")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilHor_8"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_1")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_2"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_3")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_4"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_5")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_6"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_7")) || (spatial.getName().equalsIgnoreCase("_0-0064_PilVert_8"))  ||
				(spatial.getName().equalsIgnoreCase("_0-0064_PilVert_9")) || (spatial.getName().equalsIgnoreCase("Arrow_X_Left"))    ||
				(spatial.getName().equalsIgnoreCase("Arrow_X_Right")) || (spatial.getName().equalsIgnoreCase("Arrow_Y_Front")) ||
				(spatial.getName().equalsIgnoreCase("Arrow_Y_Back"))


		)	{
			Log.d(TAG,"Inside if hidespatial"+ spatial.getName());
			spatial.setVisible(false);
		}

		// Same Geometry and AbstractMaterial cast rule as showSpatial; it runs after the
		// visibility switch above.
		float currentAlpha = ((AbstractMaterial)((Geometry)spatial).getMaterial()).getAlpha();
		// Float.compare gives an exact test, so an alpha of 0.001 still produces a fade from 0.001
		// to 0.
		if (Float.compare(currentAlpha, 0f) != 0)
		{
			transform.setSpatial(spatial);
			transform.setStartAlpha(currentAlpha);
			transform.setEndAlpha(0);
			return transform;
		}
		return null;
	}

	/**
	 * Sometimes we need to show a spatial, even if both target alpha and currentAlpha is the same.
	 */
	public static ScriptedTransform showSpatialForced(Spatial spatial, float currentAlpha, float targetAlpha)
	{
		Log.d(TAG,"showSpatialForced " + spatial.getName() + " " +currentAlpha + " " + targetAlpha);

		// Only an exact match skips the fade: current 0.5 and target 0.5 make the spatial visible
		// and return null. Current 0.49 and target 0.5 instead give a fade that keeps visibility
		// on at both ends.
		if (Float.compare(currentAlpha, targetAlpha) == 0)
		{
			Log.w(TAG, "Transform already visible. Aborting transform" + spatial.getName());
			spatial.setVisible(true);
			return null;
		}
		
		Log.d(TAG, "showSpatialForced() "+ spatial.getName() + " " + currentAlpha + " " + targetAlpha);
		ScriptedTransform transform = new ScriptedTransform("showSpatialForced "+ spatial.getName());
		transform.setSpatial(spatial);
		transform.setStartAlpha(currentAlpha);
		transform.setEndAlpha(targetAlpha);
		transform.setStartVisible(true);
		transform.setEndVisible(true);
		return transform;
	}

	public static ScriptedTransform hideSpatialForced(Spatial spatial, float currentAlpha)
	{		
		Log.d(TAG, "hideSpatialForced() "+ spatial.getName() + " " + currentAlpha);
		// Below 0.1 the fade is skipped: current 0.05 hides the spatial at once and returns null,
		// as does any spatial that is already invisible. At 0.1 or more the spatial fades to 0 and
		// ends invisible.
		if (currentAlpha < 0.1f || !spatial.isVisible())
		{
			spatial.setVisible(false);
			return null;
		}
		else
		{
			ScriptedTransform transform = new ScriptedTransform("hideSpatialForced "+ spatial.getName());
			transform.setSpatial(spatial);
			transform.setStartAlpha(currentAlpha);
			transform.setEndAlpha(0);
			transform.setStartVisible(true);
			transform.setEndVisible(false);
			return transform;
		}
	}

	/**
	 * Unlike hideSpatialForced, this makes no alpha or visibility check. It returns a fade from
	 * currentAlpha to 0 every time, with visibility false at both start and end.
	 */
	public static ScriptedTransform hideSpatialForcedForMachineTrain(Spatial spatial, float currentAlpha)
	{
		Log.d(TAG, "hideSpatialForcedForMachineTrain() "+ spatial.getName() + " " + currentAlpha);

		ScriptedTransform transform = new ScriptedTransform("hideSpatialForced "+ spatial.getName());
		transform.setSpatial(spatial);
		transform.setStartAlpha(currentAlpha);
		transform.setEndAlpha(0);
		transform.setStartVisible(false);
		transform.setEndVisible(false);
		return transform;

	}
}
