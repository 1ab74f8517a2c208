package com.soltador.opengllib.math;

import java.io.Serializable;

/**
 * A rotation as a quaternion (x, y, z, w). Euler angles follow one order throughout: fromAngles(x,
 * y, z) turns a vector first about X, then about Z, then about Y (q = qY * qZ * qX), and toAngles
 * gives those three angles back. Methods ending in "Local" change this quaternion.
 */
public class Quaternion implements Serializable, Cloneable {
    private static final long serialVersionUID = 3218842474523938631L;

    /** Below this distance from +-1 the middle (Z) angle is taken as +-90 degrees. */
    private static final float GIMBAL_LIMIT = 0.999999f;

    private float x;
    private float y;
    private float z;
    private float w;

    /**
     * The identity rotation.
     */
    public Quaternion() {
        this(0f, 0f, 0f, 1f);
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Quaternion set(Quaternion q) {
        x = q.x;
        y = q.y;
        z = q.z;
        w = q.w;
        return this;
    }

    private Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * Sets this quaternion from Euler angles in radians: first about X by xAngle, then about Z by
     * zAngle, then about Y by yAngle.
     */
    public Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
        float hx = xAngle * 0.5f;
        float hy = yAngle * 0.5f;
        float hz = zAngle * 0.5f;
        Quaternion qz = new Quaternion(0f, 0f, (float) Math.sin(hz), (float) Math.cos(hz));
        Quaternion qx = new Quaternion((float) Math.sin(hx), 0f, 0f, (float) Math.cos(hx));
        set(0f, (float) Math.sin(hy), 0f, (float) Math.cos(hy));
        multLocal(qz);
        multLocal(qx);
        return normalizeLocal();
    }

    /**
     * The inverse of fromAngles: the X, Y and Z angles in radians that give this rotation.
     *
     * @param store where to write the three angles; a new array when null
     */
    public float[] toAngles(float[] store) {
        if (store == null) {
            store = new float[3];
        }
        float[] m = rotation3x3();
        // m is row-major: m[3] is row 1, column 0, which is sin(zAngle).
        float sinZ = m[3];
        if (sinZ > GIMBAL_LIMIT || sinZ < -GIMBAL_LIMIT) {
            // X and Y turn about the same axis here; all of it is given to Y.
            store[0] = 0f;
            store[1] = (float) Math.atan2(m[2], m[8]);
            store[2] = sinZ > 0 ? (float) (Math.PI / 2) : (float) (-Math.PI / 2);
        } else {
            store[0] = (float) Math.atan2(-m[5], m[4]);
            store[1] = (float) Math.atan2(-m[6], m[0]);
            store[2] = (float) Math.asin(sinZ);
        }
        return store;
    }

    /**
     * The roll of a unit turned about the shaft (Y) axis: the angle of its turned Z axis in the XZ
     * plane, from +X toward +Z, in (-pi, pi]. A unit turned by fromAngles(0, HALF_PI - roll, 0)
     * gives that roll back.
     */
    public float getRoll() {
        float[] m = rotation3x3();
        return (float) Math.atan2(m[8], m[2]);
    }

    /**
     * @return store, set to this * q (q is applied first, then this)
     */
    public Quaternion mult(Quaternion q, Quaternion store) {
        if (store == null) {
            store = new Quaternion();
        }
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        float nz = w * q.z + x * q.y - y * q.x + z * q.w;
        return store.set(nx, ny, nz, nw);
    }

    /**
     * this = this * q
     */
    public Quaternion multLocal(Quaternion q) {
        return mult(q, this);
    }

    /**
     * Rotates the vector by this rotation, in place.
     */
    public Vector3f multLocal(Vector3f v) {
        float[] m = rotation3x3();
        float vx = v.getX();
        float vy = v.getY();
        float vz = v.getZ();
        return v.set(m[0] * vx + m[1] * vy + m[2] * vz,
                m[3] * vx + m[4] * vy + m[5] * vz,
                m[6] * vx + m[7] * vy + m[8] * vz);
    }

    /**
     * Turns this into its inverse; a zero quaternion stays as it is.
     */
    public Quaternion inverseLocal() {
        float norm = x * x + y * y + z * z + w * w;
        if (norm > 0f) {
            float inv = 1f / norm;
            set(-x * inv, -y * inv, -z * inv, w * inv);
        }
        return this;
    }

    /**
     * Writes the rotation into the upper left 3x3 block of a 4x4 matrix, row-major (indices 0-2,
     * 4-6, 8-10). The other entries are left as they are.
     */
    public float[] toRotationMatrix(float[] matrix) {
        float[] m = rotation3x3();
        matrix[0] = m[0];
        matrix[1] = m[1];
        matrix[2] = m[2];
        matrix[4] = m[3];
        matrix[5] = m[4];
        matrix[6] = m[5];
        matrix[8] = m[6];
        matrix[9] = m[7];
        matrix[10] = m[8];
        return matrix;
    }

    /**
     * Sets this to the spherical interpolation from q1 (t = 0) to q2 (t = 1) along the shorter
     * arc. q1 may be this quaternion.
     */
    public Quaternion slerp(Quaternion q1, Quaternion q2, float t) {
        if (q1.equals(q2)) {
            return set(q1);
        }
        float x1 = q1.x, y1 = q1.y, z1 = q1.z, w1 = q1.w;
        float x2 = q2.x, y2 = q2.y, z2 = q2.z, w2 = q2.w;
        float dot = x1 * x2 + y1 * y2 + z1 * z2 + w1 * w2;
        if (dot < 0f) {
            // q and -q are the same rotation; the negated end is the nearer one.
            x2 = -x2;
            y2 = -y2;
            z2 = -z2;
            w2 = -w2;
            dot = -dot;
        }
        float s1 = 1f - t;
        float s2 = t;
        if (dot < 0.9995f) {
            double theta = Math.acos(dot);
            double sinTheta = Math.sin(theta);
            s1 = (float) (Math.sin((1f - t) * theta) / sinTheta);
            s2 = (float) (Math.sin(t * theta) / sinTheta);
            return set(s1 * x1 + s2 * x2, s1 * y1 + s2 * y2, s1 * z1 + s2 * z2, s1 * w1 + s2 * w2);
        }
        // Nearly the same rotation: a straight blend, normalised, is exact enough.
        set(s1 * x1 + s2 * x2, s1 * y1 + s2 * y2, s1 * z1 + s2 * z2, s1 * w1 + s2 * w2);
        return normalizeLocal();
    }

    private Quaternion normalizeLocal() {
        float norm = x * x + y * y + z * z + w * w;
        if (norm > 0f) {
            float inv = MathUtil.invSqrt(norm);
            set(x * inv, y * inv, z * inv, w * inv);
        }
        return this;
    }

    /**
     * The rotation as a row-major 3x3 matrix; works for quaternions of any length.
     */
    private float[] rotation3x3() {
        float norm = x * x + y * y + z * z + w * w;
        float s = norm > 0f ? 2f / norm : 0f;
        float xs = x * s, ys = y * s, zs = z * s;
        float xx = x * xs, xy = x * ys, xz = x * zs, xw = w * xs;
        float yy = y * ys, yz = y * zs, yw = w * ys;
        float zz = z * zs, zw = w * zs;
        return new float[]{
                1f - (yy + zz), xy - zw, xz + yw,
                xy + zw, 1f - (xx + zz), yz - xw,
                xz - yw, yz + xw, 1f - (xx + yy)};
    }

    @Override
    public Quaternion clone() {
        return new Quaternion(x, y, z, w);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Quaternion)) {
            return false;
        }
        Quaternion q = (Quaternion) o;
        return Float.compare(x, q.x) == 0 && Float.compare(y, q.y) == 0
                && Float.compare(z, q.z) == 0 && Float.compare(w, q.w) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(z);
        result = 31 * result + Float.floatToIntBits(w);
        return result;
    }

    @Override
    public String toString() {
        return "Quaternion(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
