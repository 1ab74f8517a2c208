/*
 * Scripted transform with start rotation from angles (0, 0, π) and end from (0, 0, 0.75π).
 */
package com.soltador.opengllib.script;

import com.soltador.opengllib.math.Quaternion;

public class TestTransformState extends ScriptedTransform {

	public TestTransformState(){
		super("TestTransformState");
		this.setStartRotation(new Quaternion().fromAngles(0f, 0f, (float)Math.PI));
		this.setEndRotation(new Quaternion().fromAngles(0f, 0f, (float)(0.75 * Math.PI)));
	}

}
