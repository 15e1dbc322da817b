/*
 * Stand-in for the mobile ads SDK, which is not rebuilt here: an ad request, built by
 * Builder().c().
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
