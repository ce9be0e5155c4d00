/*
 * Stand-in for pdfjet's ImageType (pdfjet is not served by any reachable registry): the image
 * formats an Image reads.
 */
package com.pdfjet;

public class ImageType {
    public static final int PNG = 1;
}
