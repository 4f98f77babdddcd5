/*
 * Runs the app's launch path once and prints what it sees instead of asserting. The splash screen
 * is built, and the main looper is advanced by three seconds so its delayed start fires. The
 * activity named in the started intent is then built from that same intent. The printed lines show
 * whether the splash finished, which activity appeared, and the surah title its player shows.
 */
package com.android.smartapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.smartapps.activity.ActivitySplash;
import com.smartapps.quranurduaudio.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android does (the README's start command): the launcher,
 * its 3 s timer, then the activity it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is read from the intent rather than written in, so the run follows whatever
        // activity the splash really starts.
        Class<? extends Activity> shown = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(shown, next).setup().get();
        System.out.println("Splash finished: " + splash.isFinishing() + "; showing: " + shown.getSimpleName());
        System.out.println("Player: " + ((TextView) activity.findViewById(R.id.textViewSurahName)).getText());
    }
}
