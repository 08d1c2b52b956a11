/*
 * Wraps a MediaPlayer that open() builds anew each time: the old one is released, then the stored
 * path, listeners, surface and volume are applied to a fresh one. It is prepared asynchronously,
 * so start() has effect only after the prepared listener fires. The released flag guards start,
 * pause and volume calls. The surface callbacks keep the current holder, so a player opened before
 * its surface exists gets its display once the surface is created.
 */
package com.yh.sharecircle.widget.SurfaceVideoView;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Plays one video file on a surface through a MediaPlayer, which it opens again after release. */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer player;
    private String path;
    private SurfaceHolder surface;
    /**
     * True until a player has been opened, and again after release(), including when open() finds
     * no path.
     */
    private boolean released = true;
    /**
     * Kept so that a volume set before or between opens applies to the next player.
     */
    private float volume = 1f;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnInfoListener onInfo;
    private MediaPlayer.OnCompletionListener onCompletion;
    private OnPlayStateListener onPlayState;

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public static float getSystemVolumn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A fraction of the music stream's maximum: 5 of 15 gives about 0.33. A maximum of 0
        // returns 0 rather than dividing by zero.
        return max == 0 ? 0f : am.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / max;
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    private void open() {
        release();
        if (path == null) return;
        player = new MediaPlayer();
        released = false;
        // Listeners are copied onto the player here, so one set after open() reaches a player only
        // at the next open.
        player.setOnPreparedListener(onPrepared);
        player.setOnErrorListener(onError);
        player.setOnInfoListener(onInfo);
        player.setOnCompletionListener(onCompletion);
        try {
            player.setDataSource(path);
            if (surface != null) player.setDisplay(surface);
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure is reported through the error listener with MEDIA_ERROR_UNKNOWN and
            // extra 0.
            if (onError != null) onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void reOpen() {
        open();
    }

    public boolean isRelease() {
        return released;
    }

    public boolean isPlaying() {
        return player != null && !released && player.isPlaying();
    }

    public void start() {
        if (player != null && !released) {
            player.start();
            // The play-state listener hears only when a live player was actually started; pause()
            // below does the same.
            if (onPlayState != null) onPlayState.onStateChanged(true);
        }
    }

    public void pause() {
        if (player != null && !released) {
            player.pause();
            if (onPlayState != null) onPlayState.onStateChanged(false);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        released = true;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null && !released) player.setVolume(volume, volume);
    }

    /** The volume keys change the music stream's volume, and the player's with it. */
    public void dispatchKeyEvent(Context context, KeyEvent event) {
        int code = event.getKeyCode();
        // The key action is not checked, so the caller chooses which events to forward. Each
        // forwarded event moves the stream one step with the system volume UI shown, then the
        // player follows the new fraction.
        if (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, code == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            setVolume(getSystemVolumn(context));
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        onPlayState = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for players opened later, and a live player gets the display now.
        surface = holder;
        if (player != null && !released) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}
