/*
 * Stand-in for the mobile ads SDK, which is not rebuilt here: hears whether an ad loaded or failed
 * to load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
