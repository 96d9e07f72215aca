/*
 * Wraps one MediaPlayer in a FrameLayout that holds a full-size SurfaceView and a play/pause
 * ImageButton pinned to the bottom centre, and reports each state change to an optional
 * VideoPlayerCallback. setSource releases any earlier player, builds a new one with this view as
 * every listener and prepares it asynchronously; onPrepared then sets the prepared flag and starts
 * playback at once. start, pause, resume, isPlaying and the button all check that flag, so calls
 * made before preparation or after release do nothing. The surface callbacks attach and detach the
 * player's display as the SurfaceView's surface appears and goes away.
 */
package privatia.instadownloader.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A view that plays one video through a MediaPlayer on a SurfaceView, with a play/pause button.
 * Playback starts as soon as the source is prepared.
 */
public class EasyVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Null before the first setSource and after release; each setSource replaces it with a fresh
     * instance.
     */
    private MediaPlayer player;
    private VideoPlayerCallback callback;
    private SurfaceView surfaceView;
    private ImageButton playPauseButton;
    /**
     * True only from onPrepared until the next release, and setSource always releases first, so a
     * new source starts out unprepared.
     */
    private boolean prepared;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseButton = new ImageButton(context);
        // Starts on the pause icon because playback begins by itself as soon as the source is
        // prepared.
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        playPauseButton.setOnClickListener(this);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        // Keeps at most one MediaPlayer alive and clears prepared, so the button cannot drive a
        // player that has been replaced.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            // If setDataSource throws, control jumps to the catch, prepareAsync never runs, and
            // prepared stays false, so start and pause keep ignoring calls.
            player.setDataSource(getContext(), source);
            if (callback != null) callback.onPreparing(this);
            // Returns at once; the result arrives later through onPrepared or onError on this
            // view.
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) callback.onError(this, e);
        }
    }

    public boolean isPlaying() {
        // Checking prepared first also keeps a null player after release from being touched, since
        // release clears the flag before nulling the field.
        return prepared && player.isPlaying();
    }

    public void start() {
        if (!prepared) return;
        player.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        // Pausing only while playing means onPaused fires once per real pause and never on an
        // unprepared player.
        if (!isPlaying()) return;
        player.pause();
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        if (callback != null) callback.onPaused(this);
    }

    /** Starts again after a pause; before the source is prepared it does nothing. */
    public void resume() {
        if (prepared && !player.isPlaying()) start();
    }

    public void release() {
        if (player == null) return;
        prepared = false;
        // prepared is cleared before the player is released, so isPlaying short-circuits instead
        // of querying a released player.
        player.release();
        player = null;
        if (callback != null) callback.onReleased(this);
    }

    @Override
    public void onClick(View view) {
        // Before preparation start returns at once, so taps during loading do nothing.
        if (isPlaying()) pause();
        else start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (callback != null) callback.onPrepared(this);
        // The callback sees a prepared player that has not started yet; onStarted follows right
        // after from start.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // prepared stays true after completion, so the next tap or resume calls start again on the
        // same player.
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        if (callback != null) callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (callback != null) callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, which per the MediaPlayer contract keeps
        // onCompletion from also being called.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (callback != null) callback.onBuffering(percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only a player that already exists when the surface appears gets it as its display here.
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching on destroy stops the player from drawing into a surface that no longer exists.
        if (player != null) player.setDisplay(null);
    }
}
