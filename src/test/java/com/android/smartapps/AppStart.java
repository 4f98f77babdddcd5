/*
 * Test helpers that put the app's static state back to how a new process has it, then build
 * MainActivity. They also feed a permission answer back to the activity the way the system dialog
 * does. The reset covers the selected index, the player's static MediaPlayer and download flag,
 * and the LocalBroadcastManager singleton, so nothing left by an earlier test leaks into the next
 * one. Every media source is given a one-minute length, and the tests' expected times depend on
 * that.
 */
package com.android.smartapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.smartapps.activity.MainActivity;
import com.android.smartapps.fragment.SurahPlayingFragment;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity as in a fresh process: the app's static state is set back first. */
public class AppStart {

    public static MainActivity mainActivity() throws Exception {
        return mainActivityController().get();
    }

    public static ActivityController<MainActivity> mainActivityController() throws Exception {
        // selectedIndex is private and has only a getter, so reflection sets it back to 0. Without
        // this, a surah tapped in an earlier test would carry over.
        Field selectedIndex = MainActivity.class.getDeclaredField("selectedIndex");
        selectedIndex.setAccessible(true);
        selectedIndex.setInt(null, 0);
        SurahPlayingFragment.mediaPlayer = null;
        SurahPlayingFragment.dmStatus = false;
        // Clearing the manager's static instance makes getInstance build a new one, which drops
        // the receivers that earlier tests' activities registered.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Every data source, local file or stream, holds one minute of audio, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup() drives the activity through create, start, resume and visible, so the player
        // fragment is built before the test begins.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Answers the permission request as the system's dialog does. */
    public static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        // The permission is granted before the result is delivered, so checkSelfPermission agrees
        // with what the activity is told.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Dispatches the result the way Activity routes a permission dialog's result, so it
        // reaches onRequestPermissionsResult with this requestCode and is handed on to the player
        // fragment.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, result);
    }
}
