/*
 * Stand-in for Play services vision's BarcodeDetector, which no registry serves here. It hands the
 * decoding on to ZXing (com.google.zxing:core): the luminance (Y plane) of the preview frame goes
 * through a HybridBinarizer into a MultiFormatReader limited to the formats asked for (QR code and
 * Data Matrix, or all these when none is given). It gives 0 or 1 Barcode per frame.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector {
    private final MultiFormatReader mReader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> zxingFormats = new ArrayList<>();
        // ALL_FORMATS means QR and Data Matrix only here; Play services then reads every format it
        // supports.
        if (formats == Barcode.ALL_FORMATS || (formats & Barcode.QR_CODE) != 0) {
            zxingFormats.add(BarcodeFormat.QR_CODE);
        }
        if (formats == Barcode.ALL_FORMATS || (formats & Barcode.DATA_MATRIX) != 0) {
            zxingFormats.add(BarcodeFormat.DATA_MATRIX);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    /** ZXing runs in-process, so the detector is ready at once. */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        buffer.rewind();
        // NV21, YV12 and plain grey frames all start with the width x height luminance plane.
        byte[] luminance = new byte[width * height];
        if (buffer.remaining() < luminance.length) {
            return found;
        }
        buffer.get(luminance);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE
                    ? Barcode.QR_CODE : Barcode.DATA_MATRIX;
            // At most one code, keyed 0; Play services returns every code found.
            found.append(0, new Barcode(format, result.getText(), result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        return found;
    }

    public static class Builder {
        private int mFormats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            mFormats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(mFormats);
        }
    }
}
