/*
 * Abstract scene-graph node that keeps a local rotation quaternion and translation, and derives a
 * world rotation, a world translation and a 4x4 world matrix from them and from its parent. Local
 * values change through the setters, through rotate, or through setLocalTransform, which unpacks a
 * 16-float matrix into translation and quaternion; getLocalTransform packs them back into that
 * same array. updateTransforms reads the parent's world values as they were last computed, so a
 * parent must be updated before its children. Plain setters leave world values stale until
 * updateTransforms runs. Subclasses supply material handling and drawing.
 */
package com.soltador.opengllib.spatial;

import android.opengl.Matrix;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.shader.Material;

import java.io.Serializable;
import java.util.Arrays;

public abstract class Spatial implements Serializable {
    private static final long serialVersionUID = 8487638723817506751L;

    protected String name;
    protected Spatial parent;
    protected boolean visible = true;
    protected float[] worldTransform = new float[16];

    /**
     * Not final because setLocalTransform replaces it with the caller's own array, which
     * getLocalTransform then writes into.
     */
    private float[] localTransform = new float[16];
    private final float[] inverseTransform = new float[16];

    private final Vector3f localTranslation = new Vector3f();
    private final Vector3f worldTranslation = new Vector3f();

    /**
     * Not final because setLocalTransform swaps in a new Quaternion, so a reference taken earlier
     * from getLocalRotation stops tracking this node.
     */
    private Quaternion localRotation = new Quaternion();
    private final Quaternion worldRotation = new Quaternion();

    public Spatial() {
        Matrix.setIdentityM(localTransform, 0);
        Matrix.setIdentityM(worldTransform, 0);
        // Inverting the identity gives the identity, so all three matrices start out equal.
        Matrix.invertM(inverseTransform, 0, worldTransform, 0);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (!(object instanceof Spatial))
            return false;

        Spatial spatial = (Spatial) object;

        if (visible != spatial.visible)
            return false;
        if (!Arrays.equals(localTransform, spatial.localTransform))
            return false;
        if (!Arrays.equals(worldTransform, spatial.worldTransform))
            return false;
        if (!Arrays.equals(inverseTransform, spatial.inverseTransform))
            return false;
        if (localTranslation != null ? !localTranslation.equals(spatial.localTranslation) : spatial.localTranslation != null)
            return false;
        if (worldTranslation != null ? !worldTranslation.equals(spatial.worldTranslation) : spatial.worldTranslation != null)
            return false;
        if (localRotation != null ? !localRotation.equals(spatial.localRotation) : spatial.localRotation != null)
            return false;
        if (worldRotation != null ? !worldRotation.equals(spatial.worldRotation) : spatial.worldRotation != null)
            return false;
        if (name != null ? !name.equals(spatial.name) : spatial.name != null)
            return false;
        return !(parent != null ? !parent.equals(spatial.parent) : spatial.parent != null);

    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(localTransform);
        result = 31 * result + Arrays.hashCode(worldTransform);
        result = 31 * result + Arrays.hashCode(inverseTransform);
        result = 31 * result + (localTranslation != null ? localTranslation.hashCode() : 0);
        result = 31 * result + (worldTranslation != null ? worldTranslation.hashCode() : 0);
        result = 31 * result + (localRotation != null ? localRotation.hashCode() : 0);
        result = 31 * result + (worldRotation != null ? worldRotation.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    public String getName() {
        return name;
    }

    public Spatial setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Writes the rotation into the stored array first, then puts translation x, y and z into
     * elements 3, 7 and 11, the same slots that setLocalTransform reads back. The caller gets the
     * live field.
     */
    public float[] getLocalTransform() {
        localRotation.toRotationMatrix(localTransform);
        localTransform[3] = localTranslation.getX();
        localTransform[7] = localTranslation.getY();
        localTransform[11] = localTranslation.getZ();

        return localTransform;
    }

    public Spatial setLocalTransform(float[] localTransform) {
        // Keeps a reference to the caller's array, so later getLocalTransform calls overwrite that
        // array.
        this.localTransform = localTransform;

        /// update translation
        localTranslation.set(localTransform[3], localTransform[7], localTransform[11]);

        /// update rotation
        float[] m = localTransform;
        float qx;
        float qy;
        float qz;
        float qw;

        // The trace of the 3x3 block picks the branch. With tr > 0 the w component is derived from
        // S; otherwise the largest diagonal element chooses which component is, which keeps S away
        // from zero. For the identity, tr = 3 and S = sqrt(4) * 2 = 4, giving qw = 1 and qx = qy =
        // qz = 0.
        float tr = m[0] + m[5] + m[10];

        if (tr > 0) {
            double S = Math.sqrt(tr + 1.0) * 2; // S=4*qw
            qw = (float) (0.25 * S);
            qx = (float) ((m[9] - m[6]) / S);
            qy = (float) ((m[2] - m[8]) / S);
            qz = (float) ((m[4] - m[1]) / S);
        } else if ((m[0] > m[5]) & (m[0] > m[10])) {
            double S = Math.sqrt(1.0 + m[0] - m[5] - m[10]) * 2; // S=4*qx
            qw = (float) ((m[9] - m[6]) / S);
            qx = (float) (0.25 * S);
            qy = (float) ((m[1] + m[4]) / S);
            qz = (float) ((m[2] + m[8]) / S);
        } else if (m[5] > m[10]) {
            double S = Math.sqrt(1.0 + m[5] - m[0] - m[10]) * 2; // S=4*qy
            qw = (float) ((m[2] - m[8]) / S);
            qx = (float) ((m[1] + m[4]) / S);
            qy = (float) (0.25 * S);
            qz = (float) ((m[6] + m[9]) / S);
        } else {
            double S = Math.sqrt(1.0 + m[10] - m[0] - m[5]) * 2; // S=4*qz
            qw = (float) ((m[4] - m[1]) / S);
            qx = (float) ((m[2] + m[8]) / S);
            qy = (float) ((m[6] + m[9]) / S);
            qz = (float) (0.25 * S);
        }

        // A new object replaces the field instead of being copied in, unlike setLocalRotation.
        localRotation = new Quaternion(qx, qy, qz, qw);

        return this;
    }

    /**
     * A root node takes its local values as world values. A child rotates its local translation by
     * the parent's world rotation, adds the parent's world translation and composes the two
     * rotations.
     */
    public void updateTransforms() {
        /// calculate world translation
        worldTranslation.set(localTranslation);
        if (parent != null) {
            /// calculate world rotation
            parent.worldRotation.mult(localRotation, worldRotation);
            parent.worldRotation.multLocal(worldTranslation);
            worldTranslation.addLocal(parent.worldTranslation);
        } else {
            worldRotation.set(localRotation);
        }

        // The translation goes in first through Android's Matrix, then the inverted quaternion
        // writes its rotation into the same array.
        Matrix.setIdentityM(worldTransform, 0);
        Matrix.translateM(worldTransform, 0, worldTranslation.getX(), worldTranslation.getY(), worldTranslation.getZ());
        worldRotation.inverseLocal().toRotationMatrix(worldTransform);
        // Undoes the inversion above, so worldRotation keeps its value for children that read it.
        worldRotation.inverseLocal();
    }

    public Quaternion getLocalRotation() {
        return localRotation;
    }

    /**
     * Copies into the existing quaternion; neither this setter nor setLocalTranslation refreshes
     * the world values.
     */
    public Spatial setLocalRotation(Quaternion localRotation) {
        this.localRotation.set(localRotation);

        return this;
    }

    /**
     * Returns the live vector, so edits made through it change this node without a world update.
     */
    public Vector3f getLocalTranslation() {
        return localTranslation;
    }

    public Spatial setLocalTranslation(Vector3f localTranslation) {
        this.localTranslation.set(localTranslation);

        return this;
    }

    public Spatial rotate(float x, float y, float z) {
        Quaternion quaternion = new Quaternion();
        quaternion.fromAngles(x, y, z);

        return rotate(quaternion);
    }

    public Spatial rotate(Quaternion localRotation) {
        // Multiplies in place and refreshes the world transform at once, unlike the setters.
        this.localRotation.multLocal(localRotation);
        updateTransforms();

        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public Spatial setVisible(boolean visible) {
        this.visible = visible;

        return this;
    }

    public Spatial getParent() {
        return parent;
    }

    /**
     * Only stores the link; world values follow the new parent after the next updateTransforms
     * call.
     */
    public Spatial setParent(Spatial parent) {
        this.parent = parent;

        return this;
    }

    public abstract Spatial setMaterial(Material material);

    public abstract void draw(GLRenderer renderer);
}
