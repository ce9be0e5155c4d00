/*
 * Stand-in for pdfjet's TextLine (pdfjet is not served by any reachable registry): one line of
 * text whose baseline starts at its position.
 */
package com.pdfjet;

public class TextLine {
    private final Font font;
    private final String text;
    private float x;
    private float y;
    private boolean underline;
    private int degrees;

    public TextLine(Font font, String text) {
        this.font = font;
        this.text = text;
    }

    /** (x, y) is the start of the baseline. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** The text is turned counterclockwise by this many degrees around its start. */
    public void setTextDirection(int degrees) {
        this.degrees = degrees;
    }

    public float getHeight() {
        return font.getBodyHeight();
    }

    public void drawOn(Page page) throws Exception {
        page.drawText(font, text, x, y, degrees);
        if (underline) {
            float below = font.size / 10f;
            page.drawLine(x, y + below, x + font.stringWidth(text), y + below, font.size / 20f, 0x000000);
        }
    }
}
