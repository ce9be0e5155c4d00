package com.dorviza.main.common.misc;

import android.content.Context;

/**
 * Conversions between pixels and density-independent pixels.
 */
public class ConvertDpPX {

    public static float convertPixelsToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
