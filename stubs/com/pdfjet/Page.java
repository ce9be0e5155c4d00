/*
 * Stand-in for pdfjet's Page (pdfjet is not served by any reachable registry): a page of the PDF,
 * drawn on through Apache PDFBox. As in pdfjet, positions are in points from the top-left corner
 * of the page, y going down; they are turned into PDF's bottom-up coordinates here.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;

public class Page {
    final PDPageContentStream stream;
    final float width;
    final float height;

    /** format is {width, height} in points, e.g. A4.PORTRAIT. */
    public Page(PDF pdf, float[] format) throws Exception {
        width = format[0];
        height = format[1];
        PDPage page = new PDPage(new PDRectangle(width, height));
        pdf.document.addPage(page);
        stream = new PDPageContentStream(pdf.document, page);
        pdf.pages.add(this);
    }

    /** Writes text with its baseline starting at (x, y), turned counterclockwise by degrees. */
    void drawText(Font font, String text, float x, float y, int degrees) throws IOException {
        stream.beginText();
        stream.setFont(font.pdFont, font.size);
        stream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(degrees), x, height - y));
        stream.showText(font.encodable(text));
        stream.endText();
    }

    void drawLine(float x1, float y1, float x2, float y2, float lineWidth, int color) throws IOException {
        setStroke(lineWidth, color);
        stream.moveTo(x1, height - y1);
        stream.lineTo(x2, height - y2);
        stream.stroke();
    }

    /** (x, y) is the top-left corner. */
    void drawRect(float x, float y, float w, float h, float lineWidth, int color) throws IOException {
        setStroke(lineWidth, color);
        stream.addRect(x, height - y - h, w, h);
        stream.stroke();
    }

    /** (x, y) is the top-left corner. */
    void drawImage(PDImageXObject image, float x, float y, float w, float h) throws IOException {
        stream.drawImage(image, x, height - y - h, w, h);
    }

    private void setStroke(float lineWidth, int color) throws IOException {
        stream.setLineWidth(lineWidth);
        stream.setStrokingColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
    }
}
