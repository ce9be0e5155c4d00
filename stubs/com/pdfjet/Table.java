/*
 * Stand-in for pdfjet's Table (pdfjet is not served by any reachable registry): rows of cells
 * drawn down from its location, each row as tall as its tallest cell, each cell as wide as its
 * width. drawOn stops before a row that would come nearer than the bottom margin to the page's
 * bottom edge; the next drawOn goes on from that row (hasMoreData says whether rows are left).
 */
package com.pdfjet;

import java.util.List;

public class Table {
    private List<List<Cell>> data;
    private float x;
    private float y;
    private float bottomMargin = 30f;
    private int nextRow;
    private boolean stalled;

    public void setData(List<List<Cell>> data) {
        this.data = data;
        nextRow = 0;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /** (x, y) is the top-left corner of the rows drawn by the next drawOn. */
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Returns the bottom-left corner of the rows drawn. */
    public Point drawOn(Page page) throws Exception {
        float rowY = y;
        int firstRow = nextRow;
        while (nextRow < data.size()) {
            List<Cell> row = data.get(nextRow);
            float rowHeight = 0f;
            for (Cell cell : row) {
                rowHeight = Math.max(rowHeight, cell.getHeight());
            }
            // A row taller than a whole page is drawn anyway after a drawOn that drew nothing, so
            // that the table ends.
            if (rowY + rowHeight > page.height - bottomMargin && !(stalled && nextRow == firstRow)) {
                break;
            }
            float cellX = x;
            for (Cell cell : row) {
                cell.drawOn(page, cellX, rowY, rowHeight);
                cellX += cell.width;
            }
            rowY += rowHeight;
            nextRow++;
        }
        stalled = nextRow == firstRow;
        return new Point(x, rowY);
    }

    public boolean hasMoreData() {
        return nextRow < data.size();
    }
}
