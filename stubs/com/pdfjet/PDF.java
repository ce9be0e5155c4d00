/*
 * Stand-in for pdfjet's PDF (pdfjet is not served by any reachable registry): the document being
 * written. Apache PDFBox does the PDF encoding; flush() writes the pages to the output stream.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PDF {
    final PDDocument document = new PDDocument();
    final List<Page> pages = new ArrayList<>();
    private final Map<CoreFont, PDType1Font> fonts = new EnumMap<>(CoreFont.class);
    private final OutputStream os;

    public PDF(OutputStream os) {
        this.os = os;
    }

    /** One PDFBox font per core font, shared by every Font of this document. */
    PDType1Font font(CoreFont coreFont) {
        PDType1Font font = fonts.get(coreFont);
        if (font == null) {
            font = new PDType1Font(coreFont.name);
            fonts.put(coreFont, font);
        }
        return font;
    }

    public void flush() throws Exception {
        for (Page page : pages) {
            page.stream.close();
        }
        document.save(os);
        document.close();
    }
}
