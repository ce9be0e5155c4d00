/*
 * Stand-in for pdfjet's Letter (pdfjet is not served by any reachable registry): the US Letter
 * page size.
 */
package com.pdfjet;

public class Letter {
    /** {width, height} in points. */
    public static final float[] PORTRAIT = {612.0f, 792.0f};
}
