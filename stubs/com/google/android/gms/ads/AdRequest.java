/*
 * Stand-in for an ad network's request (see AdView).
 */
package com.google.android.gms.ads;

public class AdRequest {
}
