package com.soltador.opengllib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

import java.nio.IntBuffer;
import java.util.List;

public class OpenGLUtil
{
    private static final String TAG = "OpenGLUtil";
    private static int index = 0;
    public static SparseIntArray textures = new SparseIntArray();

    /**
     * Recursively set the opacity of all geometries in a scene.
     *
     * @param spatial The current spatial
     * @param alpha   The opacity to set
     */
    public static void setAlpha(Spatial spatial, float alpha)
    {
        // The root is cast to Node without a check, so passing a Geometry as the root throws
        // ClassCastException.
        List<Spatial> children = ((Node) spatial).getChildren();

        for (Spatial child : children)
        {
            if (child instanceof Node)
            {
                setAlpha(child, alpha);
            }
            else if (child instanceof Geometry)
            {
                ((AbstractMaterial) ((Geometry) child).getMaterial()).setAlpha(alpha);
            }
        }
    }

    public static int loadShader(int type, String shaderCode)
    {
        int shader = GLES20.glCreateShader(type);

        // Each step is checked separately so that a thrown error names the step that failed; a
        // compile error in the shader source itself is not reported by glGetError.
        checkGlError("create shader " + shader);

        GLES20.glShaderSource(shader, shaderCode);

        checkGlError("shader source " + shader);

        GLES20.glCompileShader(shader);

        checkGlError("compile shader " + shader);

        return shader;
    }

    public static void checkGlError(String glOperation)
    {
        int error;
        // Only the oldest pending GL error is read; other queued errors stay pending for the next
        // check.
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    public static int loadTexture(Bitmap bitmap, boolean shouldClamp)
    {
        return loadTexture(bitmap, shouldClamp, -1);
    }

    /**
     * Load textures for all imported materials in the scene and assign to faces.
     *
     * @param bitmap      The bitmap to glBind and generate mipmaps for.
     * @param shouldClamp If true, edges are clamped else texture is repeated
     */
    public static int loadTexture(Bitmap bitmap, boolean shouldClamp, int textureID)
    {
        int[] texturenames = new int[1];

        // If creating a new texture is desired, create it
        if (textureID < 1)
        {
            // A recycled bitmap cannot be uploaded, so the texture stored at the current counter
            // slot is returned instead. That slot has not been filled yet, so SparseIntArray gives
            // its default of 0.
            if (bitmap.isRecycled())
            {
                Log.d(TAG, " Texture is recycled. Returning " + textures.get(index));
                return textures.get(index);
            }
            // A textureID below 1 asks for a new GL name; any other value reuses that name, and
            // the bitmap's data replaces its contents.
            GLES20.glGenTextures(1, texturenames, 0);
            OpenGLUtil.checkGlError("glGenTextures " + texturenames[0]);
        }
        else // else just assign the incoming textureID
            texturenames[0] = textureID;

        // Create texture handler
        int texture = texturenames[0];
        if (texture == 0)
        {
            throw new RuntimeException("Error loading texture. loadtexture");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The minification filter uses mipmaps, so the texture is only complete once
        // glGenerateMipmap has run below. A null bitmap leaves it without image data.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);

        // Check if the texture should be edge clamped or not
        if (shouldClamp)
        {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
        } else
        {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_REPEAT);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_REPEAT);
        }


        // Create texture with bitmap data
        if (bitmap != null)
        {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            // The bitmap is recycled once uploaded; callers must not use it again.
            bitmap.recycle();
        }

        OpenGLUtil.checkGlError("loading textures " + texturenames);
        // Save refernce for future use
        textures.append(index++, texturenames[0]);

        return texturenames[0];
    }

    public static void deleteTexture(int texture)
    {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public static void cleanupTextures()
    {
        Log.v(TAG, "cleanupTextures()");
        // Values are read by key from 0 up to size()-1, matching the counter keys, since keys are
        // never removed individually.
        for (int i = 0; i < textures.size(); i++)
            deleteTexture(textures.get(i));
        textures.clear();
        index = 0;
    }

    /**
     * Read pixels with the specified OpenGL functionality.
     *
     * @param width  The width to use
     * @param height The height to use
     * @return The pixel colors
     */
    public static IntBuffer readPixels(int width, int height)
    {
        long ms = System.currentTimeMillis();
        int offsetX = 0;
        int offsetY = 0;
        if (width == 0)
            width = GLRenderer.getWidth();
        if (height == 0)
            height = GLRenderer.getHeight();

        // A smaller region is centred on the surface. For example, 800 out of 1080 wide gives
        // offsetX 140.
        if (width < GLRenderer.getWidth())
            offsetX = (GLRenderer.getWidth() - width) / 2;
        if (height < GLRenderer.getHeight())
            offsetY = (GLRenderer.getHeight() - height) / 2;

        // Each 5-6-5 pixel is 2 bytes, so the int buffer is twice as large as the read needs. Pack
        // alignment of 1 keeps rows unpadded for odd widths.
        IntBuffer data = IntBuffer.allocate(width * height);
        data.position(0);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        OpenGLUtil.checkGlError("before readPixels");
        try
        {
            // glFinish waits for pending drawing to complete before the framebuffer is read.
            GLES20.glFinish();

            // Read pixel data from GPU memory
            GLES20.glReadPixels(offsetX, offsetY, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);
        } catch (GLException e)
        {
            e.printStackTrace();
        }
        OpenGLUtil.checkGlError("after readPixels");
        Log.d(TAG, "readPixels " + (System.currentTimeMillis() - ms) + "ms " + width + " " + height);
        return data;
    }

    /**
     * Read entire screen of pixel data
     *
     * @return The pixel colors
     */
    public static IntBuffer readFullPixels()
    {
        long ms = System.currentTimeMillis();
        IntBuffer data = IntBuffer.allocate(GLRenderer.getWidth() * GLRenderer.getHeight());
        data.position(0);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        OpenGLUtil.checkGlError("before readPixels");
        try
        {
            GLES20.glFinish();
            GLES20
                    .glReadPixels(0, 0, GLRenderer.getWidth(), GLRenderer.getHeight(), GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);
        } catch (GLException e)
        {
            e.printStackTrace();
        }
        OpenGLUtil.checkGlError("after readPixels");
        Log.d(TAG, "readPixels " + (System.currentTimeMillis() - ms) + "ms " + GLRenderer.getWidth() + " " + GLRenderer.getHeight());
        return data;
    }

    /**
     * Create a Bitmap instance from an IntBuffer. If parameters are zero, use current screen resolution.
     *
     * @param intBuffer The IntBuffer containing the pixel data
     * @param width     The width of the bitmap
     * @param height    The height of the bitmap
     * @return Bitmap instance containing an image
     * @throws OutOfMemoryError
     */
    public static Bitmap createBitmapFromIntBuffer(IntBuffer intBuffer, int width, int height) throws OutOfMemoryError
    {
        if (width == 0)
            width = GLRenderer.getWidth();
        if (height == 0)
            height = GLRenderer.getHeight();
        // Copying starts at the buffer's position, so it must be rewound first; the width and
        // height must match those used for the read.
        intBuffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(intBuffer);
        intBuffer.clear();

        // Flip image
        Matrix matrix = new Matrix();
        // GL rows start at the bottom of the image, so a vertical flip is needed to make the
        // bitmap upright.
        matrix.preScale(1.0f, -1.0f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        return bitmap;
    }

    public static void printSpatialTree(Spatial s, int n, int maxDepth)
    {
        if (n >= maxDepth)
            return;
        String spaces = "";
        for (int i = 0; i < n; i++)
            spaces += "  ";
        try
        {
            // A null spatial or null name throws here; the catch logs a placeholder instead.
            Log.d(TAG, spaces + s.getName());
        } catch (NullPointerException npe)
        {
            Log.d(TAG, spaces + "n/a");
        }

        if (s instanceof Node)
        {
            Node node = (Node) s;
            for (int i = 0; i < node.getChildCount(); i++)
            {
                printSpatialTree(node.getChild(i), n + 1, maxDepth);
            }
        }
    }
}
