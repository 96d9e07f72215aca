/*
 * Listener for an EasyVideoPlayer's lifecycle: preparing, prepared, started, paused, buffering,
 * completion, error and release events each name the player, except onBuffering, which carries
 * only the buffered percentage.
 */
package privatia.instadownloader.videoplayer;

import android.net.Uri;

/**
 * What an EasyVideoPlayer reports about its playback.
 */
public interface VideoPlayerCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);

    void onReleased(EasyVideoPlayer player);
}
