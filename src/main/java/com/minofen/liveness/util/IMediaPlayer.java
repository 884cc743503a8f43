/*
 * Keeps at most one MediaPlayer: doPlay releases the current one before creating the next, and
 * close releases it. setOnCompletionListener chains a second sound onto the one playing by calling
 * doPlay from the completion callback.
 */
package com.minofen.liveness.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;
import com.minofen.liveness.R;

/**
 * Plays the spoken cue of each action, one sound at a time.
 */
public class IMediaPlayer {

    private final Context context;
    private MediaPlayer player;

    public IMediaPlayer(Context context) {
        this.context = context;
    }

    /**
     * Stops the sound that is playing.
     */
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public void doPlay(int rawRes) {
        close();
        // create returns null when the resource cannot be played, leaving player null so the other
        // calls do nothing.
        player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            player.start();
        }
    }

    public int getSoundRes(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return R.raw.liveness_blink;
            case MOUTH:
                return R.raw.liveness_mouth;
            case NOD:
                return R.raw.liveness_nod;
            case SHAKE:
                return R.raw.liveness_shake;
            default:
                // Any other type falls back to the meglive_well_done sound.
                return R.raw.meglive_well_done;
        }
    }

    /**
     * When the sound that is playing ends, the cue of the given action follows.
     */
    public void setOnCompletionListener(final Detector.DetectionType type) {
        // Has an effect only while a player exists, so call it after doPlay.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    doPlay(getSoundRes(type));
                }
            });
        }
    }

    public void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
