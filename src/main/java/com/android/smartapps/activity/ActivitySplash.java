/*
 * Shows the splash layout, requests an interstitial ad, then opens MainActivity after three
 * seconds and closes itself; the timer is kept in a field so onDestroy can cancel the pending
 * switch.
 */
package com.android.smartapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.android.smartapps.utility.AdmobAd;
import com.smartapps.quranurduaudio.R;

public class ActivitySplash extends AppCompatActivity {
    private CountDownTimer timer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdmobAd.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_ad_unit_id));
        // Runs 3000 ms, ticking every 1000 ms, but onTick does nothing, so only onFinish matters.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the 3 s pass opens nothing.
        timer.cancel();
        super.onDestroy();
    }
}
