package com.soltador.opengllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.soltador.common.util.SceneSerializer;
import com.soltador.opengllib.math.Vector3f;
import com.soltador.opengllib.renderer.GLRenderer;
import com.soltador.opengllib.renderer.IRendererListener;
import com.soltador.opengllib.script.ScriptState;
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

        // a negative front value slides the front pair out from where they lie; the back pair stays
        final MoveShims moveShims = new MoveShims(scene, -0.5f, 0f);
        final ScriptState[] running = {moveShims};
        GLRenderer renderer = new GLRenderer();
        renderer.getRootNode().attachChild(scene);
        // the script chain runs as AbstractGLSurfaceView.update runs it, once per frame
        renderer.setRendererListener(new IRendererListener() {
            @Override
            public void update(float timePerFrame) {
                ScriptState script = running[0];
                if (script == null) {
                    return;
                }
                if (script.isEnded()) {
                    running[0] = script.getNextState();
                } else if (script.isStarted()) {
                    script.update(timePerFrame);
                } else {
                    script.start();
                }
            }

            @Override
            public void notifyRendererInitialized() {
            }
        });
        GLSurfaceView view = new GLSurfaceView(activity);
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        activity.setContentView(view);
        view.onResume();

        for (int i = 0; i < 40 && !moveShims.isEnded(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(moveShims.isEnded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(moveShims.getNextState(), running[0]);
        assertEquals(MoveShims.PAUSE, running[0].getName());

        Geometry frontLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_4", true);
        Geometry frontRight = (Geometry) scene.getChildNamed("_0-0034_shims2_1", true);
        Geometry backLeft = (Geometry) scene.getChildNamed("_0-0034_shims2_6", true);
        assertEquals(new Vector3f(-0.25f, -0.074f, -0.121f), frontLeft.getLocalTranslation());
        assertEquals(new Vector3f(0.25f, -0.074f, -0.121f), frontRight.getLocalTranslation());
        assertEquals(new Vector3f(-0.15f, -0.226f, -0.121f), backLeft.getLocalTranslation());
        // drawn: the mesh got its buffers on the GL side
        assertTrue(frontLeft.getMesh().isHasVBO());
    }
}
