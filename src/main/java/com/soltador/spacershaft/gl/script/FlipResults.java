package com.soltador.spacershaft.gl.script;

import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/**
 * Flip the result node to face the right or left side.
 */
public class FlipResults extends ScriptState {

    /**
     * Turns the result node to the right rotation when adjusted is true and to the left one
     * otherwise. The state argument is not read here.
     */
    public FlipResults(Node scene, boolean adjusted, IMeasureState state) {
        Spatial resultNode;

        // Searched recursively, so the node may sit anywhere below the scene.
        resultNode = scene.getChildNamed("ResultNode", true);

        // flip almost instantly
        setDuration(0.001f);

        ScriptedTransform flipTransform = new ScriptedTransform();
        flipTransform.setSpatial(resultNode);
        flipTransform.setStartRotation(resultNode.getLocalRotation());
        flipTransform.setEndRotation((adjusted ? ScriptUtil.RESULT_RIGHT_ROT : ScriptUtil.RESULT_LEFT_ROT ).clone());
        flipTransform.setStartTranslation(resultNode.getLocalTranslation());
        // Start and end translation are the same, so only the rotation changes and the node stays
        // where it is.
        flipTransform.setEndTranslation(resultNode.getLocalTranslation());
        addTransform(resultNode, flipTransform);
    }
}
