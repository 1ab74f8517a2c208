/*
 * Script state that runs CommonTransforms.showSpatial for the target and value over a duration of
 * 0.25, logging each construction.
 */
package com.soltador.opengllib.script;

import android.util.Log;

import com.soltador.opengllib.spatial.Spatial;

public class ShowSpatial extends ScriptStateTransforms {
	
	private static final String TAG = "ShowSpatial";

	public ShowSpatial(Spatial target, float value){
		super(CommonTransforms.showSpatial(target, value));
		Log.d(TAG, "ShowSpatial(" + target.getName() + ", " + value + ")");
		this.setDuration(0.25f);
	}

}
