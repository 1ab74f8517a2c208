/*
 * Stand-in for the display surface of a SurfaceView (a Robolectric shadow, registered for every run
 * in src/test/resources/robolectric.properties). Robolectric's SurfaceView holder has no Surface and
 * never tells its callbacks about one, so a camera preview (BarcodeReaderFragment) never starts.
 * Here the holder gives a Surface, and when the view is attached to its window the callbacks get
 * surfaceCreated and then surfaceChanged with the view's size (the display's when not yet laid
 * out), on the main looper, as the window manager would. The camera itself is Robolectric's
 * ShadowCamera. GLSurfaceView and VideoView are SurfaceViews too, and Robolectric wants the shadow
 * of a subclass to extend its superclass's, so their stand-ins (GLRenderThreadShadow,
 * VideoViewShadow) extend this class; they keep Robolectric's holder, whose callbacks this class
 * never tells.
 */
package com.soltador.standin;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class CameraSurfaceShadow extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final SurfaceHolderWithSurface holder = new SurfaceHolderWithSurface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Detaching sends no surfaceDestroyed here, whereas Android's SurfaceView tells its callbacks
     * when the surface goes.
     */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
                int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, width, height);
                }
            }
        });
    }

    /** Robolectric's holder, with a Surface to draw into. */
    private static class SurfaceHolderWithSurface extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
