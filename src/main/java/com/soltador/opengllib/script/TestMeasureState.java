/*
 * Builds a script state holding one TestTransformState bound to the given spatial, with a duration
 * of 25.
 */
package com.soltador.opengllib.script;

import com.soltador.opengllib.spatial.Spatial;

public class TestMeasureState extends ScriptState {
	
	public TestMeasureState(Spatial spatial) {
		TestTransformState transform = new TestTransformState();
		transform.setSpatial(spatial);
		this.addTransform(spatial, transform);
		this.setDuration(25f);
	}

}
