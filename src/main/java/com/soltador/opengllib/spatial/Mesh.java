/*
 * Holds a triangle mesh as four arrays and mirrors them into native-order direct buffers, which
 * the constructor and deserialisation both rebuild through createBuffers. Buffer object ids start
 * at NO_VBO with hasVBO false; they are set from outside through the setters, as Geometry's draw
 * does when the renderer uses them and hasVBO is false. Equality and hash code go by array
 * contents. This lets the static cache map any mesh to the first equal one stored, and every cache
 * access is synchronised on the map.
 */
package com.soltador.opengllib.spatial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Triangle mesh data: positions and normals (3 floats per vertex), optional texture coordinates
 * (2 per vertex) and triangle indices. The arrays are what is serialised; the direct buffers GL
 * reads and the buffer object ids belong to a GL context, so they are rebuilt after reading.
 */
public class Mesh implements Serializable {
    private static final long serialVersionUID = -6019453871630262834L;

    /**
     * Id value meaning "no buffer object yet"; every id field starts here and readObject sets it
     * back.
     */
    private static final int NO_VBO = -1;

    /** Meshes by content, so equal meshes can be shared. */
    private static final Map<Mesh, Mesh> sCache = new HashMap<>();

    /**
     * The arrays are stored by reference and read by equals and hashCode, so they must not change
     * while the mesh is a cache key.
     */
    private final float[] vertices;
    private final float[] normals;
    private final float[] texCoords;
    private final short[] indices;

    /**
     * These are transient because NIO buffers are not serialisable; createBuffers rebuilds them
     * from the arrays.
     */
    private transient FloatBuffer vertexBuffer;
    private transient FloatBuffer normalBuffer;
    private transient FloatBuffer texCoordBuffer;
    private transient ShortBuffer indexBuffer;

    /**
     * These are transient so a read mesh never keeps ids from the context that wrote it.
     */
    private transient int vertexBufferVBO = NO_VBO;
    private transient int normalBufferVBO = NO_VBO;
    private transient int texCoordBufferVBO = NO_VBO;
    private transient int indexBufferVBO = NO_VBO;
    private transient boolean hasVBO;

    /**
     * @param texCoords may be null for a mesh without texture coordinates
     */
    public Mesh(float[] vertices, float[] normals, float[] texCoords, short[] indices) {
        this.vertices = vertices;
        this.normals = normals;
        this.texCoords = texCoords;
        this.indices = indices;
        // This must run after all four fields are set; a null vertices, normals or indices array
        // throws NullPointerException at its length.
        createBuffers();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // This restores the four arrays first, since createBuffers reads them.
        in.defaultReadObject();
        // Deserialisation runs no field initialisers, so transient ints arrive as 0 rather than
        // NO_VBO; without these resets a read mesh would report id 0.
        vertexBufferVBO = NO_VBO;
        normalBufferVBO = NO_VBO;
        texCoordBufferVBO = NO_VBO;
        indexBufferVBO = NO_VBO;
        hasVBO = false;
        createBuffers();
    }

    private void createBuffers() {
        vertexBuffer = floatBuffer(vertices);
        normalBuffer = floatBuffer(normals);
        // A null or zero-length texCoords array leaves this buffer null instead of allocating an
        // empty one.
        texCoordBuffer = isHasTextureCoords() ? floatBuffer(texCoords) : null;
        // Each short takes two bytes, so six indices allocate 12 bytes.
        ShortBuffer shorts = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // put leaves the position at the end, and position(0) rewinds so readers see every index.
        shorts.put(indices).position(0);
        indexBuffer = shorts;
    }

    private static FloatBuffer floatBuffer(float[] data) {
        // Each float takes four bytes, so a four-vertex position array of 12 floats allocates 48
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public FloatBuffer getNormalBuffer() {
        return normalBuffer;
    }

    public void setNormalBuffer(FloatBuffer normalBuffer) {
        this.normalBuffer = normalBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public void setTexCoordBuffer(FloatBuffer texCoordBuffer) {
        this.texCoordBuffer = texCoordBuffer;
    }

    public ShortBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public void setIndexBuffer(ShortBuffer indexBuffer) {
        this.indexBuffer = indexBuffer;
    }

    public int getVertexBufferVBO() {
        return vertexBufferVBO;
    }

    public void setVertexBufferVBO(int vertexBufferVBO) {
        this.vertexBufferVBO = vertexBufferVBO;
    }

    public int getNormalBufferVBO() {
        return normalBufferVBO;
    }

    public void setNormalBufferVBO(int normalBufferVBO) {
        this.normalBufferVBO = normalBufferVBO;
    }

    public int getTexCoordBufferVBO() {
        return texCoordBufferVBO;
    }

    public void setTexCoordBufferVBO(int texCoordBufferVBO) {
        this.texCoordBufferVBO = texCoordBufferVBO;
    }

    public int getIndexBufferVBO() {
        return indexBufferVBO;
    }

    public void setIndexBufferVBO(int indexBufferVBO) {
        this.indexBufferVBO = indexBufferVBO;
    }

    public boolean isHasVBO() {
        return hasVBO;
    }

    public void setHasVBO(boolean hasVBO) {
        this.hasVBO = hasVBO;
    }

    public int getNumIndices() {
        // This counts indices, not triangles: six indices draw two triangles.
        return indices.length;
    }

    public int getNumVertices() {
        // There are three floats per vertex, so 12 floats give 4; integer division drops any
        // leftover floats.
        return vertices.length / 3;
    }

    public boolean isHasTextureCoords() {
        return texCoords != null && texCoords.length > 0;
    }

    /**
     * @return a cached mesh with the same content, or null
     */
    public static Mesh getCachedMesh(Mesh mesh) {
        // The result may be a different instance from the argument, equal only in content.
        synchronized (sCache) {
            return sCache.get(mesh);
        }
    }

    /**
     * Caches the mesh unless one with the same content is cached already.
     *
     * @return true if the mesh was put into the cache
     */
    public static boolean cacheMeshConditionally(Mesh mesh) {
        synchronized (sCache) {
            // containsKey goes through equals and hashCode, so a content duplicate counts and the
            // first mesh stored stays.
            if (sCache.containsKey(mesh)) {
                return false;
            }
            // Key and value are the same instance, so getCachedMesh returns the stored mesh
            // itself.
            sCache.put(mesh, mesh);
            return true;
        }
    }

    /**
     * Package-private; Geometry.cleanup calls it after sharing meshes.
     */
    static void clearCache() {
        synchronized (sCache) {
            sCache.clear();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Mesh)) {
            return false;
        }
        Mesh mesh = (Mesh) o;
        // Arrays.equals treats two null arrays as equal, but a null and an empty texCoords differ
        // even though both mean no texture coordinates.
        return Arrays.equals(vertices, mesh.vertices) && Arrays.equals(normals, mesh.normals)
                && Arrays.equals(texCoords, mesh.texCoords) && Arrays.equals(indices, mesh.indices);
    }

    @Override
    public int hashCode() {
        // This mixes the same four arrays as equals with factor 31, so equal meshes hash alike;
        // Arrays.hashCode of null is 0.
        int result = Arrays.hashCode(vertices);
        result = 31 * result + Arrays.hashCode(normals);
        result = 31 * result + Arrays.hashCode(texCoords);
        result = 31 * result + Arrays.hashCode(indices);
        return result;
    }
}
