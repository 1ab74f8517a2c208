/*
 * Callbacks that request either one photo or a given number of photos.
 */
package com.soltador.common.fragment;

public interface IPhotoRequester {

    public void onPhotoRequest();

    public void onPhotosRequest(int requiredNumberOfPhotos);

}
