/*
 * Wraps the fade-out from CommonTransforms.hideSpatial in a 0.25-second state; if the alpha is
 * already 0, the state holds no transform.
 */
package com.soltador.opengllib.script;

import android.util.Log;

import com.soltador.opengllib.spatial.Spatial;

public class HideSpatial extends ScriptStateTransforms
{
	private static final String TAG = HideSpatial.class.getSimpleName();

	public HideSpatial( Spatial spatial)
	{
		super(CommonTransforms.hideSpatial(spatial));
		Log.d(TAG,"HideSpatial " + spatial.getName() );
		setDuration(0.25f);
	}
}
