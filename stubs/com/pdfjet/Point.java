/*
 * Stand-in for pdfjet's Point (pdfjet is not served by any reachable registry): a position on a
 * page, in points from its top-left corner.
 */
package com.pdfjet;

public class Point {
    private final float x;
    private final float y;

    Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
