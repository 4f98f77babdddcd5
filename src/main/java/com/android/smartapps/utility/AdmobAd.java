package com.android.smartapps.utility;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobAd {

    private static InterstitialAd interstitialAd;

    /**
     * Requests an interstitial and shows it once it has loaded. getInstance() returns it from then
     * on, so the player can show it again when a surah completes.
     */
    public static void showInterstitialAd(Context context, String adUnitId) {
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        interstitialAd = ad;
    }

    public static InterstitialAd getInstance() {
        return interstitialAd;
    }
}
