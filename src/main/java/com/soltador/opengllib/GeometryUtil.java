package com.soltador.opengllib;

import android.opengl.GLES20;
import android.util.Log;

import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Class to assist in geometrical tasks.
 */
public class GeometryUtil
{
    private static final String TAG = "GeometryUtil";

    /**
     * Generate a Vertex Buffer Object (VBO) for the mesh given to be used with OpenGL during rendering.
     *
     * @param geom The geometry the mesh is part of
     * @param mesh The Mesh to generate the VBO for
     */
    public static void generateVBO(Geometry geom, Mesh mesh)
    {
        // One buffer name each for vertices, indices and normals, plus a fourth for texture
        // coordinates when the mesh has them.
        int[] vbos;
        if (mesh.isHasTextureCoords())
        {
            vbos = new int[4];
        }
        else
        {
            vbos = new int[3];
        }
        String msg = "";
        boolean success = false;
        try
        {
            GLES20.glGenBuffers(vbos.length, vbos, 0);

            // Vertices
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbos[0]);
            // An empty buffer is only logged; upload still proceeds with a zero-byte store.
            if (mesh.getVertexBuffer().capacity() == 0)
                Log.w(TAG, "Warning: Vertex buffer is empty " + mesh);
            FloatBuffer vBuffer = mesh.getVertexBuffer();
            vBuffer.position(0);
            // The size is in bytes: four per float, so 300 floats (100 vertices of x,y,z) make
            // 1200 bytes.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vBuffer.capacity() * 4, vBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // Indices
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbos[1]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                    mesh.getIndexBuffer().capacity() * 2 /* short = 2 bytes */,
                    mesh.getIndexBuffer(), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            if (mesh.getIndexBuffer().capacity() == 0)
                Log.w(TAG, "Warning: Index buffer is empty " + mesh);

            // Normals
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbos[2]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getNormalBuffer().capacity() * 4,
                    mesh.getNormalBuffer(), GLES20.GL_STATIC_DRAW);
            if (mesh.getNormalBuffer().capacity() == 0)
                Log.w(TAG, "Warning: Normal buffer is empty " + mesh);

            // Texture coordinates
            if (vbos.length == 4)
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbos[3]);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordBuffer().capacity() * 4,
                        mesh.getTexCoordBuffer(), GLES20.GL_STATIC_DRAW);
                if (mesh.getTexCoordBuffer().capacity() == 0)
                    Log.w(TAG, "Warning: Texture coord buffer is empty " + mesh);
            }
            // Unbinding happens once here, covering both the normal and the texture-coordinate
            // buffer.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            success = true;
        }
        catch (Exception e)
        {
            msg = e.getMessage();
        }
        finally
        {
            // Any exception leaves hasVBO false and the buffer names unassigned, so the mesh will
            // not be drawn through VBOs; the generated GL names are not deleted.
            if (!success)
            {
                Log.w(TAG, "generateVBO() Generation of VBO for: " + geom.getName()
                        + " was unsuccessful with message: " + msg);
                mesh.setHasVBO(false);
            }
            else
            {
                Log.v(TAG, "generateVBO() Successfully generated VBO for: " + geom.getName());

                mesh.setVertexBufferVBO(vbos[0]);
                mesh.setIndexBufferVBO(vbos[1]);
                mesh.setNormalBufferVBO(vbos[2]);
                if (vbos.length == 4)
                    mesh.setTexCoordBufferVBO(vbos[3]);
                mesh.setHasVBO(true);
            }
        }
    }

    /**
     * Attempts to cache the mesh belonging to geom.
     * If a mesh matching the current mesh of geom is already cached, this method will remove the duplicate mesh and
     * reuse the one in the cache.
     *
     * @param geom The geometry whose mesh to converge into the cache.
     */
    public static void processMeshDuplicates(Geometry geom)
    {
        Mesh oldMesh = geom.getMesh();
        if (oldMesh==null)
        {
            return;
        }

        // When an equal mesh is already cached, the geometry is pointed at the cached instance and
        // the old mesh is dropped from it.
        Mesh cachedMesh = Mesh.getCachedMesh(oldMesh);

        if (cachedMesh != null)
        {
            geom.setMesh(cachedMesh);
        }
        else
        {
            if (!Mesh.cacheMeshConditionally(oldMesh))
                Log.w(TAG, "Could not cache mesh.");
        }
    }

    /**
     * Method to generate Vertex Buffer Objects with interleaved vertices and normals (and texture coordinates)
     *
     * @param mesh The Mesh to generate the VBO for
     */
    public static void generateVBOInterleaved(Mesh mesh)
    {
        int[] vbos = new int[2];

        GLES20.glGenBuffers(2, vbos, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbos[0]);

        float[] data;
        int numVertices = mesh.getNumVertices();
        if (mesh.isHasTextureCoords())
        {
            // Each vertex takes 8 floats (position 3, normal 3, texture 2) or 6 without texture
            // coordinates, so 100 vertices make 800 or 600 floats.
            data = new float[numVertices * 8];
        }
        else
        {
            data = new float[numVertices * 6];
        }

        // Interleave the data
        int index = 0;
        // Reads 3 floats per vertex from the vertex and normal buffers and 2 from the texture
        // buffer; numVertices must not exceed those sizes.
        for (int i = 0; i < numVertices; i++)
        {
            // Vertices
            data[index] = mesh.getVertexBuffer().get(i * 3);
            data[index + 1] = mesh.getVertexBuffer().get(i * 3 + 1);
            data[index + 2] = mesh.getVertexBuffer().get(i * 3 + 2);

            // Normals
            data[index + 3] = mesh.getNormalBuffer().get(i * 3);
            data[index + 4] = mesh.getNormalBuffer().get(i * 3 + 1);
            data[index + 5] = mesh.getNormalBuffer().get(i * 3 + 2);
            index += 6;
            if (mesh.isHasTextureCoords())
            {
                data[index] = mesh.getTexCoordBuffer().get(i * 2);
                data[index + 1] = mesh.getTexCoordBuffer().get(i * 2 + 1);
                index += 2;
            }
        }

        // Allocate direct buffers and put the data to them
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(data);
        floatBuffer.position(0);

        // Put the data to OpenGL
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, floatBuffer, GLES20.GL_STATIC_DRAW);
        mesh.setVertexBufferVBO(vbos[0]);

        // Indices
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbos[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                mesh.getIndexBuffer().capacity() * 2 /* short = 2 bytes */,
                mesh.getIndexBuffer(), GLES20.GL_STATIC_DRAW);
        mesh.setIndexBufferVBO(vbos[1]);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        if (mesh.getIndexBuffer().capacity() == 0)
            Log.w(TAG, "Warning: Index buffer is empty " + mesh);

        // Empty unused buffers
        if (mesh.isHasTextureCoords())
        {
            mesh.getTexCoordBuffer().limit(0);
            mesh.setTexCoordBuffer(null);
        }
        mesh.getNormalBuffer().limit(0);
        mesh.setNormalBuffer(null);
        mesh.getIndexBuffer().limit(0);
        mesh.setIndexBuffer(null);
        mesh.getVertexBuffer().limit(0);
        mesh.setVertexBuffer(null);

        mesh.setHasVBO(true);
    }
}
