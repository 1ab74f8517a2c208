package com.soltador.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawUtil {

    public static void drawMultilineText(String str, int x, int y,
                                         Paint paint, Canvas canvas) {
        // Each line is drawn lower by a fixed step, starting at y, which is the baseline of the
        // first line.
        String[] lines = str.split("\n");
        Rect bounds = new Rect();

        // Get the dimension of 2 characters using this paint.
        paint.getTextBounds("Ig", 0, 2, bounds);
        // Line height is approximately 140% of text height.
        int lineHeight = (int) (bounds.height() * 1.4);
        int currentY = 0;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + currentY, paint);
            // Increment y coordinate so that next line is printed lower, not on same position
            currentY += lineHeight;
        }
    }
}
