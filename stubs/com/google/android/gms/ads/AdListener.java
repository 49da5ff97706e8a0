/*
 * Stand-in for an ad network's banner listener (see AdView).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
