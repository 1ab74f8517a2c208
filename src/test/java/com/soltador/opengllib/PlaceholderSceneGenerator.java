package com.soltador.opengllib;

import android.app.Application;

import com.soltador.common.R;
import com.soltador.common.util.SceneSerializer;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.shader.AdvancedMaterial;
import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Mesh;
import com.soltador.opengllib.spatial.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Generator (not a test: surefire does not pick it up by name) of the placeholder scene assets,
 * src/main/assets/<name>.scene for the first entry of common.R.array.scenes: every node the code
 * looks up by name, each a plain box in its own colour, written with SceneSerializer.
 * Run: mvn -B -o test -Dtest=PlaceholderSceneGenerator
 * The shaft runs along Y, the machine feet sit at the shim positions of ScriptUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaceholderSceneGenerator {

    private static final float[] GREY = {0.6f, 0.6f, 0.6f, 1f};
    private static final float[] DARK = {0.25f, 0.25f, 0.3f, 1f};
    private static final float[] BLUE = {0.1f, 0.3f, 0.8f, 1f};
    private static final float[] ORANGE = {1f, 0.5f, 0.1f, 1f};
    private static final float[] GREEN = {0.1f, 0.7f, 0.2f, 1f};
    private static final float[] YELLOW = {0.9f, 0.8f, 0.2f, 1f};
    private static final float[] WHITE = {1f, 1f, 1f, 1f};
    private static final float[] RED = {0.9f, 0.1f, 0.1f, 1f};

    @Test
    public void writeScenes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getResources().getStringArray(R.array.scenes)[0];
        // The scene.dir system property overrides the target directory. The file is named after
        // the scene, as is the root node.
        File file = new File(System.getProperty("scene.dir", "src/main/assets"), name + ".scene");
        // Creates the directory when scene.dir points to one that does not exist yet.
        file.getParentFile().mkdirs();
        new SceneSerializer(app).writeScene(scene(name), file);
        System.out.println("Wrote " + file.getAbsolutePath() + " (" + file.length() + " bytes)");
    }

    private static Node scene(String name) {
        Node root = new Node(name);
        Node machine = node(root, "Machine", 0, 0, 0);
        Node allRot = node(machine, "All_Rot", 0, 0, 0);

        // the measuring units on their brackets: movable on the motor side, stationary across
        unit(node(allRot, "LDM_Bracket", 0, -0.02f, 0), "M", "_5V-080-61000-100_1", "_5V-051-61000-100_1");
        // This bracket sits at y 0.42, just past the shaft's end at 0.4. LDM_Bracket sits at
        // -0.02, before its start.
        unit(node(allRot, "LDS_Bracket", 0, 0.42f, 0), "S", "_5V-080-61001-100_1", "_5V-051-61001-100_1");
        box(node(allRot, "SpaceCoupling", 0, 0, 0), "SpaceCoupling_Hub", 0, 0, 0, 0.03f, 0.015f, 0.03f, ORANGE);
        box(allRot, "RotationGreenLeft", -0.09f, 0.2f, 0.05f, 0.005f, 0.03f, 0.015f, GREEN);
        box(allRot, "RotationGreenRight", 0.09f, 0.2f, 0.05f, 0.005f, 0.03f, 0.015f, GREEN);

        // Centred at y 0.2 with half length 0.2, so the shaft spans y 0..0.4. Axel_Left is 0.001
        // larger each way and encloses it.
        box(machine, "Axel", 0, 0.2f, 0, 0.01f, 0.2f, 0.01f, GREY);
        box(machine, "Axel_Left", 0, 0.2f, 0, 0.011f, 0.2f, 0.011f, GREY);

        Node result = node(machine, "ResultNode", 0, 0.2f, 0.15f);
        // The plates at z ±0.06 with half depth 0.05 span 0.01..0.11 and -0.11..-0.01, so they do
        // not overlap.
        box(result, "ResultVertical", 0, 0, 0.06f, 0.001f, 0.1f, 0.05f, WHITE);
        box(result, "ResultHorizontal", 0, 0, -0.06f, 0.001f, 0.1f, 0.05f, WHITE);

        Node horizontal = node(machine, "Horizontal_Arrows", 0, 0, 0);
        box(horizontal, "Arrow_Front_Left", -0.19f, -0.074f, -0.121f, 0.02f, 0.005f, 0.005f, YELLOW);
        box(horizontal, "Arrow_Front_Right", 0.19f, -0.074f, -0.121f, 0.02f, 0.005f, 0.005f, YELLOW);
        box(horizontal, "Arrow_Back_Left", -0.19f, -0.226f, -0.121f, 0.02f, 0.005f, 0.005f, YELLOW);
        box(horizontal, "Arrow_Back_Right", 0.19f, -0.226f, -0.121f, 0.02f, 0.005f, 0.005f, YELLOW);
        Node vertical = node(machine, "Vertical_Arrows", 0, 0, 0);
        box(vertical, "Arrows_Front_Up", -0.17f, -0.074f, -0.09f, 0.005f, 0.005f, 0.02f, YELLOW);
        box(vertical, "Arrows_Front_Down", -0.17f, -0.074f, -0.15f, 0.005f, 0.005f, 0.02f, YELLOW);
        box(vertical, "Arrows_Back_Up", -0.17f, -0.226f, -0.09f, 0.005f, 0.005f, 0.02f, YELLOW);
        box(vertical, "Arrows_Back_Down", -0.17f, -0.226f, -0.15f, 0.005f, 0.005f, 0.02f, YELLOW);

        // shims under the motor feet (front right, front left, back right, back left)
        shim(machine, "_0-0034_shims2_1", 0.15f, -0.074f);
        shim(machine, "_0-0034_shims2_4", -0.15f, -0.074f);
        shim(machine, "_0-0034_shims2_5", 0.15f, -0.226f);
        shim(machine, "_0-0034_shims2_6", -0.15f, -0.226f);
        box(machine, "ISO_4017_M20_x_40_5", -0.126f, -0.074f, -0.09696f, 0.006f, 0.006f, 0.015f, DARK);
        box(machine, "ISO_4017_M20_x_40_6", -0.126f, -0.226f, -0.09696f, 0.006f, 0.006f, 0.015f, DARK);
        box(machine, "ISO_4017_M20_x_40_7", 0.126f, -0.074f, -0.09696f, 0.006f, 0.006f, 0.015f, DARK);
        box(machine, "ISO_4017_M20_x_40_8", 0.126f, -0.226f, -0.09696f, 0.006f, 0.006f, 0.015f, DARK);

        // the fixed position pointers: a direct child of the root, the two positions directly below
        Node pointer = node(root, "_0-0064_FixedAnglePointerTannenbaum2_iam", 0, 0.2f, 0.1f);
        box(pointer, "_pos_1", -0.02f, 0, 0, 0.005f, 0.005f, 0.01f, RED);
        box(pointer, "_pos_2", 0.02f, 0, 0, 0.005f, 0.005f, 0.01f, BLUE);

        // World transforms are computed from the local translations set above before the root is
        // handed to the serializer.
        root.updateTransforms();
        return root;
    }

    /** A bracket: its first child is a node whose first child is the clamp, then the unit. */
    private static void unit(Node bracket, String side, String panel, String label) {
        box(node(bracket, bracket.getName() + "_Body", 0, 0, 0), bracket.getName() + "_Clamp", 0, 0, 0, 0.03f, 0.01f, 0.03f, BLUE);
        // the unit lies at nine o'clock (-X) unturned: turned by fromAngles(0, HALF_PI - roll, 0)
        // it stands on top of the shaft at roll 0
        Node unit = node(bracket, "TKSA61_" + side, -0.06f, 0, 0);
        box(unit, "TKSA61_" + side + "_Housing", 0, 0, 0, 0.03f, 0.015f, 0.025f, DARK);
        // The panel sits at z 0.026 with half depth 0.001, so it spans 0.025..0.027 on the
        // housing's +Z face. The label at x -0.031 spans -0.032..-0.030 on the -X face.
        box(unit, panel, 0, 0, 0.026f, 0.02f, 0.012f, 0.001f, WHITE);
        box(unit, label, -0.031f, 0, 0, 0.001f, 0.012f, 0.02f, WHITE);
    }

    private static void shim(Node parent, String name, float x, float y) {
        Geometry shim = box(parent, name, x, y, -0.121f, 0.025f, 0.025f, 0.002f, YELLOW);
        // Only the shims get an AdvancedMaterial, in place of the NoEnvMaterial that box gave
        // them.
        AdvancedMaterial material = new AdvancedMaterial();
        material.setColor(YELLOW);
        shim.setMaterial(material);
    }

    private static Node node(Node parent, String name, float x, float y, float z) {
        Node node = new Node(name);
        node.setLocalTranslation(new Vector3f(x, y, z));
        parent.attachChild(node);
        return node;
    }

    /** A box of the given half sizes centred on (x, y, z), drawn in one colour. */
    private static Geometry box(Node parent, String name, float x, float y, float z, float hx, float hy, float hz, float[] color) {
        NoEnvMaterial material = new NoEnvMaterial();
        // Cloned so no material holds one of the shared colour constants. One box's colour can
        // then change without touching the others.
        material.setColor(color.clone());
        Geometry geometry = new Geometry(name, boxMesh(hx, hy, hz), material);
        geometry.setLocalTranslation(new Vector3f(x, y, z));
        parent.attachChild(geometry);
        return geometry;
    }

    /** Six faces of four vertices each, with their own normals and 0..1 texture coordinates. */
    private static Mesh boxMesh(float hx, float hy, float hz) {
        float[][] normals = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        // Sizes for 6 faces of 4 vertices: 72 position floats, 72 normal floats, 48 texture floats
        // and 36 indices. The largest index is 23, so short is wide enough.
        float[] v = new float[72];
        float[] n = new float[72];
        float[] t = new float[48];
        short[] idx = new short[36];
        float[] half = {hx, hy, hz};
        for (int f = 0; f < 6; f++) {
            float[] nf = normals[f];
            int axis = nf[0] != 0 ? 0 : nf[1] != 0 ? 1 : 2;
            // Taking u and w in cyclic order after the axis makes u × w point along +axis. For the
            // X face, u is Y and w is Z.
            int u = (axis + 1) % 3;
            int w = (axis + 2) % 3;
            float sign = nf[axis];
            // corners in the order (-u,-w) (+u,-w) (+u,+w) (-u,+w), turned so they run
            // counter-clockwise seen from outside
            float[][] uv = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
            for (int c = 0; c < 4; c++) {
                float cu = uv[c][0];
                // On a negative face w is flipped, so the same four corners still run
                // counter-clockwise when seen from that side.
                float cw = sign > 0 ? uv[c][1] : -uv[c][1];
                int i = (f * 4 + c) * 3;
                v[i + axis] = sign * half[axis];
                v[i + u] = cu * half[u];
                v[i + w] = cw * half[w];
                n[i] = nf[0];
                n[i + 1] = nf[1];
                n[i + 2] = nf[2];
                t[(f * 4 + c) * 2] = (uv[c][0] + 1) / 2;
                // V runs downwards, so corners at uv -1 get texture coordinate 1 and corners at uv
                // +1 get 0.
                t[(f * 4 + c) * 2 + 1] = (1 - uv[c][1]) / 2;
            }
            short b = (short) (f * 4);
            int k = f * 6;
            // Two triangles (b, b+1, b+2) and (b, b+2, b+3) keep the corners' winding, so every
            // face stays front-facing from outside.
            idx[k] = b;
            idx[k + 1] = (short) (b + 1);
            idx[k + 2] = (short) (b + 2);
            idx[k + 3] = b;
            idx[k + 4] = (short) (b + 2);
            idx[k + 5] = (short) (b + 3);
        }
        return new Mesh(v, n, t, idx);
    }
}
