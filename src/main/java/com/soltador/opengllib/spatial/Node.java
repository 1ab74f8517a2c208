package com.soltador.opengllib.spatial;

import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.shader.Material;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A spatial that holds child spatials. Children follow the node: drawing and transform updates
 * go through them. The list may be read on the GL thread while the UI thread attaches, so it is a
 * copy-on-write list. Children are not part of equals/hashCode (Spatial compares parents).
 */
public class Node extends Spatial {
    private static final long serialVersionUID = -2734860121575447032L;

    /**
     * Loops over this list see a snapshot, so detaching inside them, as detachAll does, cannot
     * break the iteration.
     */
    private final List<Spatial> children = new CopyOnWriteArrayList<>();

    public Node() {
    }

    public Node(String name) {
        setName(name);
    }

    public List<Spatial> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public Spatial getChild(int index) {
        return children.get(index);
    }

    /**
     * Looks among the direct children first, then, if recursive, depth first through the child
     * nodes.
     *
     * @return the first spatial with that name, or null
     */
    public Spatial getChildNamed(String name, boolean recursive) {
        // A null name matches nothing, not even children that have no name.
        if (name == null) {
            return null;
        }
        // All direct children are checked before any child node is searched.
        for (Spatial child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        if (recursive) {
            for (Spatial child : children) {
                if (child instanceof Node) {
                    Spatial found = ((Node) child).getChildNamed(name, true);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Makes the spatial a child of this node, taking it from its old parent. Attaching a child
     * twice keeps it once.
     *
     * @return the number of children
     */
    public int attachChild(Spatial child) {
        if (child == null) {
            return children.size();
        }
        // The child is already here, so it is not added a second time.
        if (child.getParent() == this && indexOf(child) >= 0) {
            return children.size();
        }
        Spatial oldParent = child.getParent();
        // The child is taken out of its old node's list first, so it is only ever in one list. A
        // parent that is not a node is just replaced.
        if (oldParent instanceof Node) {
            ((Node) oldParent).detachChild(child);
        }
        children.add(child);
        child.setParent(this);
        return children.size();
    }

    /**
     * @return the index the child had, or -1 if it is not a child of this node
     */
    public int detachChild(Spatial child) {
        int index = indexOf(child);
        if (index >= 0) {
            children.remove(index);
            child.setParent(null);
        }
        return index;
    }

    public void detachAll() {
        // Iterates a snapshot while each call removes the child from the live list.
        for (Spatial child : children) {
            detachChild(child);
        }
    }

    /**
     * Sets the material on every child.
     */
    @Override
    public Spatial setMaterial(Material material) {
        for (Spatial child : children) {
            child.setMaterial(material);
        }
        return this;
    }

    @Override
    public void draw(GLRenderer renderer) {
        if (!isVisible()) {
            return;
        }
        for (Spatial child : children) {
            child.draw(renderer);
        }
    }

    /**
     * Updates this node's world transform, then those of all children below it.
     */
    @Override
    public void updateTransforms() {
        // This node is updated before its children.
        super.updateTransforms();
        for (Spatial child : children) {
            child.updateTransforms();
        }
    }

    /** By identity: Spatial.equals compares values, and two shapes may look alike. */
    private int indexOf(Spatial child) {
        // Compares with ==, so a distinct but equal spatial is not taken for the child.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }
}
