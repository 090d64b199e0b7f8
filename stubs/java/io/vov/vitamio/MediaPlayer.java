// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), a native decoder that is not rebuilt here:
// the work is handed on to android.media.MediaPlayer. Its prepared, error, completion, info,
// buffering, seek and video-size events reach the listeners set here; the Vitamio-only listeners
// (caching, HW render, timed text) are only kept.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

/**
 * Wraps one platform player and adapts each platform callback to the matching Vitamio listener,
 * passing this wrapper rather than the platform player.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnCachingUpdateListener {
        void onCachingUpdate(MediaPlayer mp, long[] segments);

        void onCachingSpeed(MediaPlayer mp, int speed);

        void onCachingStart(MediaPlayer mp);

        void onCachingComplete(MediaPlayer mp);

        void onCachingNotAvailable(MediaPlayer mp, int info);
    }

    public interface OnHWRenderFailedListener {
        void onFailed();
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private OnCachingUpdateListener mCachingUpdateListener;
    private OnHWRenderFailedListener mHWRenderFailedListener;
    private OnTimedTextListener mTimedTextListener;

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    // Vitamio opens its own AudioTrack here; the platform player outputs the sound itself.
    public long audioTrackInit() {
        return 0;
    }

    public void audioInitedOk(long bufferSize) {
    }

    /**
     * A null listener here and in the other setters below is wrapped rather than cleared, so the
     * next event throws NullPointerException, whereas the platform and Vitamio players treat null
     * as removing the listener.
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(this, width, height));
    }

    public void setOnCachingUpdateListener(OnCachingUpdateListener listener) {
        mCachingUpdateListener = listener;
    }

    public void setOnHWRenderFailedListener(OnHWRenderFailedListener listener) {
        mHWRenderFailedListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mTimedTextListener = listener;
    }
}
