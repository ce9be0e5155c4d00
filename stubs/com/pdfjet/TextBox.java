/*
 * Stand-in for pdfjet's TextBox (pdfjet is not served by any reachable registry): text in a box
 * of a given width (300 points unless set), wrapped at spaces, one line per "\n", lines one font
 * size apart, inside a margin on every side. Each side has a border unless turned off.
 * A height of 0 (the default) means as tall as the text; drawOn keeps the height it used.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextBox {
    private final Font font;
    private String text = "";
    private float x;
    private float y;
    private float width = 300f;
    private float height;
    private float margin;
    private int borders = Border.TOP | Border.BOTTOM | Border.LEFT | Border.RIGHT;

    public TextBox(Font font) {
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** (x, y) is the top-left corner. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setBorder(int border, boolean visible) {
        if (visible) {
            borders |= border;
        } else {
            borders &= ~border;
        }
    }

    /** Returns {x, y} of the bottom-right corner. */
    public float[] drawOn(Page page) throws Exception {
        List<String> lines = wrap(width - 2 * margin);
        if (height == 0f) {
            height = 2 * margin + font.getBodyHeight() + (lines.size() - 1) * font.size;
        }
        float baseline = y + margin + font.getAscent();
        for (String line : lines) {
            page.drawText(font, line, x + margin, baseline, 0);
            baseline += font.size;
        }
        if ((borders & Border.TOP) != 0) page.drawLine(x, y, x + width, y, 0.3f, 0x000000);
        if ((borders & Border.BOTTOM) != 0) page.drawLine(x, y + height, x + width, y + height, 0.3f, 0x000000);
        if ((borders & Border.LEFT) != 0) page.drawLine(x, y, x, y + height, 0.3f, 0x000000);
        if ((borders & Border.RIGHT) != 0) page.drawLine(x + width, y, x + width, y + height, 0.3f, 0x000000);
        return new float[] {x + width, y + height};
    }

    /** Fills each line with as many words as fit; a word wider than a line is cut. */
    private List<String> wrap(float lineWidth) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (font.stringWidth(candidate) <= lineWidth) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = word;
                while (line.length() > 1 && font.stringWidth(line) > lineWidth) {
                    int end = line.length() - 1;
                    while (end > 1 && font.stringWidth(line.substring(0, end)) > lineWidth) {
                        end--;
                    }
                    lines.add(line.substring(0, end));
                    line = line.substring(end);
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
