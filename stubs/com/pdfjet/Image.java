/*
 * Stand-in for pdfjet's Image (pdfjet is not served by any reachable registry): a PNG image drawn
 * with its top-left corner at its position, one point per pixel unless scaled.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Image {
    private final PDImageXObject image;
    private float x;
    private float y;
    private float w;
    private float h;

    public Image(PDF pdf, InputStream inputStream, int imageType) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        image = PDImageXObject.createFromByteArray(pdf.document, bytes.toByteArray(), "image.png");
        w = image.getWidth();
        h = image.getHeight();
    }

    /** (x, y) is the top-left corner. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void scaleBy(float factorX, float factorY) {
        w *= factorX;
        h *= factorY;
    }

    public float getWidth() {
        return w;
    }

    public float getHeight() {
        return h;
    }

    public void drawOn(Page page) throws Exception {
        page.drawImage(image, x, y, w, h);
    }
}
