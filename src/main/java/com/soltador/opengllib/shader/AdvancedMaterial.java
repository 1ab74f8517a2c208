/*
 * Shades a mesh with diffuse, ambient and specular lighting, plus an optional 2D texture and an
 * optional reflection map whose coordinates come from the reflected view-space position.
 * initialize builds the shared program through AbstractMaterial, then stores attribute and uniform
 * locations in static fields that every instance reads. draw binds the program and enables the
 * position and normal arrays. It uploads color, specular factor and the two on/off flags, binds
 * textures, and returns the position location; afterDraw undoes the array and blend state. The
 * reflection map reference is static, so setEnvMap affects all instances.
 */
package com.soltador.opengllib.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.soltador.opengllib.OpenGLUtil;

public class AdvancedMaterial extends AbstractMaterial {

    private static final String TAG = "AdvancedMaterial";

    private static final long serialVersionUID = -3511009217530626527L;
    /**
     * Multiplies the shader's specular term; 0 removes highlights.
     */
    private float mSpecularFactor = 1f;
    private boolean mUseEnvMap = true;
    private boolean mUseTexture;
    /**
     * -1 means no texture assigned; draw binds it on texture unit 1 only when mUseTexture is set.
     */
    private int mTextureRef = -1;

    private static final String A_TEXCOORD = "aTexCoord";
    private static final String A_NORMAL = "aNormal";
    private static final String A_POSITION = "aPosition";
    private static final String U_LIGHTPOS = "u_LightPos";
    private static final String V_COLOR = "vColor";
    private static final String S_ENVMAP = "sEnvMap";
    private static final String S_TEXTURE = "sTexture";
    private static final String U_USEENV = "uUseEnvMap";
    private static final String U_USETEX = "uUseTexturing";
    private static final String U_SPECULAR = "uSpecularFactor";

    /**
     * Shared by all instances; draw binds it on texture unit 0 only when it is above 0 and
     * mUseEnvMap is set.
     */
    private static int mEnvMapRef = -1;
    /**
     * Filled once per class in initialize; until then each holds 0.
     */
    private static int sTexCoordHandle;
    private static int sNormalHandle;
    private static int sPositionHandle;
    private static int sColorHandle;
    private static int sEnvMapHandle;
    private static int sTextureHandle;
    private static int sUseEnvMapHandle;
    private static int sUseTexturingHandle;
    private static int sSpecularHandle;

    public AdvancedMaterial() {
        super("AdvancedMaterial");
        // Passes view-space position and normal to the fragment stage and builds sphere-style
        // reflection coordinates. For r = (0, 0, 1), m = 2·sqrt(0 + 0 + 4) = 4 and vEnvCoord = (0,
        // 0) + 0.5 = (0.5, 0.5), the centre of the map. The camera vector points toward the fixed
        // point (1, 0, 1), and the light position is transformed with w = 0, so only the view
        // matrix's rotation reaches it.
        vertexShaderCode = "precision highp float;precision highp int;"
                + "uniform mat4 uMVPMatrix;" + "uniform mat4 uMVMatrix;"
                + "uniform mat4 uViewMatrix;" + "uniform vec3 u_LightPos;"
                + "uniform int uUseEnvMap;" + "attribute vec4 aPosition;"
                + "attribute vec3 aNormal;" + "attribute vec2 aTexCoord;"
                + "varying vec3 vPosition;" + "varying vec3 vLightPos;"
                + "varying vec3 vNormal;" + "varying vec3 vCameraVector;"
                + "varying vec2 vTexCoord;" + "varying vec2 vEnvCoord;"

                + "void main() {"
                + "vPosition = vec3(uMVMatrix * aPosition);"
                + "vNormal = normalize(vec3(uMVMatrix * vec4(aNormal, 0.0)));"
                + "vCameraVector = normalize(vec3(1.0, 0.0, 1.0) - vPosition.xyz);"
                + "vLightPos = vec3(uViewMatrix * vec4(u_LightPos, 0.0));"
                + "vTexCoord = aTexCoord;"
                + "vec3 r = reflect(vPosition, vNormal);"
                + "float m = 2.0 * sqrt( r.x*r.x + r.y*r.y + (r.z+1.0)*(r.z+1.0) );"
                + "vEnvCoord = vec2(r.x/m, r.y/m) + 0.5;"
                + "gl_Position = uMVPMatrix * aPosition;" + "}";

        // A fragment with uAlpha exactly 0 is discarded. Otherwise rgb = 0.1·env +
        // 0.9·(tex·color·diffuse + 0.1·color + specColor·spec), where specColor = min(color + 0.5,
        // 1), so a red channel of 0.2 gives 0.7, and spec = clamp(N·H)^8 × uSpecularFactor. Output
        // alpha is uAlpha times texture alpha, which is 1 when texturing is off.
        fragmentShaderCode = "precision highp float;precision highp int;"
                + "uniform sampler2D sEnvMap;"
                + "uniform sampler2D sTexture;" + "uniform vec4 vColor;"
                + "uniform float uAlpha;" + "uniform int uUseTexturing;"
                + "uniform int uUseEnvMap;" + "uniform float uSpecularFactor;"
                + "varying vec3 vPosition;" + "varying vec3 vLightPos;"
                + "varying vec3 vNormal;" + "varying vec3 vCameraVector;"
                + "varying vec2 vTexCoord;" + "varying vec2 vEnvCoord;"
                + "void main() {"
                + "if(uAlpha == 0.00){discard;} else {"
                + "float distance = length(vLightPos - vPosition);"
                + "vec3 lightVector = normalize(vLightPos - vPosition);"
                + "float vDiffuseFactor =  max(dot(vNormal, lightVector), 0.0);"
                + "float ambientFactor = 0.1;"
                + "vec3 halfAngle = normalize(vCameraVector + lightVector);"
                + "float specularFactor = pow(clamp(dot(vNormal, halfAngle), 0.0, 1.0), 8.0) * uSpecularFactor;"
                + "vec4 specularColor = min(vColor + 0.5, 1.0);"
                + "vec4 envColor = vec4(0.0, 0.0, 0.0, 1.0);"
                + "if(uUseEnvMap == 1){"
                + "   envColor = texture2D(sEnvMap, vEnvCoord) * 0.1;"
                + "}"
                + "vec4 texColor = vec4(1.0, 1.0, 1.0, 1.0);"
                + "if (uUseTexturing == 1){"
                + "  texColor = texture2D(sTexture, vec2(vTexCoord.x, vTexCoord.y));"
                + "}"

                + "gl_FragColor.rgb = envColor.rgb + "
                + "((texColor.rgb * vColor.rgb * vDiffuseFactor " + " "
                + "+ vColor.rgb * ambientFactor " + "+ specularColor.rgb * specularFactor" + ") * 0.9) ;"
                + "gl_FragColor.a = uAlpha * texColor.a;" + "}" + "}";
    }

    @Override
    public void initialize() {
        // Runs first so the shared program exists before locations are read; setInitialized below
        // is what makes both steps skip next time.
        super.initialize();
        if (!isInitialized()) {
            Log.v(TAG, "The material is not initialized. Initializing. "
                    + getMaterialName());
            Log.v("AbstractMaterial", "Shader program: "
                    + getShaderProgram());

            // Locations are read once per class; a name the linker dropped yields -1.
            sPositionHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_POSITION);
            OpenGLUtil.checkGlError("sPositionHandle");
            sNormalHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_NORMAL);
            OpenGLUtil.checkGlError("sNormalHandle");
            sTexCoordHandle = GLES20.glGetAttribLocation(getShaderProgram(),
                    A_TEXCOORD);
            OpenGLUtil.checkGlError("sTexCoordHandle");
            sColorHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    V_COLOR);
            OpenGLUtil.checkGlError("sColorHandle");
            sEnvMapHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    S_ENVMAP);
            sTextureHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    S_TEXTURE);
            sUseTexturingHandle = GLES20.glGetUniformLocation(
                    getShaderProgram(), U_USETEX);
            sUseEnvMapHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    U_USEENV);
            sSpecularHandle = GLES20.glGetUniformLocation(getShaderProgram(),
                    U_SPECULAR);
            OpenGLUtil.checkGlError("sEnvMapHandle");
            setInitialized();
        }
    }

    @Override
    public int draw() {
        // Binds the program and uploads alpha before the uniforms below, since glUniform calls act
        // on the program currently in use.
        super.draw();
        synchronized (this) {

            GLES20.glEnableVertexAttribArray(sPositionHandle);
            GLES20.glEnableVertexAttribArray(sNormalHandle);
            // Uploads four floats from index 0 of color, so the array needs at least four entries.
            GLES20.glUniform4fv(sColorHandle, 1, color, 0);

            GLES20.glUniform1f(sSpecularHandle, mSpecularFactor);

            // The sampler is pointed at unit 0 and the map is bound there; otherwise the flag
            // tells the shader to use black for the reflection term.
            if (mUseEnvMap && mEnvMapRef > 0) {
                GLES20.glUniform1i(sEnvMapHandle, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mEnvMapRef);

                GLES20.glUniform1i(sUseEnvMapHandle, 1);
            } else {
                GLES20.glUniform1i(sUseEnvMapHandle, 0);
            }

            // The sampler is pointed at unit 1 to match glActiveTexture below; with the flag at 0
            // the shader uses white, so only vColor shows.
            if (mUseTexture) {
                GLES20.glEnableVertexAttribArray(sTexCoordHandle);

                GLES20.glUniform1i(sTextureHandle, 1);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureRef);

                GLES20.glUniform1i(sUseTexturingHandle, 1);
            } else {
                GLES20.glUniform1i(sUseTexturingHandle, 0);
            }

            // Blending is enabled only for alpha below 1, and afterDraw repeats the same test to
            // disable it, so alpha should stay unchanged between the two calls.
            if (getAlpha() < 1f) {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
                        GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            // The caller receives the position attribute location for binding vertex data.
            return sPositionHandle;
        }

    }

    @Override
    public void afterDraw() {
        GLES20.glDisableVertexAttribArray(sPositionHandle);
        GLES20.glDisableVertexAttribArray(sNormalHandle);

        if (mUseTexture) {
            // Mirrors the conditional enable in draw, so mUseTexture should not change between
            // draw and afterDraw.
            GLES20.glDisableVertexAttribArray(sTexCoordHandle);
        }
        if (getAlpha() < 1f) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

    }

    /**
     * Copies alpha, a separate color array, the texture reference and the texture flag. Specular
     * factor, reflection flag and name keep constructor values, and the program is shared because
     * it is keyed by class name.
     */
    public Material clone() {
        AdvancedMaterial cloned = new AdvancedMaterial();
        cloned.setAlpha(getAlpha());
        cloned.color = color.clone();

        cloned.mTextureRef = mTextureRef;
        cloned.mUseTexture = mUseTexture;

        return cloned;
    }

    public void destroy() {
        super.destroy();
        // Resets the static reference, so after one instance is destroyed no instance draws the
        // reflection map until setEnvMap is called again.
        mEnvMapRef = -1;
    }

    public void setColor(float[] color) {
        // Keeps the caller's array, so later edits to it show on the next draw.
        this.color = color;
    }

    public void setTexture(int textureRef) {

        mTextureRef = textureRef;
        // Turns texturing on only for a reference above 0 and never turns it off, so setTexture(0)
        // leaves the flag as it was. Before initialize the static handle is 0, so this check
        // passes.
        if (sTexCoordHandle > -1 && textureRef > 0) {
            mUseTexture = true;
        }
    }

    /**
     * Static, so it sets the reflection map for every AdvancedMaterial at once.
     */
    public static void setEnvMap(int envMapRef) {

        mEnvMapRef = envMapRef;
    }

    public void setUseEnvMap(boolean use) {
        mUseEnvMap = use;
    }

    public int getTexture() {
        return mTextureRef;
    }

    public void setSpecularFactor(float factor) {
        mSpecularFactor = factor;
    }

}
