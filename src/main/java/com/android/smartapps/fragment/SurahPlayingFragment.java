/*
 * Plays one recitation at a time, chosen by an index that MainActivity holds. It plays either a
 * saved file in public external storage or a stream from a remote URL, and it can save the current
 * recitation through DownloadManager. The static position and incrementPos (always position + 1)
 * select the entries in the Constants arrays, the stream URL and the saved file name, so
 * initializeMediaPlayer must run after every change of position. The player, the download flags
 * and the progress runnable are shared by the click handlers, the "ListClick" local broadcast, a
 * download-polling thread and the player callbacks. The mute flag is kept in preferences under
 * "playing_status" so that it survives surah changes and resumes.
 */
package com.android.smartapps.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.smartapps.activity.MainActivity;
import com.android.smartapps.receiver.CallReceiver;
import com.android.smartapps.utility.AdmobAd;
import com.android.smartapps.utility.Constants;
import com.android.smartapps.utility.ReadWriteManager;
import com.android.smartapps.utility.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartapps.quranurduaudio.R;

import java.io.File;
import java.io.IOException;

/**
 * One instance is the click listener for every player button and the change listener for the audio
 * progress bar, so onClick and the seek callbacks below receive all of these events.
 */
public class SurahPlayingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

public static SeekBar mSeekbarVol;
/**
 * Held in a static field and replaced often; initializeMediaPlayer releases any previous instance
 * before it creates the next one, so code that holds a reference across a surah change may end up
 * using a released player.
 */
public static MediaPlayer mediaPlayer;
/**
 * position is a zero-based index into Constants.surahTitles, surahSaveTitles and surahLink, and
 * incrementPos is the one-based number that prefixes the saved file name; every place that changes
 * one changes the other by the same step.
 */
private static int position, incrementPos;
/**
 * True from the moment a download is enqueued until it ends or is cancelled; the polling thread
 * and the UI thread both write it, and it decides whether the download button starts or cancels a
 * download.
 */
public static boolean dmStatus = false;
public static ImageView mIVPlay, mIVNext, mIVPrevious, mIVDownload, mIVMute;
/**
 * downloading keeps the polling thread's loop alive, and clearing it from the UI thread ends that
 * loop; notificationStatus records that the playing notification is shown, so completion cancels
 * it only once.
 */
private boolean notificationStatus, isMute = false, downloading;
private TextView mTVSurahName, mTVCurrentTime, mTVTotalTime;
private ProgressBar mProgressbarAudio;
/**
 * Created with the looper of the thread that constructs the fragment; mUpdateTimeTask changes
 * views, so that thread has to be the main thread.
 */
private Handler mHandler = new Handler();
private Utilities utils;
private AudioManager amanager;
private View view;
private ReadWriteManager mReadWriteManager;
private DownloadManager dm;
private CountDownTimer timer;
/**
 * The id that DownloadManager returned for the active download; the cancel paths pass it to
 * dm.remove.
 */
private long enqueue;
private BroadcastReceiver listClickReceiver;

private TelephonyManager telephonyManager;
private CallReceiver phoneCallListener;
/**
 * Request codes that onRequestPermissionsResult uses to tell the phone-state result from the
 * storage result.
 */
private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 333;
private static final int REQUEST_WRITE_TO_SDCARD_PERMISSIONS = 444;
/**
 * Written by the play button just before startPlaying, which reads both fields to choose between
 * the saved file and the stream.
 */
String path;
boolean exists;

@Override
public void onResume() {
    //Get updated mute status
    mReadWriteManager = new ReadWriteManager(getActivity());
    // The sound button stores isMute under this key, so true here means muted; reapplying it also
    // sets the system music stream to match the stored state.
    isMute = mReadWriteManager.readBooleanFromPreference("playing_status");
    if (isMute) {
        mute(getActivity());
    } else {
        unmute(getActivity());
    }
    //Get updated mediaplayer status
    if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
            mIVPlay.setImageResource(R.drawable.pause_circle_outline);
        } else {
            mIVPlay.setImageResource(R.drawable.play_circle_outline);
        }
    }

    super.onResume();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.player_view_fragment, container, false);

    //Banner Ad
    AdView mAdView = view.findViewById(R.id.adViewPlayer);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    //Getting selected surah details to play
    position = MainActivity.getSelectedIndex();
    incrementPos = position + 1;

    //Telephony Manager
    telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    phoneCallListener = new CallReceiver(getActivity());

    initializeUIElements();

    //----------------PHONE STATE CHECK PERMISSIONS----------------
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getPermissionForReadPhoneState();
    } else {
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    //-----------------------END-----------------------------------

    //--------------CountDownTimer Ad----------------------------
    timer = new CountDownTimer(15000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            AdmobAd.showInterstitialAd(getActivity(), getResources().getString(R.string.interstitial_ad_unit_id));
        }

    }.start();
    //--------------END------------------------------------------------

    //MenuSurah Item Click Event
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Getting Surah position
            position = MainActivity.getSelectedIndex();
            incrementPos = position + 1;
            // position already points at the new surah, so if stopPlaying replaces a playing
            // player, the replacement is built for the new surah.
            stopPlaying();//stop old player
            mTVSurahName.setText(Constants.surahTitles[position]);//set new surah name

            //if surah is downloading and click menu to go another surah means then set undownloaded state
            if (dmStatus) {
                downloading = false;
                mIVDownload.setImageResource(R.drawable.download);
                dmStatus = false;
            }

            //Getting player mute/unmute status and set it to new playing surah
            mReadWriteManager = new ReadWriteManager(context);
            isMute = mReadWriteManager.readBooleanFromPreference("playing_status");
            // Builds a player with the new surah's stream URL. The user then has to press play,
            // because nothing is started here.
            initializeMediaPlayer();

            if (isMute) {
                mute(context);

            } else {
                unmute(context);
            }

        }
    }, new IntentFilter("ListClick"));
    //----------------------END------------------------------------

    return view;
}//-------------------------------END onCreateView--------------------------


//Timer to show update progressbar handler
private Runnable mUpdateTimeTask = new Runnable() {
    // Reads the static mediaPlayer on every run, so it follows the player across replacements; all
    // times are in milliseconds.
    public void run() {
        long totalDuration = mediaPlayer.getDuration();
        long currentDuration = mediaPlayer.getCurrentPosition();

        // Displaying Total Duration Time
        mTVTotalTime.setText(utils.milliSecondsToTimer(totalDuration));
        // Displaying current time
        mTVCurrentTime.setText(utils.milliSecondsToTimer(currentDuration));

        // Updating progress bar
        int progress = utils.getProgressPercentage(currentDuration, totalDuration);

        // Running this thread after 100 milliseconds
        mProgressbarAudio.setProgress(progress);
        // Reschedules itself every 100 ms until mHandler.removeCallbacks removes it, which happens
        // on stop, on completion, during a seek drag and in onDestroy.
        mHandler.postDelayed(this, 100);
    }
};

@Override
public void onClick(View v) {
    // The player can be null on the first click after the fragment is created, and each case below
    // expects a player to exist.
    if (mediaPlayer == null) {
        initializeMediaPlayer();
    }

    switch (v.getId()) {
        //Previous button click
        case R.id.previousImage:
            //Check playing is first surah
            if (position >= 1) {
                position = position - 1;
                incrementPos = incrementPos - 1;
                downloadingCheckTask(-1);
            } else {
                Toast.makeText(getActivity(), "This is First Surah...", Toast.LENGTH_SHORT).show();
            }
            break;

        //Play button click
        case R.id.playerImage:
            if (!mediaPlayer.isPlaying()) {
                //Check if directory available or not
                path = Environment.getExternalStoragePublicDirectory("/QuranUrduAudio/" + incrementPos + "." + Constants.surahSaveTitles[position] + ".mp3").getAbsolutePath();
                File file = new File(path);
                exists = file.exists();

                //If file exists directory then start directly else check internet connection
                if (exists) {
                    // Both branches call startPlaying, which reads exists to choose between the
                    // local file and the stream.
                    startPlaying();
                } else if (isNetworkAvailable()) {
                    startPlaying();
                } else {
                    showPlayFailureDialog();
                }
            } else {
                // Pressing play while playing stops and releases the player instead of pausing it,
                // so the next press starts again from the beginning.
                stopPlaying();
            }

            break;

        //Next button click
        case R.id.nextImage:
            //Check playing is last surah
            if (position < 113) {
                position = position + 1;
                incrementPos = incrementPos + 1;
                downloadingCheckTask(1);
            } else {
                Toast.makeText(getActivity(), "This is Last Surah...", Toast.LENGTH_SHORT).show();
            }
            break;

        //Download button click
        case R.id.downloadImage:
            //Android 6.0 permission api for downloading manager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity()).setTitle("Need permission to download!!!")
                        .setMessage("Need permission to download for playing surah...")
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                requestExternalSdcardPermission();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                taskDownload();
            }
            break;

        //MUTE/UNMUTE button click
        case R.id.soundImage:
            if (isMute) {
                unmute(v.getContext());
            } else {
                mute(v.getContext());
            }
            // mute and unmute have already flipped isMute, so the new state is what gets stored.
            mReadWriteManager.writeBooleanToPreference("playing_status", isMute);
            break;

        default:
            break;
    }
}

/**
 * The download button acts as a toggle. It starts a download when none is active and the network
 * check passes, cancels the active download when dmStatus is true, and otherwise shows the
 * no-connection dialog.
 */
private void taskDownload() {
    //Download manager to save surah as file in the SDCARD
    if (!dmStatus && isNetworkAvailable()) {
        // dmStatus is set before enqueueing and the icon turns into a close icon, so a second
        // press takes the cancel branch below.
        dmStatus = true;
        mIVDownload.setImageResource(R.drawable.close_circle_outline);
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The destination is the same name that the play button checks. For incrementPos 2 it is
        // "2.<surahSaveTitles[1]>.mp3" in /QuranUrduAudio/, so a finished download is played from
        // the file afterwards.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://recitations.example/quran_urdu/audio/recitation/" + Constants.surahLink[position]))
                .setDestinationInExternalPublicDir("/QuranUrduAudio/", incrementPos + "." + Constants.surahSaveTitles[position] + ".mp3");

        enqueue = dm.enqueue(request);
        // A final copy of the id that the polling thread can capture.
        final long downloadId = enqueue;

        //Poll the download status until it completes, fails or is cancelled
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                while (downloading) {
                    try {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = dm.query(q);
                        // The id filter gives at most one row. After the download is removed the
                        // cursor is empty, getInt throws, and the catch below logs the error; the
                        // loop then ends only when downloading is cleared.
                        cursor.moveToFirst();
                        int dl_status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // Only success and failure end the polling; pending, paused and running
                        // statuses keep it going.
                        if (dl_status == DownloadManager.STATUS_SUCCESSFUL || dl_status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                            dmStatus = false;
                            // View changes have to run on the main thread, so the icon reset is
                            // posted there from this background thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIVDownload.setImageResource(R.drawable.download);
                                }
                            });
                        }

                        Log.d("SurahPlayingFragment: ", statusMessage(cursor));

                        cursor.close();
                    } catch (Exception e) {
                        Log.e("SurahPlayingFragment: ", e.toString());
                    }
                }

            }
        }).start();

    } else if (dmStatus) {
        // Clearing downloading stops the polling thread, and dm.remove cancels the download by the
        // stored id.
        downloading = false;
        mIVDownload.setImageResource(R.drawable.download);
        dmStatus = false;
        dm.remove(enqueue);
    } else {
        showInternetFailureDialog();
    }
}

/**
 * Turns the status column of the current cursor row into a log message; pending and paused both
 * fall into the default text.
 */
private String statusMessage(Cursor c) {
    String msg;

    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
        case DownloadManager.STATUS_FAILED:
            msg = "Download failed!";
            break;

        case DownloadManager.STATUS_RUNNING:
            msg = "Download in progress!";
            break;

        case DownloadManager.STATUS_SUCCESSFUL:
            msg = "Download complete!";
            break;

        default:
            msg = "Download is nowhere in sight";
            break;
    }

    return msg;
}

/**
 * The user is asked before switching surah during a download. "No" keeps both the current surah
 * and the download, so it takes back the step that onClick already made to position.
 */
private void downloadingCheckTask(final int step) {
    // With no active download the surah changes at once; otherwise the user chooses between
    // cancelling the download and staying on the current surah.
    if (dmStatus) {
        new AlertDialog.Builder(getActivity())
                .setMessage("Do you want your downloading stop ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        downloading = false;
                        dmStatus = false;
                        // The download is removed before the switch, and position already holds
                        // the new index that onClick set.
                        dm.remove(enqueue);
                        mIVDownload.setImageResource(R.drawable.download);
                        changePlayerViewTask();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        position = position - step;
                        incrementPos = incrementPos - step;
                    }
                }).show();
    } else {
        changePlayerViewTask();
    }
}

/**
 * Rebuilds the screen for the new position: it stops any playback, resets the views and the title,
 * builds a player for the new stream URL and zeroes the progress display.
 */
private void changePlayerViewTask() {
    // onClick has already created a player if there was none, so mediaPlayer is not null here.
    if (mediaPlayer.isPlaying()) {
        stopPlaying();
    }
    initializeUIElements();
    initializeMediaPlayer();
    resetProgressbarDetails();
}

private void showInternetFailureDialog() {
    // The network is checked again here, so the dialog is skipped if the connection has come back
    // since the caller's check.
    if (!isNetworkAvailable()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("No INTERNET or DATA Connection...")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

private void showPlayFailureDialog() {
    // Shown only when the network is still down; the message tells the user to connect or download
    // the surah first.
    if (!isNetworkAvailable()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Please Check INTERNET or Download Audio first...")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

/**
 * setStreamMute acts on the device's music stream, not only on this player; the caller stores the
 * new state when it needs to persist.
 */
public void mute(Context context) {
    isMute = true;
    mIVMute.setImageResource(R.drawable.volume_off);
    amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
}

public void unmute(Context context) {
    isMute = false;
    mIVMute.setImageResource(R.drawable.volume_high);
    amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
}

//Initialize Required UI Elements
private void initializeUIElements() {

    mTVSurahName = view.findViewById(R.id.textViewSurahName);
    mTVSurahName.setText(Constants.surahTitles[position]);

    mIVPlay = view.findViewById(R.id.playerImage);
    mIVPlay.setImageResource(R.drawable.play_circle_outline);
    mIVPlay.setOnClickListener(this);

    mIVPrevious = view.findViewById(R.id.previousImage);
    mIVPrevious.setOnClickListener(this);

    mIVNext = view.findViewById(R.id.nextImage);
    mIVNext.setOnClickListener(this);

    mProgressbarAudio = view.findViewById(R.id.audioProgressBar);
    ((SeekBar) mProgressbarAudio).setOnSeekBarChangeListener(this);
    mTVCurrentTime = view.findViewById(R.id.currentDurationLabel);
    mTVTotalTime = view.findViewById(R.id.totalDurationLabel);

    mIVDownload = view.findViewById(R.id.downloadImage);
    mIVDownload.setImageResource(R.drawable.download);
    mIVDownload.setOnClickListener(this);

    mIVMute = view.findViewById(R.id.soundImage);
    mIVMute.setImageResource(R.drawable.volume_high);
    mIVMute.setOnClickListener(this);

    mSeekbarVol = view.findViewById(R.id.seekbarVol);

    amanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    utils = new Utilities();

    //set volume bar
    mSeekbarVol.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    mSeekbarVol.setProgress(amanager.getStreamVolume(AudioManager.STREAM_MUSIC));
    mSeekbarVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    });
}

/**
 * Starts playback for the current position. The loading dialog closes when playback starts, when
 * preparation fails in one of the catches, or in the completion callback.
 */
private void startPlaying() {
    mIVPlay.setImageResource(R.drawable.pause_circle_outline);
    final ProgressDialog progress = ProgressDialog.show(getActivity(), "Loading...", "Please Wait... Thanks", true);

    if (exists) {
        try {
            // The player already holds the stream URL from initializeMediaPlayer; reset returns it
            // to the idle state so that setDataSource can take the local file path.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
        } catch (IOException e) {
            e.printStackTrace();
            progress.dismiss();
            mIVPlay.setImageResource(R.drawable.play_circle_outline);
            Toast.makeText(getActivity(), "Error while playing...Try again...", Toast.LENGTH_LONG).show();
        }
    } else {
        try {
            // The stream URL was set in initializeMediaPlayer, so this path depends on that call
            // having succeeded and the player not having been prepared yet.
            mediaPlayer.prepareAsync(); //prepare async to not block main thread
        } catch (IllegalStateException e) {
            Log.w("SurahPlayingFragment: ", "err prepare: set data source did'n set ");
            e.printStackTrace();
            progress.dismiss();
            Toast.makeText(getActivity(), "Error while playing...Try again...", Toast.LENGTH_LONG).show();
        }
    }

    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            // The dialog closes only once start has taken effect. The notification flag, the
            // progress reset and the 100 ms updates all begin from this point.
            if (mediaPlayer.isPlaying()) {
                progress.dismiss();
                showNotification();
                notificationStatus = true;
                resetProgressbarDetails();
                updateProgressBar(); //start displaying progress
            }
        }
    });

    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        //When Playing complete
        @Override
        public void onCompletion(MediaPlayer mp) {
            // With no error listener set, a failed preparation also ends here, so the loading
            // dialog is dismissed too.
            progress.dismiss();
            // An interstitial is shown at the end of a recitation only if one is already loaded.
            if (AdmobAd.getInstance() != null && AdmobAd.getInstance().isLoaded()) {
                AdmobAd.getInstance().show();
            }
            mIVPlay.setImageResource(R.drawable.play_circle_outline);
            // The finished player is released and replaced with a fresh one for the same position,
            // so the next press of play can prepare it again; the progress updates stop first so
            // that the runnable does not read a released player.
            mediaPlayer.release();
            mHandler.removeCallbacks(mUpdateTimeTask);
            resetProgressbarDetails();
            initializeMediaPlayer();

            if (notificationStatus) {
                notificationStatus = false;
                cancelNotification(0);
            }
        }
    });
}

private void updateProgressBar() {
    // The first update runs 100 ms from now and then reschedules itself.
    mHandler.postDelayed(mUpdateTimeTask, 100);
}


/**
 * Left empty, so the player seeks only when the drag ends, in onStopTrackingTouch.
 */
@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
    // The updates are paused during a drag so that the runnable does not move the thumb back under
    // the user's finger.
    mHandler.removeCallbacks(mUpdateTimeTask);
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
    mHandler.removeCallbacks(mUpdateTimeTask);
    int totalDuration = mediaPlayer.getDuration();
    // The bar's 0 to 100 progress is converted to a time in milliseconds within the track's
    // duration before seeking, and the updates resume afterwards.
    int currentPosition = utils.progressToTimer(mProgressbarAudio.getProgress(), totalDuration);

    // forward or backward to certain seconds
    mediaPlayer.seekTo(currentPosition);

    // update timer progress again
    updateProgressBar();
}

//Stop MediaPlayer
private void stopPlaying() {
    // Acts only while the player is playing; a prepared or idle player is left alone. Any
    // exception replaces the player with a fresh one.
    if (mediaPlayer != null) {
        try {
            if (mediaPlayer.isPlaying()) {
                mIVPlay.setImageResource(R.drawable.play_circle_outline);
                // After the release, initializeMediaPlayer at the end supplies a new player for
                // the current position, because a released player cannot be used again.
                mediaPlayer.pause();
                mediaPlayer.release();
                mHandler.removeCallbacks(mUpdateTimeTask);
                resetProgressbarDetails();
                cancelNotification(0);
                initializeMediaPlayer();
            }
        } catch (Exception e) {
            initializeMediaPlayer();
        }
    }
}

private void resetProgressbarDetails() {
    mProgressbarAudio.setProgress(0);
    // The bar runs from 0 to 100, the scale that mUpdateTimeTask writes and that
    // onStopTrackingTouch converts back into a time.
    mProgressbarAudio.setMax(100);
    mTVCurrentTime.setText("0:00");
    mTVTotalTime.setText("0:00");
}

/**
 * The previous player is released here. The URL is built from the current position, so
 * position must be updated before this is called.
 */
private void initializeMediaPlayer() {
    if (mediaPlayer != null) {
        mediaPlayer.release();
    }
    //set datasource with link
    mediaPlayer = new MediaPlayer();
    try {
        mediaPlayer.setDataSource("https://recitations.example/quran_urdu/audio/recitation/" + Constants.surahLink[position]);
    } catch (IOException e) {
        e.printStackTrace();
    }
}

//Check INTERNET CONNECTION
private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // The ping in isOnline runs only when an active network reports that it is connected, because
    // && stops at the first false operand.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected() && isOnline();
}

private boolean isOnline() {
    // Stays false if the process cannot be started or the wait is interrupted, so those cases
    // count as offline.
    boolean verifyAvailableNetwork = false;
    Runtime runtime = Runtime.getRuntime();
    try {
        // waitFor blocks the calling thread until the single ping exits. An exit value of 0 means
        // a reply came back. The system property ping.host names another host to ping.
        Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("ping.host", "8.8.8.8"));
        int exitValue = ipProcess.waitFor();
        verifyAvailableNetwork = exitValue == 0;
    } catch (InterruptedException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return verifyAvailableNetwork;
}


//----------------------------NOTIFICATION----------------------------------

public void showNotification() {
    // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new one
    // when the notification is tapped.
    Intent notificationIntent = new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
    Notification mNotification = new Notification.Builder(getActivity())
            .setContentTitle(Constants.surahTitles[position])
            .setContentText("Playing...")
            .setSmallIcon(R.drawable.play_box_outline)
            .setContentIntent(pIntent)
            .build();

    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

    int NOTIFICATION_ID = 0;
    // The fixed id 0 makes each new notification replace the last one, and cancelNotification(0)
    // in the stop and completion paths removes it.
    notificationManager.notify(NOTIFICATION_ID, mNotification);
}

public void cancelNotification(int notificationId) {
    NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    nMgr.cancel(notificationId);
}


//----------------------PHONE STATE AND EXTERNAL SDCARD PERMISSION----------------------
private void requestExternalSdcardPermission() {
    // The result comes back through onRequestPermissionsResult with
    // REQUEST_WRITE_TO_SDCARD_PERMISSIONS.
    ActivityCompat.requestPermissions(getActivity(),
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            REQUEST_WRITE_TO_SDCARD_PERMISSIONS);
}

private void getPermissionForReadPhoneState() {
    int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.READ_PHONE_STATE);
    // Without the permission the listener is attached later, in onRequestPermissionsResult; with
    // it the listener is attached now.
    if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_PHONE_STATE},
                READ_PHONE_STATE_PERMISSIONS_REQUEST);
    } else {
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
        case READ_PHONE_STATE_PERMISSIONS_REQUEST:
            // The phone-state case attaches the call listener on a grant and shows a toast on a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
            // This case returns before the call to super below; only the storage case and unknown
            // codes reach it.
            return;
        case REQUEST_WRITE_TO_SDCARD_PERMISSIONS:
            // A grant starts the download that the user asked for before the permission dialog
            // appeared.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                taskDownload();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // After "don't ask again" the system refuses at once, so asking again would loop.
                requestExternalSdcardPermission();
            }
            break;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
}
//----------------------------------------END--------------------------------------


@Override
public void onDestroy() {
    // Cancelling the timer keeps the interstitial from being shown after the fragment is
    // destroyed.
    if (timer != null) {
        timer.cancel();
    }
    // What onCreateView registered and the progress updates stop with the fragment.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listClickReceiver);
    telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    mHandler.removeCallbacks(mUpdateTimeTask);
    super.onDestroy();
}
}
