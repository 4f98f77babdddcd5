/*
 * Tests MainActivity together with the player fragment it hosts, using the real views. The cases
 * are list taps that broadcast "ListClick", the phone-state request made at start with code 333,
 * call-state changes, recreation, and the storage request made with code 444 after the player's
 * dialog. Each test starts from AppStart's reset state. tapSurah and play idle the main looper so
 * that broadcasts and posted work have run before the asserts.
 */
package com.android.smartapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.smartapps.AppStart;
import com.android.smartapps.fragment.SurahPlayingFragment;
import com.android.smartapps.utility.Constants;
import com.smartapps.quranurduaudio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    /**
     * Runs before every test, so each test gets a newly built activity with the index, player and
     * download flag reset.
     */
    @Before
    public void setUp() throws Exception {
        activity = AppStart.mainActivity();
    }

    private String playerTitle() {
        return ((TextView) activity.findViewById(R.id.textViewSurahName)).getText().toString();
    }

    private void tapSurah(int index) {
        ListView list = activity.findViewById(R.id.surahList);
        // Calls the list's item click listener with this position, which sets selectedIndex and
        // sends the broadcast. The null view is enough because the listener never reads it.
        list.performItemClick(null, index, index);
        // LocalBroadcastManager delivers on the main looper, so without this idle the fragment
        // would not yet have reacted to the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play() {
        activity.findViewById(R.id.playerImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAllSurahsAndPlayerForTheFirst() {
        ListView list = activity.findViewById(R.id.surahList);
        assertEquals(114, list.getAdapter().getCount());
        assertEquals(Constants.surahTitles[113], list.getAdapter().getItem(113));
        assertEquals(Constants.surahTitles[0], playerTitle());
    }

    @Test
    public void tappingSurahStopsOldOneAndBuildsItsPlayer() {
        // Granting storage beforehand lets the download tap start a download at once without a
        // dialog, so there is a running download for the surah change to end.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.downloadImage).performClick();
        play();
        MediaPlayer old = SurahPlayingFragment.mediaPlayer;
        assertTrue(old.isPlaying());

        // Index 35 is the 36th surah, whose stream file is "036.mp3".
        tapSurah(35);

        assertEquals(35, MainActivity.getSelectedIndex());
        assertEquals(Constants.surahTitles[35], playerTitle());
        // The old player is replaced, and the new one is prepared from the stream base plus
        // surahLink[35], since that surah was never saved.
        assertNotSame(old, SurahPlayingFragment.mediaPlayer);
        assertEquals(DataSource.toDataSource("https://recitations.example/quran_urdu/audio/recitation/" + Constants.surahLink[35]),
                shadowOf(SurahPlayingFragment.mediaPlayer).getDataSource());
        // The tap ended the running download: the flag is false and the download icon is shown
        // again.
        assertFalse(SurahPlayingFragment.dmStatus);
        assertEquals(R.drawable.download, shadowOf(SurahPlayingFragment.mIVDownload.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callsPauseAndResumePlaybackOncePhoneStateGranted() {
        // Building the activity already requested READ_PHONE_STATE with code 333. Answering it as
        // granted is what lets the call-state changes below reach the player.
        assertEquals(333, shadowOf(activity).getLastRequestedPermission().requestCode);
        AppStart.answerPermission(activity, 333, Manifest.permission.READ_PHONE_STATE, true);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A call before anything was played finds no player yet.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        play();

        // Ringing pauses the same player, and idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(SurahPlayingFragment.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(SurahPlayingFragment.mediaPlayer.isPlaying());

        // An answered call: ringing, then off-hook, then the end of the call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Off-hook after ringing still leaves playback paused until idle, so a call that is
        // answered is handled like one that only rang.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(SurahPlayingFragment.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(SurahPlayingFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void aRecreatedScreenAloneTakesTheSurahChange() throws Exception {
        // This test builds its own controller because recreate needs it. Resetting the broadcast
        // manager again also cuts off the activity built in setUp.
        ActivityController<MainActivity> controller = AppStart.mainActivityController();
        activity = controller.get();
        play();
        // Recreation destroys the first activity and builds a new one with new fragments; the
        // surah tap afterwards must be handled by the new screen.
        activity = controller.recreate().get();

        tapSurah(5);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playing posted notification id 0 before the recreation. The test expects it to be gone
        // once the recreated screen handles the surah change.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void refusedPhoneStateShowsPermissionDenied() {
        // A denied phone-state answer makes the activity's player show this toast.
        AppStart.answerPermission(activity, 333, Manifest.permission.READ_PHONE_STATE, false);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    /** Taps download without storage permission and says yes to the player's dialog. */
    private void askForStorage() {
        // The 333 request is answered first, so the last requested permission afterwards can only
        // be the storage one.
        AppStart.answerPermission(activity, 333, Manifest.permission.READ_PHONE_STATE, false);
        activity.findViewById(R.id.downloadImage).performClick();
        // Storage is not granted here, so the download tap opens the player's dialog; its positive
        // button makes the player request WRITE_EXTERNAL_STORAGE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storageGrantedAfterTheDialogStartsTheDownload() {
        askForStorage();
        // The player's storage request uses code 444, which is the code the answers below must
        // carry.
        assertEquals(444, shadowOf(activity).getLastRequestedPermission().requestCode);

        AppStart.answerPermission(activity, 444, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // One queued request and the flag set show that the download started as soon as the grant
        // arrived.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(SurahPlayingFragment.dmStatus);
        activity.findViewById(R.id.downloadImage).performClick(); // cancel, so the poll thread ends
    }

    @Test
    public void storageRefusedForGoodIsNotAskedAgain() {
        askForStorage();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        AppStart.answerPermission(activity, 444, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);

        // The same request object is still the last one, so the refusal was not followed by a
        // second request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
