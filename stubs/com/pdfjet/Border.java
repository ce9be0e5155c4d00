/*
 * Stand-in for pdfjet's Border (pdfjet is not served by any reachable registry): the sides of a
 * TextBox.
 */
package com.pdfjet;

public class Border {
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
}
