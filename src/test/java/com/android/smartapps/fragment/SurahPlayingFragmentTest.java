/*
 * Tests the player fragment through the views MainActivity hosts. It covers playing a saved file
 * or the stream, failures while preparing, the offline dialog, stop and restart, completion, the
 * notification, seeking, mute and volume, previous and next, and downloads. setUp answers the
 * phone-state request with a denial so that no permission result is left pending. The helpers
 * click and then idle the main looper, so posted work has run before the asserts. Expected times
 * follow from AppStart's one-minute media length.
 */
package com.android.smartapps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.smartapps.AppStart;
import com.android.smartapps.activity.MainActivity;
import com.android.smartapps.utility.AdmobAd;
import com.android.smartapps.utility.Constants;
import com.google.android.gms.ads.InterstitialAd;
import com.smartapps.quranurduaudio.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SurahPlayingFragmentTest {

    /**
     * The base the player appends surahLink to, for streaming and for downloading alike; index 0
     * gives this base followed by "001.mp3".
     */
    private static final String URL = "https://recitations.example/quran_urdu/audio/recitation/";

    private MainActivity activity;
    private NotificationManager notifications;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        activity = AppStart.mainActivity();
        // Answers the start-up request so the tests below deal only with the player.
        AppStart.answerPermission(activity, 333, Manifest.permission.READ_PHONE_STATE, false);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private File savedSurah() {
        // Path made of /QuranUrduAudio/, the surah number, a dot, the save title and .mp3, which
        // gives "1.Al-Fatihah.mp3" for index 0. DeviceStorage places this public path under
        // external storage.
        return Environment.getExternalStoragePublicDirectory("/QuranUrduAudio/1." + Constants.surahSaveTitles[0] + ".mp3");
    }

    private File saveSurah() throws Exception {
        File file = savedSurah();
        // Creates an empty file, which is enough for the player to choose it over the stream, as
        // the first test shows.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private void selectSurah(int index) {
        ((ListView) activity.findViewById(R.id.surahList)).performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private DataSource playing() {
        return shadowOf(SurahPlayingFragment.mediaPlayer).getDataSource();
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private CharSequence latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    private DownloadManager.Request startDownload() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.downloadImage);
        // The shadow keeps each request by id. The cursor is read to its end so the latest
        // request, the one this tap made, is returned; the result is null if the tap queued none.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        DownloadManager.Request latest = null;
        while (cursor.moveToNext()) {
            latest = shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return latest;
    }

    /** Gives the download its final status; the poll thread sees it and hands the icon to the main thread. */
    private void endDownload(DownloadManager.Request request, int status) throws InterruptedException {
        shadowOf(request).setStatus(status);
        // The poll thread is a real thread, so the loop waits up to 500 × 10 ms = 5 s. It idles
        // the main looper each round so the icon change posted there can run, and it stops as soon
        // as the download icon is back. If the icon never changes, the loop simply ends and the
        // caller's asserts fail.
        for (int i = 0; i < 500 && icon(R.id.downloadImage) != R.drawable.download; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsTheDownloadedFileAndShowsProgressAndNotification() throws Exception {
        File file = saveSurah();

        tap(R.id.playerImage);
        // 2.5 s of virtual time puts the position at 2500 ms, shown as "0:02" because
        // milliSecondsToTimer drops the part below a second; the 60000 ms length shows as "1:00".
        idleFor(2500);

        // The saved file wins over the stream, so its absolute path is the data source.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), playing());
        assertTrue(SurahPlayingFragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_circle_outline, icon(R.id.playerImage));
        assertEquals("0:02", text(R.id.currentDurationLabel));
        assertEquals("1:00", text(R.id.totalDurationLabel));
        // Notification id 0 carries the surah title and "Playing..." while the player runs.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(Constants.surahTitles[0], shadowOf(notification).getContentTitle());
        assertEquals("Playing...", shadowOf(notification).getContentText());
    }

    @Test
    public void aFileThatCannotBePreparedEndsTheLoading() throws Exception {
        File file = saveSurah();
        // Makes the shadow throw this IOException when the player sets that path as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("partial file"));

        tap(R.id.playerImage);

        // After the failure the loading dialog is closed, the play icon is back and a toast
        // reports the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.play_circle_outline, icon(R.id.playerImage));
        assertEquals("Error while playing...Try again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamsTheSurahWhenOnline() {
        tap(R.id.playerImage);
        assertEquals(DataSource.toDataSource(URL + Constants.surahLink[0]), playing());
        assertTrue(SurahPlayingFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void aStreamThatFailsToPrepareEndsTheLoading() {
        // The stream never gets ready; the server's error arrives instead.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, -1));
        tap(R.id.playerImage);
        // Calls the error listener the player registered, with an I/O error; the idle afterwards
        // lets the work it posts run.
        shadowOf(SurahPlayingFragment.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.play_circle_outline, icon(R.id.playerImage));
    }

    @Test
    public void offlineWithoutFileAsksForInternetOrDownload() {
        // A null active network makes the device look offline, and with no saved file the player
        // has nothing to play.
        goOffline();
        tap(R.id.playerImage);
        assertFalse(SurahPlayingFragment.mediaPlayer.isPlaying());
        assertEquals("Please Check INTERNET or Download Audio first...", latestDialogMessage());
    }

    @Test
    public void secondTapStopsAndNextPlayStartsOver() {
        // A second tap while playing stops this player. The next play uses a new MediaPlayer, so
        // the static field points elsewhere and the notification is cancelled.
        tap(R.id.playerImage);
        MediaPlayer first = SurahPlayingFragment.mediaPlayer;
        tap(R.id.playerImage);

        assertFalse(first.isPlaying());
        assertNotSame(first, SurahPlayingFragment.mediaPlayer);
        assertEquals(R.drawable.play_circle_outline, icon(R.id.playerImage));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void completionResetsViewsAndCancelsNotification() {
        // Remembered so the last assert can tell whether the player asked for a new interstitial.
        InterstitialAd splashAd = AdmobAd.getInstance();
        tap(R.id.playerImage);
        MediaPlayer first = SurahPlayingFragment.mediaPlayer;
        // 61 s of virtual time runs the one-minute media to its end, so the completion listener
        // fires.
        idleFor(61000);

        // After completion the player holds a new MediaPlayer, and every view is back at its
        // start: the play icon, "0:00" and progress 0.
        assertNotSame(first, SurahPlayingFragment.mediaPlayer);
        assertEquals(R.drawable.play_circle_outline, icon(R.id.playerImage));
        assertEquals("0:00", text(R.id.currentDurationLabel));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.audioProgressBar)).getProgress());
        assertNull(shadowOf(notifications).getNotification(0));
        // The player asked for its interstitial after 15 s.
        assertNotSame(splashAd, AdmobAd.getInstance());
    }

    @Test
    public void notificationBringsMainActivityBack() {
        tap(R.id.playerImage);
        Notification notification = shadowOf(notifications).getNotification(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    @Test
    public void draggingTheProgressBarSeeks() {
        tap(R.id.playerImage);
        SeekBar bar = activity.findViewById(R.id.audioProgressBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener calls are made by hand around setProgress, as a drag would make them.
        // Progress 50 of 60000 ms gives progressToTimer 50 / 100 × 60000 = 30000, the position
        // asserted below.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(50);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, SurahPlayingFragment.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void muteIsKeptAcrossSurahChange() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Mute is kept in AudioManager's STREAM_MUSIC state. The test expects it to stay set after
        // the surah change and to be undone, icon included, by the next tap.
        tap(R.id.soundImage);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off, icon(R.id.soundImage));

        selectSurah(4);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        tap(R.id.soundImage);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_high, icon(R.id.soundImage));
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) activity.findViewById(R.id.seekbarVol)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void previousAndNextStopAtBothEnds() {
        // At index 0, previous only shows a toast; next from index 0 moves to index 1 and sets up
        // its stream.
        tap(R.id.previousImage);
        assertEquals("This is First Surah...", ShadowToast.getTextOfLatestToast());

        tap(R.id.nextImage);
        assertEquals(Constants.surahTitles[1], text(R.id.textViewSurahName));
        assertEquals(DataSource.toDataSource(URL + Constants.surahLink[1]), playing());

        // At index 113, next only shows a toast, and the title stays on the last surah.
        selectSurah(113);
        tap(R.id.nextImage);
        assertEquals("This is Last Surah...", ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.surahTitles[113], text(R.id.textViewSurahName));
    }

    @Test
    public void changingSurahDuringDownloadAsksToStopIt() {
        // While a download runs, a surah change asks first and leaves the title alone until the
        // dialog is answered.
        startDownload();
        tap(R.id.nextImage);
        assertEquals("Do you want your downloading stop ?", latestDialogMessage());
        assertEquals(Constants.surahTitles[0], text(R.id.textViewSurahName));

        // "No" keeps the surah, so asking again moves on by one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(R.id.nextImage);

        // Yes ends the download, leaving no request and the flag false, and then moves on to index
        // 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.surahTitles[1], text(R.id.textViewSurahName));
        assertFalse(SurahPlayingFragment.dmStatus);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void downloadSavesSurahAndTurnsIconBackOnSuccess() throws Exception {
        DownloadManager.Request request = startDownload();
        // The destination is the saved-surah path and the URI is the stream, so a finished
        // download is exactly the file playback looks for.
        assertEquals(savedSurah().getAbsolutePath(), shadowOf(request).getDestination().getPath());
        assertEquals(URL + Constants.surahLink[0], shadowOf(request).getUri().toString());
        // The close icon marks a running download, and tapping it then cancels, as
        // secondDownloadTapCancels checks.
        assertEquals(R.drawable.close_circle_outline, icon(R.id.downloadImage));

        endDownload(request, DownloadManager.STATUS_SUCCESSFUL);
        assertFalse(SurahPlayingFragment.dmStatus);
        assertEquals(R.drawable.download, icon(R.id.downloadImage));

        // A failed download ends the same way.
        endDownload(startDownload(), DownloadManager.STATUS_FAILED);
        assertFalse(SurahPlayingFragment.dmStatus);
        assertEquals(R.drawable.download, icon(R.id.downloadImage));
    }

    @Test
    public void secondDownloadTapCancels() {
        startDownload();
        tap(R.id.downloadImage);
        assertFalse(SurahPlayingFragment.dmStatus);
        // The second tap removes the request from DownloadManager, leaving none.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(R.drawable.download, icon(R.id.downloadImage));
    }

    @Test
    public void downloadOfflineSaysNoConnection() {
        // Offline, the download tap queues nothing, so startDownload returns null, and the
        // no-connection dialog is shown instead.
        goOffline();
        startDownload();
        assertFalse(SurahPlayingFragment.dmStatus);
        assertEquals("No INTERNET or DATA Connection...", latestDialogMessage());
    }
}
