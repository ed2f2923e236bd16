/*
 * Plays one voice at a time through a single shared MediaPlayer. play() releases any current
 * player, builds a new one for the voice's location and prepares it asynchronously. Playback
 * starts when preparation ends. The player is released when playback completes or when its source
 * cannot be set. resetPlayer() also stops playback from outside.
 */
package com.talnetec.ixvaren.util.audio;

import android.media.MediaPlayer;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;

import java.io.IOException;

/**
 * The one player of voices: playing a voice stops the one before.
 */
public class ZYAudioPlayer {
    private static final String TAG = "ZYAudioPlayer";
    private static ZYAudioPlayer instance;
    private MediaPlayer player;

    public static synchronized ZYAudioPlayer getInstance() {
        if (instance == null) {
            instance = new ZYAudioPlayer();
        }
        return instance;
    }

    public void play(ZYAudio audio) {
        resetPlayer();
        String url = audio.getAudioUrl();
        player = new MediaPlayer();
        try {
            // A local voice is stored as PREFIX_FILE plus its path. The prefix is cut off so
            // MediaPlayer gets a plain file path; a URL passes through unchanged.
            player.setDataSource(url.startsWith(LoadImageUtil.PREFIX_FILE)
                    ? url.substring(LoadImageUtil.PREFIX_FILE.length()) : url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayer();
                }
            });
            // prepareAsync returns at once, so play() does not block on a remote URL. Playback
            // starts in the prepared listener above.
            player.prepareAsync();
        } catch (IOException e) {
            App.Logger.e(TAG, url, e);
            resetPlayer();
        }
    }

    public void resetPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
