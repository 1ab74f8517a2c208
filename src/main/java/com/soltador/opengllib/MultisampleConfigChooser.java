package com.soltador.opengllib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 surface config of RGB565 with a 16 bit depth buffer and 4x multisampling,
 * and the same without multisampling where the device offers none.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final String TAG = "MultisampleConfigChooser";

    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] multisample = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE};
        EGLConfig config = choose(egl, display, multisample);
        if (config == null) {
            Log.i(TAG, "No multisampling config, using one without");
            int[] plain = {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE};
            config = choose(egl, display, plain);
        }
        if (config == null) {
            throw new IllegalArgumentException("No OpenGL ES 2 config found");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attributes) {
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, null, 0, count) || count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, attributes, configs, count[0], count)) {
            return null;
        }
        // Configs come sorted best first; the first with exactly 5-6-5 colour is taken.
        int[] value = new int[1];
        for (EGLConfig config : configs) {
            int r = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value) ? value[0] : 0;
            int g = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value) ? value[0] : 0;
            int b = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value) ? value[0] : 0;
            if (r == 5 && g == 6 && b == 5) {
                return config;
            }
        }
        return configs[0];
    }
}
