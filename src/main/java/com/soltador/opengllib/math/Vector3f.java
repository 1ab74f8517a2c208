package com.soltador.opengllib.math;

import java.io.Serializable;

/**
 * A three component float vector. Methods ending in "Local" change this vector and return it;
 * the others leave it untouched and return a new vector.
 */
public class Vector3f implements Serializable, Cloneable {
    private static final long serialVersionUID = -4123529457262384437L;

    private float x;
    private float y;
    private float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f set(Vector3f other) {
        return set(other.x, other.y, other.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * Adds the other vector to this one, in place.
     */
    public Vector3f addLocal(Vector3f other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    /**
     * @return a new vector: this plus (ax, ay, az)
     */
    public Vector3f add(float ax, float ay, float az) {
        return new Vector3f(x + ax, y + ay, z + az);
    }

    /**
     * Moves this vector toward the target, in place: this = (1 - t) * this + t * to.
     */
    public Vector3f interpolate(Vector3f to, float t) {
        x = (1f - t) * x + t * to.x;
        y = (1f - t) * y + t * to.y;
        z = (1f - t) * z + t * to.z;
        return this;
    }

    @Override
    public Vector3f clone() {
        return new Vector3f(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vector3f)) {
            return false;
        }
        Vector3f v = (Vector3f) o;
        return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(z);
        return result;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
