/*
 * Stand-in for pdfjet's Font (pdfjet is not served by any reachable registry): a core font at a
 * size, with the metrics the drawing needs. Text is written in WinAnsi encoding: a character it
 * lacks is written as '?', and a control character (e.g. a line break) as a space.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.IOException;

public class Font {
    final PDType1Font pdFont;
    float size = 12f;
    private final float ascent;
    private final float descent;

    public Font(PDF pdf, CoreFont coreFont) {
        pdFont = pdf.font(coreFont);
        PDFontDescriptor descriptor = pdFont.getFontDescriptor();
        // per 1000 units of size; descent is negative
        ascent = descriptor.getAscent();
        descent = descriptor.getDescent();
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** Height from the baseline up to the top of the tallest letters. */
    public float getAscent() {
        return ascent * size / 1000f;
    }

    /** Height of a line of text, from the top of the tallest letters to the lowest descender. */
    public float getBodyHeight() {
        return (ascent - descent) * size / 1000f;
    }

    float stringWidth(String text) throws IOException {
        return pdFont.getStringWidth(encodable(text)) * size / 1000f;
    }

    String encodable(String text) {
        try {
            pdFont.encode(text);
            return text;
        } catch (IllegalArgumentException | IOException e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < ' ') {
                    sb.append(' ');
                    continue;
                }
                try {
                    pdFont.encode(String.valueOf(c));
                    sb.append(c);
                } catch (IllegalArgumentException | IOException e2) {
                    sb.append('?');
                }
            }
            return sb.toString();
        }
    }
}
