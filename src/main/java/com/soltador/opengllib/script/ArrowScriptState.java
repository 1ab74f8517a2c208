/*
 * Builds a 0.25-second state that fades two spatials at once, each shown to alpha or hidden
 * according to its own flag.
 */
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Spatial;

/**
 * Class that control arrows visibility and transformations.
 * <p>
 */

public class ArrowScriptState extends ScriptStateTransforms
{
	public ArrowScriptState (Spatial spatial1, boolean show1, Spatial spatial2, boolean show2, float alpha) {
		// A hidden spatial whose alpha is already 0 yields null here, and the super constructor
		// skips nulls.
		super((show1? CommonTransforms.showSpatial(spatial1, alpha): CommonTransforms.hideSpatial(spatial1)),
			 (show2? CommonTransforms.showSpatial(spatial2, alpha): CommonTransforms.hideSpatial(spatial2)));
		setDuration(0.25f);
	}
}
