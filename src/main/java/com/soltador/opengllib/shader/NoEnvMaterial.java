/*
 * Shades a mesh with ambient, specular and, when lighting is on, diffuse terms, with an optional
 * 2D texture and no reflection map. initialize builds the shared program through AbstractMaterial
 * and stores locations in static fields shared by all instances. draw binds the program, arrays,
 * uniforms and texture and returns the position location, and afterDraw disables what draw
 * enabled. Alpha blending is turned on for every draw, whatever the alpha.
 */
package com.soltador.opengllib.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.soltador.opengllib.OpenGLUtil;

public class NoEnvMaterial extends AbstractMaterial {

    private static final long serialVersionUID = -5534952866554893640L;

    private static final String TAG = "NoEnvMaterial";

    private static final String A_TEXCOORD = "aTexCoord";
    private static final String A_NORMAL = "aNormal";
    private static final String A_POSITION = "aPosition";
    private static final String V_COLOR = "vColor";
    private static final String S_TEXTURE = "sTexture";
    private static final String U_USETEX = "uUseTexturing";
    private static final String U_SPECULAR = "uSpecularFactor";

    private static final float DEFAULT_SPECULAR_FACTOR = 1.0f;
    private static final String U_USELIGHT = "uUseLighting";

    /**
     * Filled once per class in initialize; until then each holds 0.
     */
    private static int sTexCoordHandle;
    private static int sNormalHandle;
    private static int sPositionHandle;
    private static int sColorHandle;
    private static int sTextureHandle;
    private static int sUseTexturingHandle;
    private static int sSpecularHandle;
    private static int sUseLightingHandle;
    /**
     * Per-instance settings; clone copies all four.
     */
    private float mSpecularFactor = DEFAULT_SPECULAR_FACTOR;
    private boolean mUseLighting = true;
    private boolean mUseTexture;
    private int mTextureRef = -1;

    public NoEnvMaterial() {
        super("NoEnvMaterial");
        // Passes view-space position and normal to the fragment stage, with a camera vector toward
        // the fixed point (1, 0, 1) and a light position transformed with w = 0.
        vertexShaderCode = "precision highp float;precision highp int;"
                + "uniform mat4 uMVPMatrix;" + "uniform mat4 uMVMatrix;"
                + "uniform mat4 uViewMatrix;" + "uniform vec3 u_LightPos;"
                + "attribute vec4 aPosition;" + "attribute vec3 aNormal;"
                + "attribute vec2 aTexCoord;" + "varying vec3 vPosition;"
                + "varying vec3 vLightPos;" + "varying vec3 vNormal;"
                + "varying vec3 vCameraVector;" + "varying vec2 vTexCoord;"
                +

                "void main() {"
                + "vPosition = vec3(uMVMatrix * aPosition);"
                + "vNormal = normalize(vec3(uMVMatrix * vec4(aNormal, 0.0)));"
                + "vCameraVector = normalize(vec3(1.0, 0.0, 1.0) - vPosition.xyz);"
                + "vLightPos = vec3(uViewMatrix * vec4(u_LightPos, 0.0));"
                + "vTexCoord = aTexCoord;"
                + "gl_Position = uMVPMatrix * aPosition;" + "}";

        // With uUseLighting off the diffuse factor is 1, so texture × color shows in full, while
        // the specular term still depends on normal and light. rgb = tex·color·diffuse + 0.1·color
        // + min(color + 0.5, 1)·spec, with no 0.9 scale, so color 1 with diffuse 1 already sums to
        // at least 1.1. A fragment with uAlpha exactly 0 is discarded.
        fragmentShaderCode = "precision highp float;precision highp int;"
                + "uniform sampler2D sEnvMap;"
                + "uniform sampler2D sTexture;" + "uniform vec4 vColor;"
                + "uniform float uAlpha;" + "uniform int uUseTexturing;"
                + "uniform int uUseLighting;" + "uniform float uSpecularFactor;"
                + "varying vec3 vPosition;" + "varying vec3 vLightPos;"
                + "varying vec3 vNormal;" + "varying vec3 vCameraVector;"
                + "varying vec2 vTexCoord;" + "void main() {"
                + "if(uAlpha == 0.00){discard;} else {"
                + "float distance = length(vLightPos - vPosition);"
                + "vec3 lightVector = normalize(vLightPos - vPosition);"
                + "float vDiffuseFactor =  1.0;"
                + "if(uUseLighting == 1){"
                + " vDiffuseFactor = max(dot(vNormal, lightVector), 0.0);"
                + "}"
                + "float ambientFactor = 0.1;"
                + "vec3 halfAngle = normalize(vCameraVector + lightVector);"
                + "float specularFactor = pow(clamp(dot(vNormal, halfAngle), 0.0, 1.0), 8.0) * uSpecularFactor;"
                + "vec4 specularColor = min(vColor + 0.5, 1.0);"
                + "vec4 texColor = vec4(1.0, 1.0, 1.0, 1.0);"
                + "if (uUseTexturing == 1){"
                + "  texColor = texture2D(sTexture, vec2(vTexCoord.x, vTexCoord.y));"
                + "}"
                + "gl_FragColor.rgb = texColor.rgb * vColor.rgb * vDiffuseFactor "
                + " "
                + "+ vColor.rgb * ambientFactor "
                + "+ specularColor.rgb * specularFactor" + " ;"
                + "gl_FragColor.a = uAlpha * texColor.a;" + "}" + "}";
    }

    @Override
    public void initialize() {
        // Runs first so the shared program exists before locations are read; setInitialized below
        // makes both steps skip for later instances.
        super.initialize();
        if (!isInitialized()) {
            Log.v(TAG, "The material is not initialized. Initializing. "
                    + getMaterialName());

            sPositionHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_POSITION);
            OpenGLUtil.checkGlError("mPositionHandle");
            sNormalHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_NORMAL);
            OpenGLUtil.checkGlError("mNormalHandle");
            sTexCoordHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_TEXCOORD);
            OpenGLUtil.checkGlError("mTexCoordHandle");
            sColorHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    V_COLOR);
            OpenGLUtil.checkGlError("mColorHandle");
            sTextureHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    S_TEXTURE);
            sUseTexturingHandle = GLES20.glGetUniformLocation(
                    getShaderProgram(), U_USETEX);
            sSpecularHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    U_SPECULAR);
            // If the linker drops uUseLighting this location is -1, and the upload in draw has no
            // effect.
            sUseLightingHandle = GLES20.glGetUniformLocation(
                    getShaderProgram(), U_USELIGHT);
            OpenGLUtil.checkGlError("mEnvMapHandle");
            setInitialized();
        }
    }

    @Override
    public int draw() {
        // Binds the program and uploads alpha; every uniform below goes to that bound program.
        super.draw();

        GLES20.glEnableVertexAttribArray(sPositionHandle);
        GLES20.glEnableVertexAttribArray(sNormalHandle);
        // Uploads four floats from index 0 of color, so the array needs at least four entries.
        GLES20.glUniform4fv(sColorHandle, 1, color, 0);
        GLES20.glUniform1f(sSpecularHandle, mSpecularFactor);
        // Sent as an int because the shader compares the flag with 1.
        GLES20.glUniform1i(sUseLightingHandle, mUseLighting ? 1 : 0);

        if (mUseTexture) {
            GLES20.glEnableVertexAttribArray(sTexCoordHandle);

            // The sampler is pointed at unit 1 to match glActiveTexture below; with the flag at 0
            // the shader uses white instead.
            GLES20.glUniform1i(sTextureHandle, 1);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureRef);

            GLES20.glUniform1i(sUseTexturingHandle, 1);
        } else {
            GLES20.glUniform1i(sUseTexturingHandle, 0);
        }

        // Always enabled here and always disabled in afterDraw, so the pair stays balanced
        // whatever the alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The caller receives the position attribute location for binding vertex data.
        return sPositionHandle;

    }

    @Override
    public void afterDraw() {
        GLES20.glDisableVertexAttribArray(sPositionHandle);
        GLES20.glDisableVertexAttribArray(sNormalHandle);

        // Mirrors the enable in draw, so mUseTexture should not change between the two calls.
        if (mUseTexture) {
            GLES20.glDisableVertexAttribArray(sTexCoordHandle);
        }
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    /**
     * Copies alpha, a separate color array, texture, lighting and specular settings; the name is
     * not copied.
     */
    public Material clone() {
        NoEnvMaterial cloned = new NoEnvMaterial();
        cloned.setAlpha(getAlpha());
        cloned.color = color.clone();

        cloned.mTextureRef = mTextureRef;
        cloned.mUseTexture = mUseTexture;
        cloned.mUseLighting = mUseLighting;
        cloned.mSpecularFactor = mSpecularFactor;

        return cloned;
    }

    public void setColor(float[] color) {
        // Keeps the caller's array, so later edits to it show on the next draw.
        this.color = color;
    }

    public void setTexture(int textureRef) {

        mTextureRef = textureRef;
        // Turns texturing on only for a reference above 0 and never turns it off, so setTexture(0)
        // leaves the flag as it was.
        if (sTexCoordHandle > -1 && textureRef > 0) {
            mUseTexture = true;
        }
    }

    public int getTexture() {
        return mTextureRef;
    }

    public void setSpecularFactor(float factor) {
        mSpecularFactor = factor;
    }

    public void setUseLighting(boolean use) {
        // Read on each draw; off makes the diffuse factor 1 in the shader.
        mUseLighting = use;
    }

}
