/*
 * Plays one raw sound resource at a time through a single MediaPlayer, kept in mClose until it
 * finishes or fails.
 */
package com.app.smartbluetoothkey.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class PlayHelp {

    private Context context;
    private MediaPlayer mClose;

    public PlayHelp(Context context) {
        this.context = context;
    }

    /**
     * Plays the raw resource rawId; calls made while a sound is still held are
     * ignored.
     */
    public void play(int rawId) {
        try {
            if (mClose != null) {
                return;
            }
            // If create yields no player, start throws and the catch leaves mClose null, so the
            // method returns before adding a listener.
            mClose = MediaPlayer.create(context, rawId);
            mClose.start();
        } catch (Exception e) {
            if (mClose != null) {
                if (mClose.isPlaying()) {
                    mClose.stop();
                }
                mClose.release();
                mClose = null;
            }
            e.printStackTrace();
        }
        // 创建或播放失败时没有可监听的播放器
        if (mClose == null) {
            return;
        }

        // Releasing and clearing mClose on completion is what lets the next play call start a new
        // sound; until then each call returns early.
        mClose.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    if (mClose != null) {
                        mClose.stop();
                        mClose.release();
                        mClose = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
