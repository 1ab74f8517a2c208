/*
 * Contract for a shader material: set up its GL program, bind it around each draw and afterDraw,
 * and release it with destroy.
 */
package com.soltador.opengllib.shader;

import java.io.Serializable;

public interface Material extends Serializable {

	public abstract Material clone();

	public abstract void initialize();

	public abstract String getMaterialName();

	public abstract int getShaderProgram();

	public abstract boolean isInitialized();

	public abstract int draw();

	public abstract void destroy();

    public abstract void setName(String mName);

    public abstract String getName();

    public abstract void afterDraw();
}
