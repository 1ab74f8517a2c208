package com.soltador.opengllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.soltador.common.helper.CommonGLHelper;
import com.soltador.common.service.DeviceType;
import com.soltador.common.util.SceneSerializer;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.spacershaft.gl.script.MoveShims;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The placeholder scene asset, read as the app reads it, animated by a script of
 * spacershaft/gl/script over the frames the render thread draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlSceneTest {

    @Test
    public void moveShimsSlidesTheFrontShimsOutOverRenderedFrames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Node scene = new SceneSerializer(activity).readScene(activity.getAssets().open("spacershaft.scene"));

        SceneView view = new SceneView(activity);
        activity.setContentView(view);
        view.setScene(scene);
        view.setVisible(true);
        view.setShouldRenderContinuously(true);
        view.onResume();

        // a negative front value slides the front pair out from where they lie; the back pair stays
        MoveShims moveShims = new MoveShims(scene, -0.5f, 0f);
        view.queueScript(moveShims);

        for (int i = 0; i < 40 && !moveShims.isEnded(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(moveShims.isEnded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(moveShims.getNextState(), view.getCurrentScriptState());
        assertEquals(MoveShims.PAUSE, view.getCurrentScriptState().getName());
        // the scene hangs under the renderer's root, as setScene queued it
        assertSame(view.getUserMovement(), view.renderer().getRootNode().getChild(0));

        Geometry frontLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_4", true);
        Geometry frontRight = (Geometry) scene.getChildNamed("_0-0034_shims2_1", true);
        Geometry backLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_6", true);
        assertEquals(new Vector3f(-0.25f, -0.074f, -0.121f), frontLeft.getLocalTranslation());
        assertEquals(new Vector3f(0.25f, -0.074f, -0.121f), frontRight.getLocalTranslation());
        assertEquals(new Vector3f(-0.15f, -0.226f, -0.121f), backLeft.getLocalTranslation());
        // drawn: the mesh got its buffers on the GL side, and the unit's panel its texture
        assertTrue(frontLeft.getMesh().isHasVBO());
        Geometry panel = (Geometry) scene.getChildNamed(CommonGLHelper.SPATIAL_PANEL_TKSA61_S, true);
        assertTrue(((NoEnvMaterial) panel.getMaterial()).getTexture() > 0);
    }

    /** The library's GL view with the listener methods only the app's own view gives. */
    static class SceneView extends AbstractGLSurfaceView {
        SceneView(Context context) {
            super(context);
        }

        @Override
        public void onRotationMeasurementValue(DeviceType deviceType, float front, float top) {
        }

        @Override
        public void onMeasurementComplete() {
        }

        @Override
        public void queueScript(ScriptState script) {
            super.queueScript(script);
        }

        GLRenderer renderer() {
            return mRenderer;
        }
    }
}
