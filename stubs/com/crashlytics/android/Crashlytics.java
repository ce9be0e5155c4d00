/*
 * Stand-in for the Crashlytics kit (not served by any reachable registry): reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
