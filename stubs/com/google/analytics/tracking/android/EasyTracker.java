/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any reachable registry).
 * set() does nothing and every hit is dropped: nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
    }
}
