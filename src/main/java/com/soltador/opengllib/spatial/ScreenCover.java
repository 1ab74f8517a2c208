package com.soltador.opengllib.spatial;

import com.soltador.opengllib.shader.SimpleTexturedMaterial;

/**
 * A flat square that covers the view, drawn with a SimpleTexturedMaterial (plain colour unless a
 * texture is set). It lies in the XZ plane facing +Y, 2 units wide, so that turned to face the
 * camera it fills the screen; fading its material's alpha fades the cover.
 */
public class ScreenCover extends Geometry {
    private static final long serialVersionUID = 2315870946382035151L;

    /**
     * A 2 by 2 square from -1 to 1 in X and Z, at y = 0.
     */
    private static final float[] VERTICES = {
            -1f, 0f, -1f,
            1f, 0f, -1f,
            1f, 0f, 1f,
            -1f, 0f, 1f};
    private static final float[] NORMALS = {
            0f, 1f, 0f,
            0f, 1f, 0f,
            0f, 1f, 0f,
            0f, 1f, 0f};
    /**
     * Texture v runs from 1 at z = -1 to 0 at z = 1.
     */
    private static final float[] TEX_COORDS = {
            0f, 1f,
            1f, 1f,
            1f, 0f,
            0f, 0f};
    /** Counter-clockwise seen from +Y, the side that faces the camera. */
    private static final short[] INDICES = {0, 2, 1, 0, 3, 2};

    public ScreenCover() {
        // Each cover builds its own mesh; Geometry.cleanup can make equal meshes share one
        // instance.
        super("ScreenCover", new Mesh(VERTICES, NORMALS, TEX_COORDS, INDICES), new SimpleTexturedMaterial());
    }
}
