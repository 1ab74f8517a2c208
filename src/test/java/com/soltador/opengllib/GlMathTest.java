package com.soltador.opengllib;

import static org.junit.Assert.assertEquals;

import com.soltador.opengllib.math.Quaternion;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;

import org.junit.Test;

/**
 * The rotation rules the GL scripts rest on: slerp ends and midpoint, Euler angles both ways,
 * rotating vectors, and the inverse that Spatial.updateTransforms applies twice.
 */
public class GlMathTest {
    private static final float EPS = 1e-5f;
    private static final float HALF_PI = (float) (Math.PI / 2);

    private static void assertVector(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.getX(), EPS);
        assertEquals(y, v.getY(), EPS);
        assertEquals(z, v.getZ(), EPS);
    }

    private static Vector3f rotated(Quaternion q, float x, float y, float z) {
        return q.multLocal(new Vector3f(x, y, z));
    }

    @Test
    public void slerpHitsBothEndsAndHalfwayTurnsHalfTheAngle() {
        // The pair TestSlerp prints: pi and 3pi/2 about Z (their dot product is negative-free).
        Quaternion q1 = new Quaternion().fromAngles(0, 0, (float) Math.PI);
        Quaternion q2 = new Quaternion().fromAngles(0, 0, 4.712389f);
        Quaternion q = new Quaternion();

        q.slerp(q1, q2, 0f);
        assertVector(-1, 0, 0, rotated(q, 1, 0, 0));
        q.slerp(q1, q2, 1f);
        assertVector(0, -1, 0, rotated(q, 1, 0, 0));
        q.slerp(q1, q2, 0.5f);
        float h = (float) Math.sqrt(0.5);
        assertVector(-h, -h, 0, rotated(q, 1, 0, 0));

        // Slerp into the start itself, as ScriptedTransform does with a spatial's own rotation.
        Quaternion start = new Quaternion();
        start.slerp(start, new Quaternion().fromAngles(0, HALF_PI, 0), 1f);
        assertVector(0, 0, -1, rotated(start, 1, 0, 0));
    }

    @Test
    public void fromAnglesAndToAnglesRoundTrip() {
        float[][] cases = {{0.3f, -1.2f, 0.7f}, {0f, 0.47123894f, 2.6703537f}, {-2.5f, 3.0f, -1.1f}};
        for (float[] angles : cases) {
            Quaternion q = new Quaternion().fromAngles(angles[0], angles[1], angles[2]);
            float[] back = q.toAngles(null);
            Quaternion again = new Quaternion().fromAngles(back[0], back[1], back[2]);
            // The same rotation: equal angles, or the same turn of every axis vector.
            assertVector(rotated(q, 1, 0, 0).getX(), rotated(q, 1, 0, 0).getY(), rotated(q, 1, 0, 0).getZ(), rotated(again, 1, 0, 0));
            assertVector(rotated(q, 0, 1, 0).getX(), rotated(q, 0, 1, 0).getY(), rotated(q, 0, 1, 0).getZ(), rotated(again, 0, 1, 0));
        }
        // Within (-pi/2, pi/2) for Z and (-pi, pi) for X and Y the angles themselves come back.
        float[] back = new Quaternion().fromAngles(0.3f, -1.2f, 0.7f).toAngles(new float[3]);
        assertEquals(0.3f, back[0], EPS);
        assertEquals(-1.2f, back[1], EPS);
        assertEquals(0.7f, back[2], EPS);
        // A unit turned as onRotationFeedbackValue turns it gives its roll back, on either side:
        // three o'clock (-pi/2) is negative, as FixedPositionsHelper's shaft check expects.
        for (float roll : new float[]{-HALF_PI - 0.1f, -HALF_PI + 0.1f, 0.4f, HALF_PI}) {
            assertEquals(roll, new Quaternion().fromAngles(0, HALF_PI - roll, 0).getRoll(), EPS);
        }
    }

    @Test
    public void rotatesVectorsAboutXThenZThenY() {
        assertVector(0, 1, 0, rotated(new Quaternion().fromAngles(0, 0, HALF_PI), 1, 0, 0));
        assertVector(0, 0, 1, rotated(new Quaternion().fromAngles(HALF_PI, 0, 0), 0, 1, 0));
        assertVector(0, 0, -1, rotated(new Quaternion().fromAngles(0, HALF_PI, 0), 1, 0, 0));
        // X first (y -> z), then Z (z stays), then Y (z -> x).
        assertVector(1, 0, 0, rotated(new Quaternion().fromAngles(HALF_PI, HALF_PI, HALF_PI), 0, 1, 0));

        // this * q applies q first.
        Quaternion aboutZ = new Quaternion().fromAngles(0, 0, HALF_PI);
        Quaternion aboutX = new Quaternion().fromAngles(HALF_PI, 0, 0);
        assertVector(0, 0, 1, rotated(aboutX.mult(aboutZ, null), 1, 0, 0));

        // Inverting twice, as Spatial.updateTransforms does, restores the rotation.
        Quaternion q = new Quaternion().fromAngles(0.2f, 0.5f, -0.9f);
        Vector3f v = rotated(q, 1, 2, 3);
        q.clone().inverseLocal().multLocal(v);
        assertVector(1, 2, 3, v);
        Vector3f twice = rotated(q.clone().inverseLocal().inverseLocal(), 1, 2, 3);
        Vector3f once = rotated(q, 1, 2, 3);
        assertVector(once.getX(), once.getY(), once.getZ(), twice);

        // interpolate moves in place; add leaves the vector alone.
        Vector3f from = new Vector3f(0, 0, 0);
        assertVector(0.025f, 0, 0, from.add(0.025f, 0, 0));
        assertVector(0.5f, 1f, 0, from.interpolate(new Vector3f(1, 2, 0), 0.5f));
    }

    @Test
    public void scriptedTransformPoseDependsOnlyOnTheFactorAcrossFrames() {
        // Start taken from the spatial itself, as set() does when a script gives no start pose.
        Node node = new Node();
        node.setLocalTranslation(new Vector3f(1, 0, 0));
        ScriptedTransform move = new ScriptedTransform();
        move.setSpatial(node);
        move.setEndTranslation(new Vector3f(3, 4, 0));
        move.setEndRotation(new Quaternion().fromAngles(0, 0, HALF_PI));
        move.set();

        float h = (float) Math.sqrt(0.5);
        for (int frame = 0; frame < 2; frame++) {
            move.update(0.5f);
            assertVector(2, 2, 0, node.getLocalTranslation());
            assertVector(h, h, 0, rotated(node.getLocalRotation(), 1, 0, 0));
        }
    }
}
