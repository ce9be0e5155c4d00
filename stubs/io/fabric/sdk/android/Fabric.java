/*
 * Stand-in for Fabric's kit loader (not served by any reachable registry): starts no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
