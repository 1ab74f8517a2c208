/*
 * Plays a looping shim animation. Each shim pair slides by SHIM_OFFSET along x over a duration of
 * 1. A pause state named PAUSE with a duration of 3 follows, and its completion callback queues a
 * fresh MoveShims with the same arguments, so the slide and the pause alternate. The sign of
 * frontShims and backShims picks the direction for each pair, and values near zero leave that pair
 * unanimated.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/**
 * A script state for moving shims, repeated after a pause.
 */
public class MoveShims extends ScriptState {

    // name of the pause state
    public static final String PAUSE = "Pause";

    // distance the shims slide in or out
    private static final float SHIM_OFFSET = 0.1f;

    public MoveShims(Node scene, float frontShims, float backShims)
    {
        Spatial pumpFrontLeft = scene.getChildNamed("_0-0034_shims2_4", true);
        Spatial pumpFrontRight = scene.getChildNamed("_0-0034_shims2_1", true);
        Spatial pumpBackLeft = scene.getChildNamed("_0-0034_shims2_6", true);
        Spatial pumpBackRight = scene.getChildNamed("_0-0034_shims2_5", true);


        // Values within ±0.00005 count as zero and skip both front shims. For frontShims 0.2, the
        // left shim runs from SHIM_FL_INITIAL shifted by -0.1 on x back to SHIM_FL_INITIAL. For
        // -0.2, it runs from SHIM_FL_INITIAL to that -0.1 shift.
        if (frontShims > 0.00005f || frontShims < -0.00005f) {
            // front left shim
            ScriptedTransform trans = new ScriptedTransform();
            trans.setSpatial(pumpFrontLeft);
            Vector3f startTranslation = ScriptUtil.SHIM_FL_INITIAL.clone();
            if (frontShims < 0) {
                trans.setStartTranslation(startTranslation);
            } else {
                trans.setStartTranslation(startTranslation.add(-SHIM_OFFSET, 0,
                        0));
            }
            trans.setStartRotation(pumpFrontLeft.getLocalRotation());

            trans.setEndTranslation(ScriptUtil.SHIM_FL_INITIAL
                    .clone().add((frontShims < 0 ? -SHIM_OFFSET : 0), 0, 0));

            addTransform(pumpFrontLeft, trans);

            // front right shim
            trans = new ScriptedTransform();
            // The right shim mirrors the left one with +SHIM_OFFSET, so the two move symmetrically
            // along x.
            trans.setSpatial(pumpFrontRight);
            startTranslation = ScriptUtil.SHIM_FR_INITIAL.clone();
            if (frontShims < 0) {
                trans.setStartTranslation(startTranslation);
            } else {
                trans.setStartTranslation(startTranslation.add(SHIM_OFFSET, 0,
                        0));
            }
            trans.setStartRotation(pumpFrontRight.getLocalRotation());

            trans.setEndTranslation(ScriptUtil.SHIM_FR_INITIAL
                    .clone().add((frontShims < 0 ? SHIM_OFFSET : 0), 0, 0));

            addTransform(pumpFrontRight, trans);
        }

        if (backShims > 0.00005f || backShims < -0.00005f) {
            // back left shim
            ScriptedTransform trans = new ScriptedTransform();
            trans.setSpatial(pumpBackLeft);
            Vector3f startTranslation = ScriptUtil.SHIM_BL_INITIAL.clone();
            if (backShims < 0) {
                trans.setStartTranslation(startTranslation);
            } else {
                trans.setStartTranslation(startTranslation.add(-SHIM_OFFSET, 0,
                        0));
            }
            trans.setStartRotation(pumpBackLeft.getLocalRotation());

            // The negated test gives the same choice as for the front pair: a positive value ends
            // at the initial position, and a negative one ends offset by -SHIM_OFFSET.
            trans.setEndTranslation(ScriptUtil.SHIM_BL_INITIAL.clone()
                    .add(!(backShims < 0) ? 0 : -SHIM_OFFSET, 0, 0));

            addTransform(pumpBackLeft, trans);

            // back right shim
            trans = new ScriptedTransform();
            trans.setSpatial(pumpBackRight);
            startTranslation = ScriptUtil.SHIM_BR_INITIAL.clone();
            if (backShims < 0) {
                trans.setStartTranslation(startTranslation);
            } else {
                trans.setStartTranslation(startTranslation.add(SHIM_OFFSET, 0, 0));
            }
            trans.setStartRotation(pumpBackRight.getLocalRotation());

            trans.setEndTranslation(ScriptUtil.SHIM_BR_INITIAL.clone()
                    .add(!(backShims < 0) ? 0 : SHIM_OFFSET, 0, 0));

            addTransform(pumpBackRight, trans);
        }

        setDuration(1f);

        final ScriptState pause = new ScriptState();
        pause.setDuration(3f);
        pause.setName(PAUSE);
        // The callback captures scene and both shim values, which must therefore stay effectively
        // final. The pause variable is declared final for the same reason.
        pause.setCallback(new ScriptState.Callback() {
            @Override
            public void onComplete() {
            	// Each completion creates a new MoveShims and sets it as the pause's next state.
            	// That new state builds another pause in turn, so the chain has no built-in end.
            	pause.setNextState(new MoveShims(scene, frontShims, backShims));
            }
        });

        setNextState(pause);
    }

   
}
