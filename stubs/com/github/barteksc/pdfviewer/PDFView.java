/*
 * Stand-in for the 1.x AndroidPdfViewer's PDFView (not served by any reachable registry; its
 * later versions have another API and native code). It renders nothing: load() opens the file
 * with Apache PDFBox and shows its name and page count as text, or why it could not be opened.
 * The configurator's settings (swipe, double tap, direction, first page, minimap) are accepted
 * and have no effect.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public void load() {
            try (PDDocument document = Loader.loadPDF(file)) {
                setText(file.getName() + " - " + document.getNumberOfPages() + " page(s)");
            } catch (IOException e) {
                setText(file.getName() + " cannot be opened: " + e);
            }
        }
    }
}
