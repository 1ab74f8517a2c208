/*
 * Renders a scene graph into an Android GLSurfaceView with OpenGL ES 2.0. On surface creation it
 * resets GL state and forgets cached shader locations, and on resize it rebuilds the perspective
 * projection. Each frame it clears the screen and sets a fixed camera, calls the listener's
 * update, sleeps to cap the rate near 50 fps, draws from the root node, then runs queued callables
 * on the GL thread. drawMesh and the draw helpers use attribute and uniform locations cached by
 * setActiveMaterial, so a material must be set before any mesh is drawn.
 */
package com.soltador.opengllib.renderer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.soltador.opengllib.OpenGLUtil;
import com.soltador.opengllib.shader.Material;
import com.soltador.opengllib.spatial.Mesh;
import com.soltador.opengllib.spatial.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = GLRenderer.class.getSimpleName();

    private static final String SIMPLE_TEXTURED_MATERIAL = "SimpleTexturedMaterial";
    private static final String A_POSITION = "aPosition";
    private static final String A_TEXCOORD = "aTexCoord";
    private static final String A_NORMAL = "aNormal";
    private static final String U_MVP_MATRIX = "uMVPMatrix";
    private static final String U_MV_MATRIX = "uMVMatrix";
    private static final String U_VIEW_MATRIX = "uViewMatrix";
    private static final String U_LIGHTPOS = "u_LightPos";

    private static final int COORDS_PER_VERTEX = 3;
    /**
     * Byte sizes: texture coordinates are 2 floats × 4 = 8 bytes, and a position or normal is 3
     * floats × 4 = 12 bytes.
     */
    private static final int TEX_COORD_STRIDE = (COORDS_PER_VERTEX - 1) * 4;
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    /**
     * 8 + 2 × 12 = 32 bytes per interleaved vertex: position at offset 0, normal at 12 and texture
     * coordinates at 24.
     */
    private static final int INTERLEAVED_STRIDE = TEX_COORD_STRIDE + 2 * VERTEX_STRIDE;

    //Matrix for the final model render
    private float[] mMVPMatrix = new float[16];
    /**
     * Rebuilt by onSurfaceChanged and setViewFrustum.
     */
    private float[] mProjectionMatrix = new float[16];
    private float[] mViewMatrix = new float[16];

    //Temporary matrix for scene-graph calculations
    private float[] mTempMatrix = new float[16];

    /**
     * Compared by reference in setActiveMaterial to skip repeated location lookups. It is reset to
     * null on surface creation, so the first material set after that always reloads its handles.
     */
    private Material mActiveMaterial;
    private IRendererListener mRendererListener;

    //Handlers to input fields of our shader program
    private int mTexCoordHandle;
    private int mPositionHandle;
    private int mNormalHandle;
    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private int mViewMatrixHandle;
    private int mLightPosHandle;

    private Node mRootNode = new Node();

    private float mTotalTime = 0;
    private float mTPF;
    private static final float FPS = 50.0f;
    /**
     * 1000 / 50 = 20 ms budget per frame.
     */
    private static final long FRAME_TIME = (long) (1000 / FPS);
    private static final int NOT_INIT = -1;
    /**
     * mTotalTime is reset every 100 frames.
     */
    private static final int FRAME_COUNTER = 100;
    private int mCounter;
    /**
     * Filled from any thread by enqueue and drained on the GL thread after each frame is drawn.
     */
    private final List<Callable> mCallables = Collections.synchronizedList(new ArrayList<Callable>());
    private boolean mUseVBOs = true;
    /**
     * Static, so every renderer shares it, and the color survives into the next onSurfaceCreated.
     */
    private static final float[] mBackgroundColor = {1, 1, 1, 1};
    /**
     * Vertical field of view in degrees, passed to perspectiveM.
     */
    private float mViewFrustum = 30;
    /**
     * Static, so getWidth and getHeight report the last surface size seen by any instance.
     */
    private static int sWidth;
    private static int sHeight;
    private static boolean sSupportNewAnimations = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated()");

        GLES20.glClearColor(mBackgroundColor[0], mBackgroundColor[1], mBackgroundColor[2], mBackgroundColor[3]);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        //Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        //Set the depth comparison function
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        GLES20.glFrontFace(GLES20.GL_CCW);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        GLES20.glCullFace(GLES20.GL_BACK);
        OpenGLUtil.checkGlError("glSurfaceCreated ");

        // Clearing the material forces setActiveMaterial to look up fresh locations in the new
        // context, even for the same material object.
        mActiveMaterial = null;
        mMVPMatrix = new float[16];
        mProjectionMatrix = new float[16];
        mViewMatrix = new float[16];

        mTexCoordHandle = NOT_INIT;
        mPositionHandle = NOT_INIT;
        mNormalHandle = NOT_INIT;
        mMVPMatrixHandle = NOT_INIT;
        mMVMatrixHandle = NOT_INIT;
        mViewMatrixHandle = NOT_INIT;
        mLightPosHandle = NOT_INIT;

        // Called without a null check, so setRendererListener must run before the surface is
        // created.
        mRendererListener.notifyRendererInitialized();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        Log.v(TAG, "onSurfaceChanged() width: " + width + " height: " + height);

        try
        {
            GLES20.glViewport(0, 0, width, height);
            OpenGLUtil.checkGlError("glSurfaceChanged ");

            sWidth = width;
            sHeight = height;

            // Near plane 0.1, far plane 100. For example, a 1080×1920 surface gives a ratio of
            // 0.5625.
            Matrix.perspectiveM(mProjectionMatrix, 0, mViewFrustum, getRatio(), 0.1f, 100.0f);
            OpenGLUtil.checkGlError("glSurfaceChanged ");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        long startTime = System.currentTimeMillis();

        //Draw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Camera at (1, 0, 0), looking at the origin, with +Z as up.
        Matrix.setLookAtM(mViewMatrix, 0, 1, 0.0f, 0.0f, 0f, 0f, 0f, 0f, 0f, 1.0f);

        // Holds projection × view only; drawMesh multiplies in each mesh's model matrix.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        if (mRendererListener != null) {
            // Passes the previous frame's duration in seconds, which is 0 on the first frame.
            mRendererListener.update(mTPF);
        }

        //Limit the frame rate to FPS
        long endTime = System.currentTimeMillis();
        // For example, if update took 5 ms, the thread sleeps 15 ms; if it took 20 ms or more,
        // there is no sleep. The sleep comes before drawing, so drawing time is not capped.
        long diff = FRAME_TIME - (endTime - startTime);
        if (diff > 0) {
            try {
                Thread.sleep(diff);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        mRootNode.draw(this);
        // Runs after drawing, so a queued change such as a new clear color shows at the next
        // frame's glClear.
        executeCallables();

        long time = System.currentTimeMillis() - startTime;
        // Measures sleep, drawing and callables together: 20 ms becomes 0.02 s.
        mTPF = time / 1000.0f;
        mTotalTime += mTPF;

        mCounter++;
        // mTotalTime therefore holds the seconds since the last reset, at most 100 frames.
        if (mCounter == FRAME_COUNTER) {
            mCounter = 0;
            mTotalTime = 0;
        }
    }

    private void executeCallables() {
        // Locks the list itself, the same lock its add uses, so enqueue waits while the queue
        // drains. A callable that throws is skipped, the rest still run, and the whole list is
        // cleared afterwards.
        synchronized (mCallables) {
            if (!mCallables.isEmpty()) {
                for (int i = 0; i < mCallables.size(); i++) {
                    Callable callable = mCallables.get(i);
                    try {
                        callable.call();
                    } catch (Exception e) {
                    }
                }
                mCallables.clear();
            }
        }
    }

    private float getRatio() {
        // The cast avoids integer division. A height of 0 gives Infinity or NaN.
        return (float) sWidth / sHeight;
    }

    /**
     * Reads one buffer laid out per vertex. Without texture coordinates the stride is 2 × 12 = 24
     * bytes (position followed by normal).
     */
    private void drawWithVBOInterleaved(final Mesh mesh) {

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferVBO());

        if (mesh.isHasTextureCoords()) {
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, INTERLEAVED_STRIDE, 0);
            GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, INTERLEAVED_STRIDE, 12);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, INTERLEAVED_STRIDE, 24);
        } else {
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 2 * VERTEX_STRIDE, 0);
            GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, 2 * VERTEX_STRIDE, 12);
        }

        // Unbinding is safe here because each glVertexAttribPointer call already recorded the
        // buffer bound at that moment.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferVBO());

        // Draw the data
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Each attribute lives in its own tightly packed VBO (stride 0). Normals are skipped for the
     * simple textured material, whose normal handle setActiveMaterial never looks up.
     */
    private void drawWithVBO(final Mesh mesh) {

        //Draw the mesh as VBO
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferVBO());
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0);

        if (!SIMPLE_TEXTURED_MATERIAL.equals(mActiveMaterial.getMaterialName())) {

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getNormalBufferVBO());
            GLES20.glVertexAttribPointer(mNormalHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, 0);
        }

        // A location of 0 is a valid attribute location.
        if (mTexCoordHandle >= 0 && mesh.getTexCoordBufferVBO() > NOT_INIT) {

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordBufferVBO());
            GLES20.glVertexAttribPointer(mTexCoordHandle, COORDS_PER_VERTEX - 1, GLES20.GL_FLOAT, false, 0, 0);
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferVBO());

        // Draw the data
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Draws from client-side buffers instead of VBOs. The strides of 12 and 8 bytes equal the
     * packed attribute sizes.
     */
    private void draw(final Mesh mesh) {

        //Draw the mesh
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mesh.getVertexBuffer());

        if (!SIMPLE_TEXTURED_MATERIAL.equals(mActiveMaterial.getMaterialName())) {
            GLES20.glVertexAttribPointer(mNormalHandle, 3, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mesh.getNormalBuffer());
        }

        if (mTexCoordHandle >= 0 && mesh.getTexCoordBuffer() != null) {
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, TEX_COORD_STRIDE, mesh.getTexCoordBuffer());
        }

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mesh.getIndexBuffer());
    }

    /**
     * Skips everything when the same material object is set again. For the simple textured
     * material, the MV, view, light and normal handles keep their earlier values.
     */
    public void setActiveMaterial(final Material pMaterial) {

        if (mActiveMaterial != pMaterial) {
            mActiveMaterial = pMaterial;

            //Initialize the shader program if needed
            if (mActiveMaterial.getShaderProgram() == NOT_INIT) {
                Log.v(TAG, "Initiating shader program for material " + mActiveMaterial.getName());
                mActiveMaterial.initialize();
            }

            mPositionHandle = GLES20.glGetAttribLocation(mActiveMaterial.getShaderProgram(), A_POSITION);
            mTexCoordHandle = GLES20.glGetAttribLocation(mActiveMaterial.getShaderProgram(), A_TEXCOORD);
            mMVPMatrixHandle = GLES20.glGetUniformLocation(mActiveMaterial.getShaderProgram(), U_MVP_MATRIX);

            if (!SIMPLE_TEXTURED_MATERIAL.equals(mActiveMaterial.getMaterialName())) {
                mMVMatrixHandle = GLES20.glGetUniformLocation(mActiveMaterial.getShaderProgram(), U_MV_MATRIX);
                mViewMatrixHandle = GLES20.glGetUniformLocation(mActiveMaterial.getShaderProgram(), U_VIEW_MATRIX);
                mLightPosHandle = GLES20.glGetUniformLocation(mActiveMaterial.getShaderProgram(), U_LIGHTPOS);
                mNormalHandle = GLES20.glGetAttribLocation(mActiveMaterial.getShaderProgram(), A_NORMAL);
            }
        }
    }

    /**
     * mTempMatrix first holds projection × view × model for uMVPMatrix, then view × model for
     * uMVMatrix.
     */
    public void drawMesh(final Mesh mesh, final float[] pMMatrix) {

        //Calculate the final model matrix to draw the mesh
        Matrix.multiplyMM(mTempMatrix, 0, mMVPMatrix, 0, pMMatrix, 0);

        // Pass in the MVP matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mTempMatrix, 0);

        if (!SIMPLE_TEXTURED_MATERIAL.equals(mActiveMaterial.getMaterialName())) {

            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, pMMatrix, 0);
            GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mTempMatrix, 0);

            // Pass in the view matrix.
            GLES20.glUniformMatrix4fv(mViewMatrixHandle, 1, false, mViewMatrix, 0);
        }

        // Uses the VBO path only when VBOs are enabled and the mesh has them; otherwise it falls
        // back to client arrays.
        if (mUseVBOs && mesh.isHasVBO()) {
            drawWithVBO(mesh);
        } else {
            draw(mesh);
        }
    }

    public void setRootNode(Node root) {
        Log.v(TAG, "setRootNode()");
        mRootNode = root;
    }

    public Node getRootNode() {
        return mRootNode;
    }

    /**
     * The callable runs on the GL thread after the next frame is drawn, and its return value is
     * ignored.
     */
    public synchronized void enqueue(final Callable callable) {
        mCallables.add(callable);
    }

    public void setRendererListener(IRendererListener rendererListener) {
        mRendererListener = rendererListener;
    }

    /**
     * The array changes at once, but the GL clear color is set through the queue so the GL call
     * runs on the GL thread.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        mBackgroundColor[0] = r;
        mBackgroundColor[1] = g;
        mBackgroundColor[2] = b;
        mBackgroundColor[3] = a;
        enqueue(new Callable<Void>() {
            @Override
            public Void call() {
                GLES20.glClearColor(mBackgroundColor[0], mBackgroundColor[1], mBackgroundColor[2], mBackgroundColor[3]);
                return null;
            }
        });
    }

    public boolean isUseVBOs() {
        return mUseVBOs;
    }

    public void setUseVBOs(boolean useVBOs) {
        Log.v(TAG, "setUseVBOs() " + useVBOs);
        mUseVBOs = useVBOs;
    }

    /**
     * Rebuilds the projection at once, using the last stored surface size.
     */
    public void setViewFrustum(float viewFrustum) {
        mViewFrustum = viewFrustum;
        Matrix.perspectiveM(mProjectionMatrix, 0, mViewFrustum, getRatio(), 0.1f, 100.0f);
    }

    public static void setSupportNewAnimations(boolean supportNewAnimations) {
        Log.v(TAG, "setSupportNewAnimations() " + supportNewAnimations);
        sSupportNewAnimations = supportNewAnimations;
    }

    public static boolean supportsNewAnimations() {
        return sSupportNewAnimations;
    }

    public static int getWidth() {
        return sWidth;
    }

    public static int getHeight() {
        return sHeight;
    }

}
