/*
 * Builds the script that switches the model to the vertical adjustment view as a chain of states.
 * This 0.25 second state fades out the horizontal result, the left axel and the coupling, and
 * hides the LDS bracket. When ScriptUtil reports that the LDM bracket must be shown, a 3 second
 * state follows. It shows the bracket and the axel, moves the first child node to
 * ScriptUtil.ENGINE_POS_SHIM and rotates the scene, and then the screws are unscrewed. Shims are
 * shown or hidden and the vertical result fades out or in. Unless only results are faded, a
 * MoveShims state ends the chain.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

public class VerticalAdjustmentView extends ScriptState
{
    public VerticalAdjustmentView(Node scene, float fShim4Offset, float fShim6Offset, boolean bOnlyFadeResults, boolean reverseView)
    {
        super();

        // The first child holds the result overlays and the axel, which are searched only below
        // it; the other parts are searched in the whole scene.
        Node node = (Node)scene.getChild(0);
        Spatial sResultVertical = node.getChildNamed("ResultVertical", true);
        Spatial sResultHorizontal = node.getChildNamed("ResultHorizontal", true);
        Node ldsBracket = (Node) scene.getChildNamed("LDS_Bracket", true);

		// Fading only a nearly fully opaque result skips one that is already hidden; the cast
		// throws if the part is not a Geometry with an AbstractMaterial.
		if(((AbstractMaterial) ((Geometry) sResultHorizontal).getMaterial()).getAlpha() > 0.99f)
        {
			ScriptedTransform stResultHorizontal = new ScriptedTransform();
			stResultHorizontal.setSpatial(sResultHorizontal);
			stResultHorizontal.setStartAlpha(1f);
			stResultHorizontal.setEndAlpha(0f);

			addTransform(sResultHorizontal, stResultHorizontal);
        }

        setDuration(0.25f);

        // ss2 is the optional 3 second follow-up state; ss stays null unless the LDM bracket is
        // shown, and then it holds the screw state.
        ScriptState ss2 = new ScriptState();
        ss2.setDuration(3f);
        ScriptState ss = null;
        boolean ldmVisible = false;

        Node ldmBracket = (Node)scene.getChildNamed("LDM_Bracket", true);
        // A non-null transform means the bracket must be shown, and that flag decides every later
        // choice between running a step in ss2 or in this state.
        ScriptedTransform stLDMBracket = ScriptUtil.checkShowDevice(ldmBracket);

        if(stLDMBracket != null)
        {
            ldmVisible = true;
            ss2.addTransform(ldmBracket, stLDMBracket);
        }

        Spatial sAxel = node.getChildNamed("Axel", true);
        ScriptedTransform stAxel = new ScriptedTransform();
        stAxel.setSpatial(sAxel);
        stAxel.setStartVisible(false);
        stAxel.setEndVisible(true);

        // The axel appears only as part of ss2, so it runs only when ss2 is chained below.
        ss2.addTransform(sAxel, stAxel);

        Spatial sAxelLeft = scene.getChildNamed("Axel_Left", true);
        ScriptedTransform stAxelLeft = new ScriptedTransform();
        stAxelLeft.setSpatial(sAxelLeft);
        stAxelLeft.setStartAlpha(1f);
        stAxelLeft.setEndAlpha(0f);

        addTransform(sAxelLeft, stAxelLeft);

        Spatial sSpaceCoupling = scene.getChildNamed("SpaceCoupling", true);
        ScriptedTransform stSpaceCoupling = new ScriptedTransform();
        stSpaceCoupling.setSpatial(sSpaceCoupling);
        stSpaceCoupling.setStartAlpha(1f);
        stSpaceCoupling.setEndAlpha(0f);

        addTransform(sSpaceCoupling, stSpaceCoupling);

        // Null means no hide is needed; otherwise the LDS bracket is hidden during this first
        // state.
        ScriptedTransform stLDS = ScriptUtil.checkHideDeviceForced(ldsBracket);

        if(stLDS != null)
        {
            addTransform(ldsBracket, stLDS);
        }

        // ss2 runs only when chained here, that is, only when the LDM bracket is shown.
        if(ldmVisible == true)
        {
            setNextState(ss2);
        }

        ScriptedTransform stNode = new ScriptedTransform();
        stNode.setSpatial(node);
        stNode.setStartTranslation(node.getLocalTranslation());
        stNode.setEndTranslation(ScriptUtil.ENGINE_POS_SHIM.clone());

        if(ldmVisible == true)
        {
            ss2.addTransform(node, stNode);
        }

        ScriptedTransform stScene = new ScriptedTransform();
        stScene.setSpatial(scene);
        stScene.setStartRotation(scene.getLocalRotation());

        if(reverseView == false)
        {
            stScene.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT.clone());
            // End user rotation angles: with reverseView false they are about 0, 0.471 and 0.314
            // (0.15π and 0.1π); with true the last becomes 0.9π, about 2.827. These are set on
            // this state even when the scene rotation itself runs in ss2.
            setEndUserTransform(new float[]{0f, (float)Math.PI * .15f, (float)Math.PI * .1f});
        }
        else
        {
            stScene.setEndRotation(ScriptUtil.SCENE_DEFAULT_ROT_REVERSE.clone());
            setEndUserTransform(new float[]{0f, (float)Math.PI * .15f, (float)Math.PI * .9f});
        }

        if(ldmVisible == true)
        {
            ss2.addTransform(scene, stScene);
        }

        Spatial sShim4 = scene.getChildNamed("_0-0034_shims2_4", true);
        Spatial sShim6 = scene.getChildNamed("_0-0034_shims2_6", true);

        if(bOnlyFadeResults == false)
        {
            // An offset counts as nonzero beyond 0.00005 either way, so 0.0001 shows the shim but
            // 0.00003 does not. Only a shim that is near-transparent (alpha below 0.01) is made
            // visible.
            if((fShim4Offset < -0.00005f || fShim4Offset > 0.00005f) && ((AbstractMaterial)((Geometry)sShim4).getMaterial()).getAlpha() < 0.01f)
            {
                ScriptedTransform stShim3 = new ScriptedTransform();
                stShim3.setSpatial(sShim4);
                stShim3.setStartVisible(false);
                stShim3.setEndVisible(true);

                if(ldmVisible == true)
                {
                    ss2.addTransform(sShim4, stShim3);
                }
                else
                {
                    addTransform(sShim4, stShim3);
                }
            }

            if((fShim6Offset < -0.00005f || fShim6Offset > 0.00005f) && ((AbstractMaterial)((Geometry)sShim6).getMaterial()).getAlpha() < 0.01f)
            {
                ScriptedTransform stShim4 = new ScriptedTransform();
                stShim4.setSpatial(sShim6);
                stShim4.setStartVisible(false);
                stShim4.setEndVisible(true);

                if(ldmVisible == true)
                {
                    ss2.addTransform(sShim6, stShim4);
                }
                else
                {
                    addTransform(sShim6, stShim4);
                }
            }
        }
        else
        {
            // Results-only mode hides each fully opaque shim instead, in ss2 when it is chained
            // and otherwise in this state.
            if(((AbstractMaterial)((Geometry)sShim4).getMaterial()).getAlpha() > 0.99f)
            {
                ScriptedTransform _stShim4 = new ScriptedTransform();
                _stShim4.setSpatial(sShim4);
                _stShim4.setStartVisible(true);
                _stShim4.setEndVisible(false);
                ss2.addTransform(sShim4, _stShim4);

                if(ldmVisible == true)
                {
                    ss2.addTransform(sShim4, _stShim4);
                }
                else
                {
                    addTransform(sShim4, _stShim4);
                }
            }

            if(((AbstractMaterial)((Geometry)sShim6).getMaterial()).getAlpha() > 0.99f)
            {
                ScriptedTransform _stShim6 = new ScriptedTransform();
                _stShim6.setSpatial(sShim6);
                _stShim6.setStartVisible(true);
                _stShim6.setEndVisible(false);

                if(ldmVisible == true)
                {
                    ss2.addTransform(sShim6, _stShim6);
                }
                else
                {
                    addTransform(sShim6, _stShim6);
                }
            }
        }

        // The screws are unscrewed (up true) after ss2 and before the shims move. ss is assigned
        // here under the same condition that guards its use below, so it is never null there.
        if (ldmVisible == true)
        {
            ss = new UnscrewScrews(scene, true);
            ss2.setNextState(ss);
        }

        if(bOnlyFadeResults == false && ((AbstractMaterial)((Geometry)sResultVertical).getMaterial()).getAlpha() > 0.99f)
        {
            ScriptedTransform stResultVertical = new ScriptedTransform();
            stResultVertical.setSpatial(sResultVertical);
            stResultVertical.setStartAlpha(1f);
            stResultVertical.setEndAlpha(0f);

            addTransform(sResultVertical, stResultVertical);
        }

        // Results-only mode fades the vertical result in from 0 to 1, and no MoveShims state is
        // added.
        if(bOnlyFadeResults == true)
        {
            ScriptedTransform stResultVertical = new ScriptedTransform();
            stResultVertical.setSpatial(sResultVertical);
            stResultVertical.setStartAlpha(0f);
            stResultVertical.setEndAlpha(1f);

            addTransform(sResultVertical, stResultVertical);
        }

        // MoveShims follows the screw state when ss2 is chained; otherwise it follows this state
        // directly.
        if(bOnlyFadeResults == false)
        {
            if(ldmVisible)
            {
                ss.setNextState(new MoveShims(scene, fShim4Offset, fShim6Offset));
            }
            else
            {
                setNextState(new MoveShims(scene, fShim4Offset, fShim6Offset));
            }
        }
    }
}
