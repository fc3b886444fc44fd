/*
 * Plays a short sound for each car command through one MediaPlayer field. UNLOCK, LOCK and
 * START_CAR use their own raw clips. OPEN_WIN, CLOSE_WIN, FIND_CAR and OPEN_TRUNK share the
 * success clip. play ignores a request while a player is still held and frees it on completion, so
 * a command issued during a sound stays silent. START_CAR and STOP_GIF run timed calls to NORMAL
 * and START_CAR_SUCC on background threads, and those two post their work back to the UI thread.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.app.smartbluetoothkey.R;

public class CarControlGifHandler {

    private Activity activity;

    private ImageView img;

    /**
     * Non-null from a successful start until completion; play uses this field as its busy flag.
     */
    private MediaPlayer mClose = null;

    public CarControlGifHandler(Activity activity, ImageView img) {
        this.activity = activity;
        this.img = img;
    }

    public void NORMAL() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void UNLOCK() {
        play(R.raw.unblanking);
    }

    public void LOCK() {
        play(R.raw.close);
    }

    public void OPEN_WIN() {
        play(R.raw.success);
    }

    public void CLOSE_WIN() {
        play(R.raw.success);
    }

    public void FIND_CAR() {
        play(R.raw.success);
    }

    public void OPEN_TRUNK() {
        play(R.raw.success);
    }

    public void START_CAR_SUCC() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Waits 8000 ms on a new thread, so the caller is not blocked, then calls NORMAL.
     */
    public void STOP_GIF() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(8000);
                    NORMAL();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Timeline on the background thread: NORMAL at once, START_CAR_SUCC about 1 s later, NORMAL
     * again at about 4 s. The start sound begins immediately on the calling thread, in parallel.
     */
    public void START_CAR() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    NORMAL();
                    Thread.sleep(1000);
                    START_CAR_SUCC();
                    Thread.sleep(3000);
                    NORMAL();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        play(R.raw.start);
    }

    private void play(int index) {

        try {
            // A second command during an unfinished clip is dropped, not queued.
            if (mClose != null) {// 已在播放中则不再播放
                return;
            }

            // MediaPlayer.create returns null if the resource cannot be prepared; the start call
            // then throws, the catch runs, and the field stays null.
            mClose = MediaPlayer.create(activity, index);
            mClose.start();

        } catch (Exception e) {
            // Releases a player that was created but failed to start, so the field is cleared and
            // later play calls are not blocked.
            if (mClose != null) {
                if (mClose.isPlaying()) {
                    mClose.stop();
                }
                mClose.release();
                mClose = null;
            }
            e.printStackTrace();
        }

        // After a failed creation there is no player to attach a listener to.
        if (mClose == null) {
            return;
        }

        // On completion the player is stopped, released and cleared, which lets the next play call
        // through.
        mClose.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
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
