package com.dorviza.main.medicalreport;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A table cell whose text wraps into lines of at most maxCharsPerLine characters, cut at spaces
 * (a longer word is cut where the line is full) and at line breaks. Its height grows with its
 * lines, one font body height each. A null text is an empty cell one line high.
 */
public class MultipleLineCell extends Cell {

    private final List<String> lines = new ArrayList<>();

    public MultipleLineCell(Font font, String text, int maxCharsPerLine) {
        super(font, text);
        for (String paragraph : (text == null ? "" : text).split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > maxCharsPerLine) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                        line = "";
                    }
                    lines.add(word.substring(0, maxCharsPerLine));
                    word = word.substring(maxCharsPerLine);
                }
                if (line.isEmpty()) {
                    line = word;
                } else if (line.length() + 1 + word.length() <= maxCharsPerLine) {
                    line += " " + word;
                } else {
                    lines.add(line);
                    line = word;
                }
            }
            lines.add(line);
        }
    }

    @Override
    public float getHeight() {
        return top_padding + lines.size() * font.getBodyHeight() + bottom_padding;
    }

    @Override
    protected void paint(Page page, float x, float y, float w, float h) throws Exception {
        float baseline = y + top_padding + font.getAscent();
        for (String line : lines) {
            TextLine textLine = new TextLine(font, line);
            textLine.setPosition(x + left_padding, baseline);
            textLine.drawOn(page);
            baseline += font.getBodyHeight();
        }
    }
}
