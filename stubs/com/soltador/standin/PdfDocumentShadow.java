/*
 * Stand-in for Android's PDF writer, android.graphics.pdf.PdfDocument (a Robolectric shadow,
 * registered for every run in src/test/resources/robolectric.properties). Robolectric makes no
 * native PDF document, so startPage throws "document is closed!". Here each page is a bitmap of
 * the page's size that the caller draws on through page.getCanvas(); finishPage hands the drawn
 * page on to PDFBox as one PDF page of the same size (in points) holding that picture, and
 * writeTo saves the PDFBox document, so a real PDF file is written.
 * What the picture shows depends on Robolectric's graphics mode: NATIVE draws the views for real.
 */
package com.soltador.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfDocument.class)
public class PdfDocumentShadow {

    private PDDocument document;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;

    @Implementation
    protected void __constructor__() {
        document = new PDDocument();
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        final Canvas canvas = new Canvas(currentBitmap);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        // A null page gets IllegalStateException here; Android's PdfDocument throws
        // IllegalArgumentException for it.
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        final PdfDocument.PageInfo info = page.getInfo();
        final int width = currentBitmap.getWidth();
        final int height = currentBitmap.getHeight();
        final int[] argb = new int[width * height];
        currentBitmap.getPixels(argb, 0, width, 0, 0, width, height);
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, argb, 0, width);
        try {
            final PDPage pdfPage = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
            document.addPage(pdfPage);
            // Each page is one lossless raster image; Android's PdfDocument writes vector content.
            final PDImageXObject picture = LosslessFactory.createFromImage(document, image);
            try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                content.drawImage(picture, 0, 0, info.getPageWidth(), info.getPageHeight());
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the page", e);
        }
        pages.add(info);
        // The finished page keeps its canvas here; Android's finishPage releases it, so getCanvas
        // then gives null.
        currentPage = null;
        currentBitmap = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        document.save(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // nothing is left to release
            }
            document = null;
        }
    }

    private void throwIfClosed() {
        if (document == null) {
            throw new IllegalStateException("document is closed!");
        }
    }
}
