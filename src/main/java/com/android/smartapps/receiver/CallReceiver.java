package com.android.smartapps.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.smartapps.fragment.SurahPlayingFragment;
import com.smartapps.quranurduaudio.R;

/**
 * While incoming/outgoing call music will auto pause, after finishing call it will auto play
 *
 */
public class CallReceiver extends PhoneStateListener {

    private Context context;
    /**
     * True only when a ringing or active call paused playback, so idle resumes just what a call
     * stopped, not audio the user paused.
     */
    private boolean pausedByCall = false;
    private boolean notRunWhenStart = true;
    public CallReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The first callback is skipped because registering the listener reports the current state
        // at once, which is not a real call change.
        if(notRunWhenStart) {
            notRunWhenStart = false;
        }else{
            // Every branch uses the static player and button from SurahPlayingFragment. The player
            // is null until the first play or surah change, and then there is nothing to pause.
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    // incoming call ring, pause the player
                    if(SurahPlayingFragment.mediaPlayer != null && SurahPlayingFragment.mediaPlayer.isPlaying()){
                        SurahPlayingFragment.mIVPlay.setImageResource(R.drawable.play_circle_outline);
                        SurahPlayingFragment.mediaPlayer.pause();
                        pausedByCall = true;
                    }else{
                        pausedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // call active, pause the player. An answered call was already paused by its
                    // ring, so the flag that the ring set is kept.
                    if(SurahPlayingFragment.mediaPlayer != null && SurahPlayingFragment.mediaPlayer.isPlaying()){
                        SurahPlayingFragment.mIVPlay.setImageResource(R.drawable.play_circle_outline);
                        SurahPlayingFragment.mediaPlayer.pause();
                        pausedByCall = true;
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    //when this state occurs and the player was paused by a call,
                    //resume the player
                    if(pausedByCall){
                        // The icon shows pause while audio plays.
                        SurahPlayingFragment.mIVPlay.setImageResource(R.drawable.pause_circle_outline);
                        SurahPlayingFragment.mediaPlayer.start();
                        pausedByCall = false;
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
