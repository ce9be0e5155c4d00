/*
 * Stand-in for pdfjet's Box (pdfjet is not served by any reachable registry): a rectangle's
 * outline, black and 0.3 points wide unless set.
 */
package com.pdfjet;

public class Box {
    private float x;
    private float y;
    private float w;
    private float h;
    private float lineWidth = 0.3f;
    private int color = 0x000000;

    /** (x, y) is the top-left corner. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** color is 0xRRGGBB. */
    public void setColor(int color) {
        this.color = color;
    }

    public void drawOn(Page page) throws Exception {
        page.drawRect(x, y, w, h, lineWidth, color);
    }
}
