/*
 * Stand-in for Play services vision's Frame, which no registry serves here: a preview frame's
 * image bytes with its width, height and image format (NV21/YV12 from the camera), as
 * BarcodeDetector reads them. Only the members the app calls.
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer mData;
    private int mWidth;
    private int mHeight;
    private int mFormat;

    private Frame() {
    }

    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        /**
         * Any format passes; Play services accepts only NV16, NV21 and YV12.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mData = data;
            mFrame.mWidth = width;
            mFrame.mHeight = height;
            mFrame.mFormat = format;
            return this;
        }

        public Frame build() {
            if (mFrame.mData == null) {
                throw new IllegalStateException("Missing image data.");
            }
            return mFrame;
        }
    }
}
