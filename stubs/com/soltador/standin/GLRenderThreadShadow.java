/*
 * Stand-in for the GL render thread of GLSurfaceView (a Robolectric shadow, registered for every
 * run in src/test/resources/robolectric.properties). Robolectric gives a GLSurfaceView no surface,
 * so its Renderer never runs. Here, while the view is resumed and laid out, the main looper
 * schedules a frame every FRAME_INTERVAL_MS: the renderer gets onSurfaceCreated, onSurfaceChanged
 * (the view's size) and onDrawFrame on a render thread of its own, as on a phone, while the main
 * thread waits for the frame to end; queued events run there before a frame. So work the renderer
 * hands to the UI thread (runOnUiThread, Handler.post) is posted to the main looper, not run
 * inside the frame. A pause stops the frames. GL calls themselves stay Robolectric's no-ops.
 * A GLSurfaceView is a SurfaceView, so this shadow extends the SurfaceView stand-in
 * (CameraSurfaceShadow, also registered for every run) rather than Robolectric's
 * ShadowGLSurfaceView, whose onResume/onPause it replaces anyway (the rest, a reset that stops the
 * GL threads setRenderer starts, has nothing to stop here). The view keeps Robolectric's holder,
 * without a Surface, and its callback (the view itself, whose own GL thread never starts) is told
 * nothing.
 */
package com.soltador.standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(GLSurfaceView.class)
public class GLRenderThreadShadow extends CameraSurfaceShadow {

    /** Time between two frames, in looper (SystemClock) milliseconds. */
    public static final long FRAME_INTERVAL_MS = 20;

    @RealObject
    private GLSurfaceView view;

    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean resumed;
    private boolean surfaceCreated;
    private boolean renderRequested;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private final List<Runnable> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The render thread: not the UI thread, so the renderer's calls are never inline with UI work. */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frame();
        }
    };

    /** Robolectric's holder, without the camera stand-in's Surface and callbacks. */
    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return getFakeSurfaceHolder();
    }

    /** Keeps the renderer; no render thread is started. */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // A second call replaces the renderer; Android's GLSurfaceView throws
        // IllegalStateException instead.
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        schedule(0);
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        renderRequested = true;
        schedule(0);
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (events) {
            // A null event is accepted here and fails only when run; Android's queueEvent throws
            // IllegalArgumentException at once.
            events.add(event);
        }
        schedule(0);
    }

    @Implementation
    protected void onResume() {
        resumed = true;
        renderRequested = true;
        schedule(0);
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        handler.removeCallbacks(frame);
        if (!view.getPreserveEGLContextOnPause()) {
            surfaceCreated = false;
        }
    }

    private void schedule(long delay) {
        if (!resumed || renderer == null) {
            return;
        }
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, delay);
    }

    private void frame() {
        if (!resumed || renderer == null) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (!view.isAttachedToWindow() || width <= 0 || height <= 0) {
            // no surface until the view is attached and laid out
            schedule(FRAME_INTERVAL_MS);
            return;
        }
        boolean draw = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || renderRequested;
        renderRequested = false;
        try {
            GL_THREAD.submit(() -> {
                render(width, height, draw);
                return null;
            }).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            schedule(FRAME_INTERVAL_MS);
        }
    }

    /** One frame on the render thread. */
    private void render(int width, int height, boolean draw) {
        if (!surfaceCreated) {
            surfaceCreated = true;
            surfaceWidth = -1;
            // The GL10 and EGLConfig arguments are null here; Android's render thread passes real
            // ones.
            renderer.onSurfaceCreated(null, null);
        }
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            renderer.onSurfaceChanged(null, width, height);
            draw = true;
        }
        while (true) {
            Runnable event;
            synchronized (events) {
                if (events.isEmpty()) {
                    break;
                }
                event = events.remove(0);
            }
            event.run();
        }
        if (draw) {
            renderer.onDrawFrame(null);
        }
    }
}
