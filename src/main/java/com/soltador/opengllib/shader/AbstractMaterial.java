/*
 * Compiles and links a GLSL program from the vertex and fragment source a subclass assigns. It
 * keeps the program, its uAlpha location and an initialized flag in static maps keyed by the
 * simple class name, so every instance of one concrete class shares one program. A subclass's
 * initialize calls this initialize first, reads its own locations, then calls setInitialized. draw
 * binds the shared program and uploads this instance's alpha, and cleanup empties the maps so the
 * next initialize builds everything again.
 */
package com.soltador.opengllib.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.soltador.opengllib.OpenGLUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public abstract class AbstractMaterial implements Material {

	protected static final int NOT_INIT = -1;

	private static final long serialVersionUID = -5586281938968742549L;

	private static final String TAG = "AbstractMaterial";

	public static final String U_ALPHA = "uAlpha";
	/**
	 * Keyed by getMaterialName(); entries live until cleanup() clears them.
	 */
	private static final HashMap<String, Integer> sAlphaHandleHash = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> sProgramHash = new HashMap<String, Integer>();
	private static final HashMap<String, Boolean> sInitializedHash = new HashMap<String, Boolean>();
	/**
	 * Transient, so writeObject and readObject carry its four entries by hand; the default is
	 * opaque white.
	 */
	protected transient float[] color = { 1, 1, 1, 1 };
	private float alpha = 1f;
	protected String vertexShaderCode;
	protected String fragmentShaderCode;

	private String mMaterialName;

    private String name;



	public AbstractMaterial(String cacheKey) {
		mMaterialName = getClass().getSimpleName();
	}

	@Override
	public Material clone() {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public void destroy() {
		// Deletes the program stored for this class name, which every instance of the class
		// shares.
		GLES20.glDeleteProgram(getShaderProgram());
	}

	@Override
	public void initialize() {
		Log.v(TAG, "initialize() " + getMaterialName());
		// Skipped once setInitialized has run for this class name, so later instances reuse the
		// stored program.
		if (!isInitialized()) {
			int vertexShader = OpenGLUtil.loadShader(GLES20.GL_VERTEX_SHADER,
					vertexShaderCode);
			OpenGLUtil.checkGlError("load vertex shader" + vertexShader);
			int fragmentShader = OpenGLUtil.loadShader(
					GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
			OpenGLUtil.checkGlError("load frag shader" + fragmentShader);

			int program = GLES20.glCreateProgram();
			OpenGLUtil.checkGlError("create program " + program);
			Log.v(TAG, "Initializing material with program: " + program);

			GLES20.glAttachShader(program, vertexShader);
			OpenGLUtil.checkGlError("attach vert shader");
			GLES20.glAttachShader(program, fragmentShader);
			OpenGLUtil.checkGlError("attach frag shader");

			GLES20.glLinkProgram(program);
			OpenGLUtil.checkGlError("glLinkProgram");
			// Shaders attached to a program are only flagged for deletion, so the linked program
			// stays usable.
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);

			// Save the shared program
			sProgramHash.put(getMaterialName(), program);
			// Must follow the put above, because getShaderProgram reads the program back from that
			// map.
			sAlphaHandleHash.put(getMaterialName(), GLES20.glGetUniformLocation(
					getShaderProgram(), "uAlpha"));
		}
	}

	@Override
	public int draw() {
		synchronized (this) {
			GLES20.glUseProgram(getShaderProgram());
			GLES20.glUniform1f(getAlphaHandle(), alpha);
			// The base returns -1 (NOT_INIT); subclasses return the position attribute location
			// instead.
			return NOT_INIT;
		}
	}

	@Override
	public boolean isInitialized() {
		if (sInitializedHash.get(getMaterialName()) == null) {
			return false;
		}
		return sInitializedHash.get(getMaterialName());
	}

	private int getAlphaHandle() {
		// Unboxes the stored Integer, so initialize must already have run for this class name.
		return sAlphaHandleHash.get(getMaterialName());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// Writes color[0] through color[3] after the default fields; readObject reads them back in
		// the same order.
		out.writeFloat(color[0]);
		out.writeFloat(color[1]);
		out.writeFloat(color[2]);
		out.writeFloat(color[3]);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();

		color = new float[4];
		color[0] = in.readFloat();
		color[1] = in.readFloat();
		color[2] = in.readFloat();
		color[3] = in.readFloat();
	}

	public void setInitialized() {
		// Adds true only when no entry exists; cleanup() removes the entry, which lets initialize
		// run again.
		if (sInitializedHash.get(getMaterialName()) == null) {
			sInitializedHash.put(getMaterialName(), true);
		}

	}

	@Override
	public int getShaderProgram() {
		if (sProgramHash == null || sProgramHash.get(getMaterialName()) == null) {
			return NOT_INIT;
		} else {
			return sProgramHash.get(getMaterialName());
		}
	}

	public float getAlpha() {
		return this.alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public String getMaterialName() {
		if (mMaterialName == null) {
			mMaterialName = getClass().getSimpleName();
		}
		return mMaterialName;
	}

	/**
	 * Clears only the Java-side maps; no GL object is deleted here.
	 */
	public static void cleanup() {
		Log.v(TAG, "clearPrograms()");
		sProgramHash.clear();
		sAlphaHandleHash.clear();
		sInitializedHash.clear();

	}

}
