package com.soltador.opengllib.spatial;

import com.soltador.opengllib.GeometryUtil;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.shader.Material;

/**
 * A leaf of the scene graph: a mesh drawn with a material.
 */
public class Geometry extends Spatial {
    private static final long serialVersionUID = 5938271630128412765L;

    protected Mesh mesh;
    protected Material material;

    public Geometry() {
    }

    public Geometry(String name, Mesh mesh, Material material) {
        setName(name);
        this.mesh = mesh;
        this.material = material;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public Spatial setMaterial(Material material) {
        this.material = material;
        return this;
    }

    /**
     * Runs on the GL thread. The mesh gets its buffer objects on its first draw when the renderer
     * uses them.
     */
    @Override
    public void draw(GLRenderer renderer) {
        // An invisible geometry makes no GL calls; without a mesh or a material there is nothing
        // to draw.
        if (!isVisible() || mesh == null || material == null) {
            return;
        }
        // Mesh.readObject clears hasVBO, so a deserialised mesh gets new buffer objects here on
        // its first draw.
        if (renderer.isUseVBOs() && !mesh.isHasVBO()) {
            GeometryUtil.generateVBO(this, mesh);
        }
        // Sets up the program first; the material's draw uses it.
        renderer.setActiveMaterial(material);
        material.draw();
        renderer.drawMesh(mesh, worldTransform);
        // Pairs with material.draw() above and runs only after the mesh has been drawn.
        material.afterDraw();
    }

    /**
     * Frees what a freshly loaded scene holds twice: geometries with equal meshes are made to
     * share one (through the mesh cache).
     *
     * @param clearCache also empty the mesh cache afterwards, so it keeps no meshes alive
     */
    public static void cleanup(Spatial scene, boolean clearCache) {
        shareMeshes(scene);
        if (clearCache) {
            Mesh.clearCache();
        }
    }

    /**
     * Recurses through nodes only; spatials that are neither nodes nor geometries are skipped.
     */
    private static void shareMeshes(Spatial spatial) {
        if (spatial instanceof Geometry) {
            GeometryUtil.processMeshDuplicates((Geometry) spatial);
        } else if (spatial instanceof Node) {
            for (Spatial child : ((Node) spatial).getChildren()) {
                shareMeshes(child);
            }
        }
    }
}
