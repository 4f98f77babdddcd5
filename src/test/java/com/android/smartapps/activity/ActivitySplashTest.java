/*
 * Checks the splash screen against the main looper's virtual clock. Building it must request a new
 * interstitial, and nothing may start after 2.9 s. After 3 s, MainActivity must be started and the
 * splash must be finishing.
 */
package com.android.smartapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.smartapps.utility.AdmobAd;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void requestsInterstitialThenOpensMainActivityAfterThreeSecondsAndFinishes() {
        // Saved before setup, so assertNotSame proves the splash made a new ad rather than reusing
        // one left by another test.
        InterstitialAd before = AdmobAd.getInstance();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNotNull(AdmobAd.getInstance());
        assertNotSame(before, AdmobAd.getInstance());

        // Idling 2900 ms and then 100 ms more pins the start delay to more than 2.9 s and at most
        // 3 s; a delay of 2.9 s or of 3.1 s fails one of the two asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
