/*
 * Animates four screws of the scene moving together along their local z axis by 0.005 while
 * spinning them, either backing out (up) or going back in. The constructor builds one
 * ScriptedTransform per screw from the ScriptUtil initial positions and sets a two-second
 * duration. Each frame, update lets the base state run first and then adds its own spin until that
 * duration has elapsed.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class UnscrewScrews extends ScriptState
{
    /**
     * Found once in the constructor by recursive name search and shared with update, which spins
     * all four each frame.
     */
    Spatial screwFL, screwFR, screwBL, screwBR;
    /**
     * Direction flag: true moves the screws from their initial position to 0.005 above it with a
     * positive spin; false runs the reverse path with a negative spin.
     */
    private boolean up;

    public UnscrewScrews (Node scene, boolean up)
    {
        screwFL = scene.getChildNamed("ISO_4017_M20_x_40_5", true);
        screwFR = scene.getChildNamed("ISO_4017_M20_x_40_7", true);
        screwBL = scene.getChildNamed("ISO_4017_M20_x_40_6", true);
        screwBR = scene.getChildNamed("ISO_4017_M20_x_40_8", true);

        this.up = up;

        float[] angles = new float[3];
        screwFL.getLocalRotation().toAngles(angles);

        ScriptedTransform stFL = new ScriptedTransform();
        stFL.setSpatial(screwFL);
        // With up false the start is the raised position, so a z of 0 runs from 0.005 back to 0;
        // with up true it runs from 0 to 0.005. Start and end rotation are both the current local
        // rotation.
        stFL.setStartTranslation(up == false?ScriptUtil.SCREW_FL_INITIAL.clone().add(0f, 0f, 0.005f):ScriptUtil.SCREW_FL_INITIAL.clone());
        stFL.setStartRotation(screwFL.getLocalRotation());
        stFL.setEndTranslation(ScriptUtil.SCREW_FL_INITIAL.clone().add(0f, 0f, up?0.005f:0f));
        stFL.setEndRotation(screwFL.getLocalRotation());
        addTransform(screwFL, stFL);

        ScriptedTransform stFR = new ScriptedTransform();
        stFR.setSpatial(screwFR);
        stFR.setStartTranslation(up == false?ScriptUtil.SCREW_FR_INITIAL.clone().add(0f, 0f, 0.005f):ScriptUtil.SCREW_FR_INITIAL.clone());
        stFR.setStartRotation(screwFR.getLocalRotation());
        stFR.setEndTranslation(ScriptUtil.SCREW_FR_INITIAL.clone().add(0f, 0f, up?0.005f:0f));
        stFR.setEndRotation(screwFR.getLocalRotation());
        addTransform(screwFR, stFR);

        ScriptedTransform stBL = new ScriptedTransform();
        stBL.setSpatial(screwBL);
        stBL.setStartTranslation(up == false?ScriptUtil.SCREW_BL_INITIAL.clone().add(0f, 0f, 0.005f):ScriptUtil.SCREW_BL_INITIAL.clone());
        stBL.setStartRotation(screwBL.getLocalRotation());
        stBL.setEndTranslation(ScriptUtil.SCREW_BL_INITIAL.clone().add(0f, 0f, up?0.005f:0f));
        stBL.setEndRotation(screwBL.getLocalRotation());
        addTransform(screwBL, stBL);

        ScriptedTransform stBR = new ScriptedTransform();
        stBR.setSpatial(screwBR);
        stBR.setStartTranslation(up == false?ScriptUtil.SCREW_BR_INITIAL.clone().add(0f, 0f, 0.005f):ScriptUtil.SCREW_BR_INITIAL.clone());
        stBR.setStartRotation(screwBR.getLocalRotation());
        stBR.setEndTranslation(ScriptUtil.SCREW_BR_INITIAL.clone().add(0f, 0f, up?0.005f:0f));
        stBR.setEndRotation(screwBR.getLocalRotation());
        addTransform(screwBR, stBR);

        setDuration(2f);
    }

    @Override
    public void update(float timePerFrame)
    {
        // The base state advances its clock and transforms first, so the spin below is applied
        // after it in the same frame.
        super.update(timePerFrame);

        // Spin stops once the clock reaches the duration. At 6 per second over 2 seconds, each
        // screw turns about 12 in total, with the sign set by up.
        if (getCurrentTime() < getDuration())
        {
            screwFL.rotate(0, 0, up ? timePerFrame * 6f : timePerFrame * -6f);
            screwFR.rotate(0, 0, up ? timePerFrame * 6f : timePerFrame * -6f);
            screwBL.rotate(0, 0, up ? timePerFrame* 6f : timePerFrame * -6f);
            screwBR.rotate(0, 0, up ? timePerFrame * 6f : timePerFrame * -6f);
        }
    }
}
