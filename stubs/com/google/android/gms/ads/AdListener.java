package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener, which no registry here serves. Since the stand-in never
 * fills, onAdLoaded is never called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
