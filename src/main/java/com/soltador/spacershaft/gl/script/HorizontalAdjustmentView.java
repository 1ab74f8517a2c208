/*
 * Builds the transition into the horizontal adjustment view as two chained script states. Most of
 * the work goes into a separate follow-up ScriptState, held in the local verticalResults. That
 * state moves the engine to ENGINE_POS_SHIM, shows the LDM bracket, hides the LDS bracket, fades
 * out the vertical result, the left axle and the coupling when they are visible, and fades the
 * horizontal result in. This state carries only the extra steps chosen by showArrows: either arrow
 * fades, or shim fades plus a shim reset. Both branches end by naming the follow-up as its next
 * state.
 */
package com.soltador.spacershaft.gl.script;

import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.script.ScriptedTransform;
import com.soltador.opengllib.shader.AbstractMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

/*
      * Show the engine adjustment view for the horizontal results.
      */
    public class HorizontalAdjustmentView extends ScriptState {

        /**
         * The scene must contain every named node looked up below. The casts to Node and Geometry
         * fail if the model is shaped differently.
         */
        public HorizontalAdjustmentView(Node scene, boolean showArrows) {
            // follow-up state that switches to the horizontal results
            ScriptState verticalResults = new ScriptState();
            // This is the default length of the follow-up state; the showArrows branch lowers it
            // to 0.25.
            verticalResults.setDuration(0.5f);

            // move engine to shim position
            Node root = (Node) scene.getChild(0);
            ScriptedTransform engine = new ScriptedTransform();
            engine.setSpatial(root);
            engine.setStartTranslation(root.getLocalTranslation());
            engine.setEndTranslation(ScriptUtil.ENGINE_POS_SHIM.clone());
            verticalResults.addTransform(root, engine);

            // show LDM bracket
            Node laserBracket = (Node) scene.getChildNamed("LDM_Bracket", true);
            // checkShowDevice may return null, and a null result adds nothing, so the bracket is
            // only animated when the helper supplies a transform. The LDS lookup below follows the
            // same rule with checkHideDevice.
            ScriptedTransform pumpLaserVisible = ScriptUtil.checkShowDevice(laserBracket);
            if (pumpLaserVisible != null) {
                verticalResults.addTransform(laserBracket, pumpLaserVisible);
            }

   
            	// hide LDS bracket
                laserBracket = (Node) scene.getChildNamed("LDS_Bracket", true);
                pumpLaserVisible = ScriptUtil.checkHideDevice(laserBracket);
                if (pumpLaserVisible != null) {
                    verticalResults.addTransform(laserBracket, pumpLaserVisible);
                }



            // fade out vertical results
            Spatial result = scene.getChildNamed("ResultVertical", true);
            AbstractMaterial mat = (AbstractMaterial) ((Geometry) result).getMaterial();
            // Only parts whose alpha is above 0.01 are faded. The fade always starts at 1, not at
            // the current alpha: a result at 0.4 first jumps to 1 and then fades to 0, while one
            // at 0.005 is left alone.
            if (mat.getAlpha() > 0.01f) {
                ScriptedTransform resultFade = new ScriptedTransform();
                resultFade.setSpatial(result);
                resultFade.setStartAlpha(1f);
                resultFade.setEndAlpha(0f);
                verticalResults.addTransform(result, resultFade);
            }

   
            	// fade out left axle
                Spatial motorAux = scene.getChildNamed("Axel_Left", true);
                AbstractMaterial mat2 = (AbstractMaterial) ((Geometry) motorAux).getMaterial();
                if (mat2.getAlpha() > 0.01f) {
                    ScriptedTransform auxFade = new ScriptedTransform();
                    auxFade.setSpatial(motorAux);
                    auxFade.setStartAlpha(1f);
                    auxFade.setEndAlpha(0f);
                    verticalResults.addTransform(motorAux, auxFade);
                }
            

  
            	// fade out coupling mesh
                Spatial coupling = scene.getChildNamed("SpaceCoupling", true);
                // The coupling's alpha is read from its first child geometry, but the fade is set
                // on the coupling node itself.
                Geometry couplingGeo = (Geometry) ((Node) coupling).getChild(0);
                AbstractMaterial mat3 = (AbstractMaterial) couplingGeo.getMaterial();
                if (mat3.getAlpha() > 0.01f) {
                    ScriptedTransform meshFade = new ScriptedTransform();
                    meshFade.setSpatial(coupling);
                    meshFade.setStartAlpha(1f);
                    meshFade.setEndAlpha(0f);
                    verticalResults.addTransform(coupling, meshFade);
                }
            

            // fade in horizontal results
            Spatial resultHorizontal = scene.getChildNamed("ResultHorizontal", true);
            // This transform is added without any alpha check, so the horizontal result always
            // runs from 0 to 1 in the follow-up state.
            ScriptedTransform resultFadeIn = new ScriptedTransform();
            resultFadeIn.setSpatial(resultHorizontal);
            resultFadeIn.setStartAlpha(0f);
            resultFadeIn.setEndAlpha(1f);
            verticalResults.addTransform(resultHorizontal, resultFadeIn);

            // With arrows shown, the vertical arrows fade from their current alpha to 0 and the
            // follow-up state is shortened. The shim steps of the other branch are skipped.
            if (showArrows) {
                // fade out the vertical arrows

                Node verticalArrows = (Node) scene.getChildNamed("Vertical_Arrows", true);
                Geometry frontUp = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Up", true);
                Geometry frontDown = (Geometry) verticalArrows.getChildNamed("Arrows_Front_Down", true);
                Geometry backUp = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Up", true);
                Geometry backDown = (Geometry) verticalArrows.getChildNamed("Arrows_Back_Down", true);

                // front up
                ScriptedTransform transform = new ScriptedTransform();
                transform.setSpatial(frontUp);
                // The start alpha is read from the arrow's material, so an arrow already at 0
                // shows no visible change.
                transform.setStartAlpha(((AbstractMaterial) frontUp.getMaterial()).getAlpha());
                transform.setEndAlpha(0f);
                verticalResults.addTransform(frontUp, transform);

                // front down
                transform = new ScriptedTransform();
                transform.setSpatial(frontDown);
                transform.setStartAlpha(((AbstractMaterial) frontDown.getMaterial()).getAlpha());
                transform.setEndAlpha(0f);
                verticalResults.addTransform(frontDown, transform);

                // back up
                transform = new ScriptedTransform();
                transform.setSpatial(backUp);
                transform.setStartAlpha(((AbstractMaterial) backUp.getMaterial()).getAlpha());
                transform.setEndAlpha(0f);
                verticalResults.addTransform(backUp, transform);

                // back down
                transform = new ScriptedTransform();
                transform.setSpatial(backDown);
                transform.setStartAlpha(((AbstractMaterial) backDown.getMaterial()).getAlpha());
                transform.setEndAlpha(0f);
                addTransform(backDown, transform);

                // shorten the follow-up state
                verticalResults.setDuration(0.25f);

                // transition in state
                setNextState(verticalResults);
            }
            else {
                // Without arrows, this state fades the front-left and back-left shim geometries
                // when their alpha exceeds 0.01. It then passes itself to ScriptUtil.resetShims,
                // so the reset transforms join this same state.
                Spatial frontLeft = scene.getChildNamed("_0-0034_shims2_4", true);
                Spatial backLeft = scene.getChildNamed("_0-0034_shims2_6", true);

                // fade out front left shims if necessary
                Geometry geo = (Geometry) frontLeft;
                AbstractMaterial shimMat = (AbstractMaterial) geo.getMaterial();
                if (shimMat.getAlpha() > 0.01f) {
                    ScriptedTransform flShimFade = new ScriptedTransform();
                    flShimFade.setSpatial(frontLeft);
                    // As with the results above, the fade starts at 1 whatever the current alpha
                    // is.
                    flShimFade.setStartAlpha(1f);
                    flShimFade.setEndAlpha(0f);
                    addTransform(frontLeft, flShimFade);
                }

                // fade out back left shims if necessary
                geo = (Geometry) backLeft;
                shimMat = (AbstractMaterial) geo.getMaterial();
                if (shimMat.getAlpha() > 0.01f) {
                    ScriptedTransform blShimFade = new ScriptedTransform();
                    blShimFade.setSpatial(backLeft);
                    blShimFade.setStartAlpha(1f);
                    blShimFade.setEndAlpha(0f);
                    addTransform(backLeft, blShimFade);
                }

                // reset shims
                ScriptUtil.resetShims(scene, this);

                // transition in final state
                setNextState(verticalResults);
            }
        }
    }
