/*
 * Stand-in for the part of Android's Bitmap that Robolectric's legacy bitmap lacks (a Robolectric
 * shadow, registered for every run in src/test/resources/robolectric.properties): its
 * copyPixelsFromBuffer takes only 4-byte pixels, but the measure screen's screenshot reads the GL
 * frame as 5-6-5 pixels into an RGB_565 bitmap. Here an RGB_565 bitmap takes the buffer's bytes as
 * a phone does, two bytes (little-endian) a pixel; every other config is Robolectric's own. In
 * NATIVE graphics mode Robolectric's native bitmap is used unchanged.
 */
package com.soltador.standin;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

@Implements(value = Bitmap.class, shadowPicker = Rgb565BitmapShadow.Picker.class)
public class Rgb565BitmapShadow extends ShadowLegacyBitmap {

    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        // A short buffer fails here with IndexOutOfBoundsException; Android throws
        // RuntimeException before copying.
        int count = bitmap.getWidth() * bitmap.getHeight();
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            int pixel;
            if (src instanceof IntBuffer) {
                int word = ((IntBuffer) src).get(src.position() + i / 2);
                pixel = i % 2 == 0 ? word & 0xFFFF : word >>> 16;
            } else if (src instanceof ShortBuffer) {
                pixel = ((ShortBuffer) src).get(src.position() + i) & 0xFFFF;
            } else {
                ByteBuffer bytes = (ByteBuffer) src;
                pixel = (bytes.get(bytes.position() + 2 * i) & 0xFF) | (bytes.get(bytes.position() + 2 * i + 1) & 0xFF) << 8;
            }
            int r = (pixel >> 11) & 0x1F;
            int g = (pixel >> 5) & 0x3F;
            int b = pixel & 0x1F;
            colors[i] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
        }
        // The buffer position stays put; Android's Bitmap advances it past the copied bytes.
        bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Robolectric's own choice between the legacy and the native bitmap, with this in place of the legacy one. */
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(Rgb565BitmapShadow.class, ShadowNativeBitmap.class);
        }
    }
}
