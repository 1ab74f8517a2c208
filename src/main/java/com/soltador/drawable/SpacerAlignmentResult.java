package com.soltador.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Holds the tools which are used to draw the results of the alignment.
 */
public class SpacerAlignmentResult extends AlignmentResult {

	public SpacerAlignmentResult(Bitmap coupling, Bitmap engine, boolean averageAngle) {
		super(coupling, engine, averageAngle);
	}

	public SpacerAlignmentResult(Bitmap coupling, Bitmap engine) {
		super(coupling, engine);
	}

	/**
	 * Trims each line of the text from its end until it fits the given width
	 * and joins the lines again with newline characters.
	 * @param inputStrings text, lines separated by newline characters
	 * @param maxWidth maximum width of a line
	 * @param paint paint used to measure the text
	 * @return the trimmed text
	 */
	public static String trimStringsToWidth(String inputStrings, float maxWidth, Paint paint) {
		// A trailing empty line is dropped by split. A null input throws.
		String b[] = inputStrings.split("\n");

		for (int i = 0; i < b.length; i++) {
			float len = paint.measureText(b[i]);



			while (len > maxWidth) {
				String input = b[i];

				// Two characters are removed per pass. If a single-character string is still too
				// wide, substring gets a negative end and throws.
				input = input.substring(0, input.length() - 2);
				b[i] = input;

				len = paint.measureText(b[i]);
			}
		}

		return TextUtils.join("\n", b);
	}

	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	public boolean hasThermalGrowth() {
		// Will not be used here. 
		return false;
	}

}
