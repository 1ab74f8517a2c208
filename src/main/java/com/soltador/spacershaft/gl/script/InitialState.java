/*
 * Resets the whole shaft scene to its starting look in one near-instant step, with user movement
 * locked. Every translation, rotation and visibility transform here has equal start and end
 * values, so each one sets a target state rather than animating toward it. Only the alpha fades
 * for the two axles and the coupling run from 0 to 1. Shim and rotation-arrow resets are delegated
 * to ScriptUtil, which receives this state and adds its own transforms to it. The hide transforms
 * for the results and the arrow groups are built early but added last, just before the 0.01
 * duration is set.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/**
 * The initial script state. It resets the scene position, hides the results,
 * resets the shims and hides all arrows.
 */
public class InitialState extends ScriptState {

    /**
     * The scene must contain every named node used below. The coupling must be a Node whose first
     * child is a Geometry, and both axles must be Geometry instances, or the casts fail.
     */
    public InitialState(Node scene) {
        // set scene to initial rotation
        setLockMovement(true);
        // This transform is applied to the scene itself, not to its first child. Rotation and
        // translation are both fixed to their initial constants at start and end, so the pose
        // snaps there wherever it was.
        ScriptedTransform engineRot = new ScriptedTransform();
        engineRot.setSpatial(scene);
        engineRot.setStartRotation(ScriptUtil.ENGINE_ROT_INITIAL.clone());
        engineRot.setEndRotation(ScriptUtil.ENGINE_ROT_INITIAL.clone());
        engineRot.setStartTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
        engineRot.setEndTranslation(ScriptUtil.ENGINE_POS_INITIAL.clone());
        addTransform(scene, engineRot);

        // get references
        Spatial resultVertical = scene.getChildNamed("ResultVertical", true);
        Spatial resultHorizontal = scene.getChildNamed("ResultHorizontal", true);

        Spatial horizontalArrows = scene.getChildNamed("Horizontal_Arrows", true);
        Spatial verticalArrows = scene.getChildNamed("Vertical_Arrows", true);
        Spatial coupling = scene.getChildNamed("SpaceCoupling", true);

        // The mounting screws are looked up by name. Each one is pinned to its own SCREW_*_INITIAL
        // translation further down.
        Spatial flMounting = scene.getChildNamed("ISO_4017_M20_x_40_5", true);
        Spatial frMounting = scene.getChildNamed("ISO_4017_M20_x_40_7", true);
        Spatial blMounting = scene.getChildNamed("ISO_4017_M20_x_40_6", true);
        Spatial brMounting = scene.getChildNamed("ISO_4017_M20_x_40_8", true);

        // reset shims
        ScriptUtil.resetShims(scene, this);

        // hide results
        ScriptedTransform resultVerticalHide = new ScriptedTransform();
        resultVerticalHide.setSpatial(resultVertical);
        // The result is hidden at both ends, so it stays invisible throughout. This transform is
        // only added to the state near the end.
        resultVerticalHide.setStartVisible(false);
        resultVerticalHide.setEndVisible(false);

        ScriptedTransform resultHorizontalHide = new ScriptedTransform();
        resultHorizontalHide.setSpatial(resultHorizontal);
        resultHorizontalHide.setStartVisible(false);
        resultHorizontalHide.setEndVisible(false);

        // hide rotation arrows
        ScriptUtil.hideRotationArrows(scene, this);

        // hide arrows
        ScriptedTransform horizontalArrowsHide = new ScriptedTransform();
        horizontalArrowsHide.setSpatial(horizontalArrows);
        horizontalArrowsHide.setStartVisible(false);
        horizontalArrowsHide.setEndVisible(false);

        ScriptedTransform verticalArrowsHide = new ScriptedTransform();
        verticalArrowsHide.setSpatial(verticalArrows);
        verticalArrowsHide.setStartVisible(false);
        verticalArrowsHide.setEndVisible(false);

        // ensure that the LDM bracket is shown
        Node laserBracket = (Node) scene.getChildNamed("LDM_Bracket", true);
        // A null result from checkShowDevice adds nothing. Both brackets go through
        // checkShowDevice here, whereas the horizontal adjustment view hides the LDS bracket.
        ScriptedTransform bracketVisible = ScriptUtil.checkShowDevice(laserBracket);
        if (bracketVisible != null) {
            addTransform(laserBracket, bracketVisible);
        }

        // ensure that the LDS bracket is shown
        laserBracket = (Node) scene.getChildNamed("LDS_Bracket", true);
        bracketVisible = ScriptUtil.checkShowDevice(laserBracket);
        if (bracketVisible != null) {
            addTransform(laserBracket, bracketVisible);
        }

        Spatial electricMotorAsset = scene.getChildNamed("Axel", true);

        // make the axle visible if necessary
        if (((AbstractMaterial) ((Geometry) electricMotorAsset).getMaterial()).getAlpha() < 0.99f) {
            // This runs only when alpha is below 0.99, and it always starts from 0. An axle at 0.5
            // drops to 0 and rises to 1, while one at 0.995 is left as it is.
            ScriptedTransform electricMotorVisible = new ScriptedTransform();
            electricMotorVisible.setSpatial(electricMotorAsset);
            electricMotorVisible.setStartAlpha(0f);
            electricMotorVisible.setEndAlpha(1f);
            addTransform(electricMotorAsset, electricMotorVisible);
        }
        
        // make the left axle visible if necessary
        Spatial motorAux = scene.getChildNamed("Axel_Left", true);
        if (((AbstractMaterial) ((Geometry) motorAux).getMaterial()).getAlpha() < 0.99f) {
            ScriptedTransform motorAuxVisible = new ScriptedTransform();
            motorAuxVisible.setSpatial(motorAux);
            motorAuxVisible.setStartAlpha(0f);
            motorAuxVisible.setEndAlpha(1f);
            addTransform(motorAux, motorAuxVisible);
        }
        
        // make the coupling asset visible if necessary
        Geometry couplingMesh = (Geometry) ((Node) coupling).getChild(0);
        // The check reads the coupling's first child geometry, but the fade is set on the coupling
        // node.
        if (((AbstractMaterial) couplingMesh.getMaterial()).getAlpha() < 0.99f) {
            ScriptedTransform couplingVisible = new ScriptedTransform();
            couplingVisible.setSpatial(coupling);
            couplingVisible.setStartAlpha(0f);
            couplingVisible.setEndAlpha(1f);
            addTransform(coupling, couplingVisible);
        }

        // move screws to the starting locations
        ScriptedTransform moveFL = new ScriptedTransform();
        moveFL.setSpatial(flMounting);
        // Start and end are both the initial constant, so the screw is placed there rather than
        // moved.
        moveFL.setStartTranslation(ScriptUtil.SCREW_FL_INITIAL.clone());
        moveFL.setEndTranslation(ScriptUtil.SCREW_FL_INITIAL.clone());
        addTransform(flMounting, moveFL);

        ScriptedTransform moveFR = new ScriptedTransform();
        moveFR.setSpatial(frMounting);
        moveFR.setStartTranslation(ScriptUtil.SCREW_FR_INITIAL.clone());
        moveFR.setEndTranslation(ScriptUtil.SCREW_FR_INITIAL.clone());
        addTransform(frMounting, moveFR);

        ScriptedTransform moveBL = new ScriptedTransform();
        moveBL.setSpatial(blMounting);
        moveBL.setStartTranslation(ScriptUtil.SCREW_BL_INITIAL.clone());
        moveBL.setEndTranslation(ScriptUtil.SCREW_BL_INITIAL.clone());
        addTransform(blMounting, moveBL);

        ScriptedTransform moveBR = new ScriptedTransform();
        moveBR.setSpatial(brMounting);
        moveBR.setStartTranslation(ScriptUtil.SCREW_BR_INITIAL.clone());
        moveBR.setEndTranslation(ScriptUtil.SCREW_BR_INITIAL.clone());
        addTransform(brMounting, moveBR);

        ScriptedTransform pause = new ScriptedTransform();
        pause.setStartVisible(false);
        pause.setEndVisible(false);
        
        // The four hide transforms built earlier are added here, after the screws. With the 0.01
        // duration set next, the whole state completes almost at once.
        addTransform(resultVertical, resultVerticalHide);
        addTransform(resultHorizontal, resultHorizontalHide);
        addTransform(horizontalArrows, horizontalArrowsHide);
        addTransform(verticalArrows, verticalArrowsHide);
        
        // execute this script over a very short amount of time
        setDuration(0.01f);
        
    }
}
