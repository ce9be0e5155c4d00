/*
 * Stand-in for pdfjet's Cell (pdfjet is not served by any reachable registry): a table cell
 * holding one line of text inside its paddings, framed by thin black lines.
 */
package com.pdfjet;

public class Cell {
    protected Font font;
    protected String text;
    protected float width = 70f;
    protected float topPadding = 2f;
    protected float bottomPadding = 2f;
    protected float leftPadding = 2f;
    protected float rightPadding = 2f;

    public Cell(Font font, String text) {
        this.font = font;
        this.text = text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setTopPadding(float padding) {
        this.topPadding = padding;
    }

    public void setBottomPadding(float padding) {
        this.bottomPadding = padding;
    }

    public void setLeftPadding(float padding) {
        this.leftPadding = padding;
    }

    public void setRightPadding(float padding) {
        this.rightPadding = padding;
    }

    public float getHeight() {
        return topPadding + font.getBodyHeight() + bottomPadding;
    }

    /** Draws the text in the cell whose top-left corner is (x, y), w wide and h high. */
    protected void paint(Page page, float x, float y, float w, float h) throws Exception {
        if (text != null) {
            page.drawText(font, text, x + leftPadding, y + topPadding + font.getAscent(), 0);
        }
    }

    void drawOn(Page page, float x, float y, float h) throws Exception {
        paint(page, x, y, width, h);
        page.drawRect(x, y, width, h, 0.2f, 0x000000);
    }
}
