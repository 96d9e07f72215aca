/*
 * Plays a video file, whose path arrives as an argument, in an EasyVideoPlayer placed with a small
 * banner. onActivityCreated gives the player its callback and source, and onResume also resumes
 * playback. onDestroyView releases the player and clears rootView, so the next onCreateView builds
 * a fresh player and moves the banner into it. Of the player callbacks, only preparing, completion
 * and retry do anything, each calling showAdIfDue.
 */
package privatia.instadownloader.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import privatia.instadownloader.videoplayer.EasyVideoPlayer;
import privatia.instadownloader.videoplayer.VideoPlayerCallback;

import java.io.File;

/**
 * A fragment to play video
 */

public class VideoPlayerFragment extends BaseFragment implements VideoPlayerCallback {

    private EasyVideoPlayer videoPlayer;
    private String path = "";
    private View rootView;

    public static Fragment newInstance(String path) {
        Bundle data = new Bundle();
        data.putString("path", path);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every call: the app bar is expanded but the action bar hidden while the video
        // plays.
        expandAppBar();
        setActionBarVisible(false);

        // The view is kept until onDestroyView, whose release leaves it unusable.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        videoPlayer = (EasyVideoPlayer) rootView.findViewById(R.id.videoPlayer);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsVideoPlayer);

        // The banner's unit and size come from onCreate.
        adContainer.addView(adView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            path = args.getString("path");

        adView.setAdUnitId(getString(R.string.admob_native_small));
        // Small native unit, full width and 80 high, lower than the 150 used by the other
        // fragments.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detach the callback while paused; it is attached in onActivityCreated and onResume.
        videoPlayer.setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.setCallback(this);
        videoPlayer.resume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoPlayer.setCallback(this);
        videoPlayer.setSource(Uri.fromFile(new File(path)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoPlayer.removeAllViews();
        // Releases the player's media resources along with the view, so a new view is inflated
        // next time, with the banner moved into it.
        videoPlayer.release();
        // Removing the banner from the old container lets the next inflation add it again, since a
        // view can have only one parent.
        adContainer.removeView(adView);
        rootView = null;
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
        showAdIfDue();
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        showAdIfDue();
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        showAdIfDue();
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onReleased(EasyVideoPlayer player) {

    }

    @Override
    public void refresh() {

    }
}
