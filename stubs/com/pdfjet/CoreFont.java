/*
 * Stand-in for pdfjet's CoreFont (pdfjet is not served by any reachable registry): the PDF
 * standard fonts the report uses.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public enum CoreFont {
    HELVETICA(Standard14Fonts.FontName.HELVETICA),
    HELVETICA_BOLD(Standard14Fonts.FontName.HELVETICA_BOLD);

    final Standard14Fonts.FontName name;

    CoreFont(Standard14Fonts.FontName name) {
        this.name = name;
    }
}
