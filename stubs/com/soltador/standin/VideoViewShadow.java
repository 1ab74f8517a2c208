/*
 * Stand-in for Robolectric's shadow of VideoView (a Robolectric shadow, registered for every run in
 * src/test/resources/robolectric.properties). A VideoView is a SurfaceView, and Robolectric wants
 * the shadow of a subclass to extend the shadow of its superclass: with the SurfaceView stand-in
 * (CameraSurfaceShadow) registered, Robolectric's ShadowVideoView (a ShadowSurfaceView) cannot
 * shadow it any more, so this one extends CameraSurfaceShadow. Like ShadowVideoView it keeps
 * Robolectric's holder, without a Surface, whose callbacks are told nothing; VideoView's own code
 * runs instead of ShadowVideoView's recorded playback state, so the video is asked for and waits
 * for a surface that never comes (no MediaPlayer is opened), as on a phone before it has one.
 */
package com.soltador.standin;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoViewShadow extends CameraSurfaceShadow {

    /** Robolectric's holder, without the camera stand-in's Surface and callbacks. */
    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return getFakeSurfaceHolder();
    }
}
