/*
 * Builds one scripted transition that returns the shaft model to its default pose and clears the
 * arrow markers. The constructor locks user movement, moves the scene's first child to
 * ENGINE_POS_INITIAL, rotates the scene to one of two default rotations chosen by rev, and sets
 * the matching end user transform. It then calls the two private helpers, which add fade-out
 * transforms for four horizontal and four vertical arrow geometries to this same state.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;

/**
 * Show the spacer shaft in default view.
 */
public class DefaultView extends ScriptState {

    /**
     * The scene must hold a Node at child index 0 and nodes named Horizontal_Arrows and
     * Vertical_Arrows containing the named arrow geometries, or the casts and lookups fail while
     * the state is built. A rev of true selects the reversed scene rotation.
     */
    public DefaultView(Node scene, boolean rev) {
        // lock user movement
        setLockMovement(true);

        // move engine to initial position
        Node root = (Node) scene.getChild(0);
        // Only translation is animated on the first child. It runs from the local translation it
        // has when this state is built to ENGINE_POS_INITIAL, and its rotation is left alone.
        ScriptedTransform engineRot = new ScriptedTransform();
        engineRot.setSpatial(root);
        engineRot.setStartTranslation(root.getLocalTranslation());
        engineRot.setEndTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
        addTransform(root, engineRot);

        // rotate scene to default position
        ScriptedTransform sceneRot = new ScriptedTransform();
        sceneRot.setSpatial(scene);
        // The turn starts from the rotation the scene has when this state is built.
        sceneRot.setStartRotation(scene.getLocalRotation());
        //change the rotation value if rev is true
        if(rev)
        {
            sceneRot.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT_REVERSE.clone());
            // The two branches pass user transforms that differ only in their third component.
            // Each is paired with the end rotation set just above.
            setEndUserTransform(new float[] {0, 0.47123894f, 2.6703537f});
        }
        else {
            sceneRot.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT.clone());
            setEndUserTransform(new float[] {0, 0.47123894f, 0.47123894f});
        }
        addTransform(scene, sceneRot);

        // One duration covers the whole state. The arrow fades added by the two calls below go
        // into this same state.
        setDuration(1.5f);

        // hide all shown arrows
        hideHorizontalArrows(scene);
        hideVerticalArrows(scene);
    }

    /**
     * Each of the four arrows found under Horizontal_Arrows gets an identical transform. A missing
     * name or a child that is not a Geometry makes the cast or the getMaterial call fail.
     */
    private void hideHorizontalArrows(Node scene) {
        Node horizontalArrows = (Node) scene.getChildNamed("Horizontal_Arrows", true);
        Geometry leftFront = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Left", true);
        Geometry rightFront = (Geometry) horizontalArrows.getChildNamed("Arrow_Front_Right", true);
        Geometry leftBack = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Left", true);
        Geometry rightBack = (Geometry) horizontalArrows.getChildNamed("Arrow_Back_Right", true);

        // Front Left Arrow
        ScriptedTransform leftFrontTransform = new ScriptedTransform();
        leftFrontTransform.setSpatial(leftFront);
        // The start alpha is the material's current alpha. An arrow already at 0 stays at 0, and a
        // fully shown one fades from 1.
        leftFrontTransform.setStartAlpha(((AbstractMaterial) leftFront.getMaterial()).getAlpha());
        leftFrontTransform.setEndAlpha(0f);
        // Visibility is false at both ends, so the arrow stays hidden for the whole transition
        // while its alpha is still driven down to 0.
        leftFrontTransform.setStartVisible(false);
        leftFrontTransform.setEndVisible(false);
        addTransform(leftFront, leftFrontTransform);

        // Front Right Arrow
        ScriptedTransform rightFrontTransform = new ScriptedTransform();
        rightFrontTransform.setSpatial(rightFront);
        rightFrontTransform.setStartAlpha(((AbstractMaterial) rightFront.getMaterial()).getAlpha());
        rightFrontTransform.setEndAlpha(0f);
        rightFrontTransform.setStartVisible(false);
        rightFrontTransform.setEndVisible(false);
        addTransform(rightFront, rightFrontTransform);

        // Back Left Arrow
        ScriptedTransform leftBackTransform = new ScriptedTransform();
        leftBackTransform.setSpatial(leftBack);
        leftBackTransform.setStartAlpha(((AbstractMaterial) leftBack.getMaterial()).getAlpha());
        leftBackTransform.setEndAlpha(0f);
        leftBackTransform.setStartVisible(false);
        leftBackTransform.setEndVisible(false);
        addTransform(leftBack, leftBackTransform);

        // Back Right Arrow
        ScriptedTransform rightBackTransform = new ScriptedTransform();
        rightBackTransform.setSpatial(rightBack);
        rightBackTransform.setStartAlpha(((AbstractMaterial) rightBack.getMaterial()).getAlpha());
        rightBackTransform.setEndAlpha(0f);
        rightBackTransform.setStartVisible(false);
        rightBackTransform.setEndVisible(false);
        addTransform(rightBack, rightBackTransform);
    }

    /**
     * The four vertical arrows follow the same hide pattern. One variable is reused, but a new
     * ScriptedTransform is created before each addTransform, so every arrow gets its own instance.
     */
    private void hideVerticalArrows(Node scene) {
        Node verticalArrows = (Node) scene.getChildNamed("Vertical_Arrows", true);
        Geometry frontUp = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Up", true);
        Geometry frontDown = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Down", true);
        Geometry backUp = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Up", true);
        Geometry backDown = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Down", true);
        
        // front up
        ScriptedTransform transform = new ScriptedTransform();
        transform.setSpatial(frontUp);
        transform.setStartAlpha(((AbstractMaterial) frontUp.getMaterial()).getAlpha());
        transform.setEndAlpha(0f);
        transform.setStartVisible(false);
        transform.setEndVisible(false);
        addTransform(frontUp, transform);
        
        // front down
        transform = new ScriptedTransform();
        transform.setSpatial(frontDown);
        transform.setStartAlpha(((AbstractMaterial) frontDown.getMaterial()).getAlpha());
        transform.setEndAlpha(0f);
        transform.setStartVisible(false);
        transform.setEndVisible(false);
        addTransform(frontDown, transform);
        
        // back up
        transform = new ScriptedTransform();
        transform.setSpatial(backUp);
        transform.setStartAlpha(((AbstractMaterial) backUp.getMaterial()).getAlpha());
        transform.setEndAlpha(0f);
        transform.setStartVisible(false);
        transform.setEndVisible(false);
        addTransform(backUp, transform);
        
        // back down
        transform = new ScriptedTransform();
        transform.setSpatial(backDown);
        transform.setStartAlpha(((AbstractMaterial) backDown.getMaterial()).getAlpha());
        transform.setEndAlpha(0f);
        transform.setStartVisible(false);
        transform.setEndVisible(false);
        addTransform(backDown, transform);
    }
}
