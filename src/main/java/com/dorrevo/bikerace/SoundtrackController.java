package com.dorrevo.bikerace;

import android.content.Context;
import android.media.MediaPlayer;

import com.fastmotorrace.xgame.R;

/**
 * The menus' music: one looping track. play() starts or resumes it while music is enabled in the
 * player's settings; stop() pauses it.
 */
public class SoundtrackController {
    private final Context context;
    private MediaPlayer player = null;

    public SoundtrackController(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void play() {
        preload();
        if (player != null && !player.isPlaying() && GameProgress.getInstance().isMusicEnabled())
            player.start();
    }

    /**
     * Loads the track ahead of time, without starting it.
     */
    public synchronized void preload() {
        if (player != null || !GameProgress.getInstance().isMusicEnabled())
            return;
        player = MediaPlayer.create(context, R.raw.soundtrack);
        if (player != null)
            player.setLooping(true);
    }

    public synchronized void stop() {
        if (player != null && player.isPlaying())
            player.pause();
    }
}
