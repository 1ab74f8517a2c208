package com.soltador.opengllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.soltador.common.application.TksaApplication;
import com.soltador.common.helper.CommonGLHelper;
import com.soltador.common.service.DeviceType;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.script.ScriptState;
import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.SpacerApplication;
import com.soltador.spacershaft.gl.script.MoveShims;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The placeholder scene the app loads at its start, and a script of spacershaft/gl/script
 * animating it over the frames the render thread draws.
 */
@RunWith(RobolectricTestRunner.class)
public class GlSceneTest {

    /**
     * Node name of the pointer in the loaded scene.
     */
    private static final String POINTER = "_0-0064_FixedAnglePointerTannenbaum2_iam";

    /** Starts the app from its launcher and waits until SpacerApplication has its scene. */
    private static Node startAppAndWaitForScene() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, launcher).setup().get();
        TksaApplication<?, ?> app = (TksaApplication<?, ?>) grid.getApplication();
        long end = System.currentTimeMillis() + 10000;
        // Only sleeps: the scene loads without the main looper being idled.
        while (!app.hasLoadedAllScenes() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Fails after ten seconds, or if the manifest's application is not SpacerApplication.
        assertTrue(app instanceof SpacerApplication && app.hasLoadedAllScenes());
        return app.getScene();
    }

    /**
     * Lets the home grid's loaders end inside the test: a result delivered after it would lay out
     * this test's grid while the next test's app is being set up.
     */
    @After
    public void drainLoaders() throws InterruptedException {
        // The cast rests on AsyncTask's pool being a ThreadPoolExecutor, whose active count and
        // queue can then be read.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        // Both running and queued tasks keep the wait going, for at most ten seconds.
        while ((loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle delivers what the last task posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartLoadsTheSceneAndRaisesThePointerPositions() throws Exception {
        Node scene = startAppAndWaitForScene();

        // the asset has both positions at height 0; onSceneLoaded raises them
        Node pointer = (Node) scene.getChildNamed(POINTER, false);
        // Both heights differ from 0, the value the asset holds for them.
        assertEquals(0.02f, pointer.getChildNamed("_pos_1", false).getLocalTranslation().getY(), 1e-6f);
        assertEquals(0.032f, pointer.getChildNamed("_pos_2", false).getLocalTranslation().getY(), 1e-6f);
        assertTrue(scene.getChildNamed("LDM_Bracket", true) instanceof Node);
    }

    @Test
    public void moveShimsSlidesTheFrontShimsOutOverRenderedFrames() throws Exception {
        Node scene = startAppAndWaitForScene();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SceneView view = new SceneView(activity);
        activity.setContentView(view);
        view.setScene(scene);
        view.setVisible(true);
        view.setShouldRenderContinuously(true);
        // onResume starts the render thread that draws the frames the script advances on.
        view.onResume();

        // a negative front value slides the front pair out from where they lie; the back pair stays
        MoveShims moveShims = new MoveShims(scene, -0.5f, 0f);
        view.queueScript(moveShims);

        // At most 40 × 100 ms of looper time for the script to end.
        for (int i = 0; i < 40 && !moveShims.isEnded(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(moveShims.isEnded());
        // One more frame lets the view move on to the script's next state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(moveShims.getNextState(), view.getCurrentScriptState());
        assertEquals(MoveShims.PAUSE, view.getCurrentScriptState().getName());
        // the scene hangs under the renderer's root, as setScene queued it
        assertSame(view.getUserMovement(), view.renderer().getRootNode().getChild(0));

        Geometry frontLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_4", true);
        Geometry frontRight = (Geometry) scene.getChildNamed("_0-0034_shims2_1", true);
        Geometry backLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_6", true);
        // The front pair now sits at x = ±0.25; the back pair keeps its place.
        assertEquals(new Vector3f(-0.25f, -0.074f, -0.121f), frontLeft.getLocalTranslation());
        assertEquals(new Vector3f(0.25f, -0.074f, -0.121f), frontRight.getLocalTranslation());
        assertEquals(new Vector3f(-0.15f, -0.226f, -0.121f), backLeft.getLocalTranslation());
        // drawn: the mesh got its buffers on the GL side, and the unit's panel its texture
        assertTrue(frontLeft.getMesh().isHasVBO());
        Geometry panel = (Geometry) scene.getChildNamed(CommonGLHelper.SPATIAL_PANEL_TKSA61_S, true);
        // GL texture names start at 1; 0 means no texture.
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
            // Exposes the renderer so the test can check its root node.
            return mRenderer;
        }
    }
}
