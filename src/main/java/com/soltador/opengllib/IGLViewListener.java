package com.soltador.opengllib;

/**
 * Interface class for anything that needs to know when a 3D View is ready.
 */
public interface IGLViewListener
{
    /**
     * Called everytime the renderer is initialized
     */
    void onRendererInitialized();

    /**
     * Called everytime the scene is loaded
     */
    void onSceneLoaded();
}
