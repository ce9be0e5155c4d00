/*
 * Stand-in for pdfjet's A4 (pdfjet is not served by any reachable registry): the A4 page size.
 */
package com.pdfjet;

public class A4 {
    /** {width, height} in points. */
    public static final float[] PORTRAIT = {595.0f, 842.0f};
}
