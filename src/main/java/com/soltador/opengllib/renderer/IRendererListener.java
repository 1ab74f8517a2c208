/*
 * Receives each frame's update with the previous frame's seconds, plus surface-creation notice.
 */
package com.soltador.opengllib.renderer;

public interface IRendererListener {

    void update(float timePerFrame);

    void notifyRendererInitialized();
}
