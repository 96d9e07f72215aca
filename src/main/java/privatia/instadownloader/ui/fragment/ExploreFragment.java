/*
 * Shows one saved post full-screen, with its owner's name and picture, its caption, and one of
 * three views: a horizontal album pager, a video preview with a play overlay, or a still image.
 * Bottom buttons and a popup menu act on that post. newInstance packs the post and the
 * isDownloadList flag into arguments, and onCreate unpacks them. onCreateView inflates the layout
 * once, caches it in rootView and fills it through bindMedia. Click listeners are attached in
 * onActivityCreated and removed in onDestroyView, while the cached views and album adapter live
 * until onDestroy. For albums each action uses the item on the pager's current page, and otherwise
 * the post's single media.
 */
package privatia.instadownloader.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.adapter.AlbumPagerAdapter;
import privatia.instadownloader.ui.view.BottomButton;
import privatia.instadownloader.ui.view.ExpandableTextView;
import privatia.instadownloader.ui.view.FontTextView;
import privatia.instadownloader.ui.view.PopupMenuHelper;
import privatia.instadownloader.util.AppUtils;

import java.io.File;

public class ExploreFragment extends BaseFragment implements View.OnClickListener {
    private AppCompatImageView profilePicView;
    private FontTextView profileNameView;
    private ExpandableTextView captionView;
    private FontTextView captionExploredView;
    private View rootView;
    private InstaObject media;
    private AppCompatImageView mediaImageView;
    private AppCompatImageView videoPlayView;
    private AppCompatImageView optionButton;
    private BottomButton copyButton;
    private BottomButton saveButton;
    private BottomButton shareButton;
    /**
     * Keeps this true default only when the fragment has no arguments at all; with arguments,
     * onCreate replaces it and reads false if the key is missing.
     */
    private boolean isDownloadList = true;
    private BottomButton repostButton;
    /**
     * Shown only for album posts, and its current position decides which album item share, repost
     * and play act on.
     */
    private RecyclerViewPager albumPager;
    private AlbumPagerAdapter albumAdapter;

    /**
     * Stores the arguments under "data" and "isDownloadList"; onCreate reads them back by these
     * exact keys.
     */
    public static Fragment newInstance(InstaObject media, boolean isDownloadList) {
        Log.d("ExploreFragment", "newInstance: ");
        Bundle args = new Bundle();
        args.putSerializable("data", media);
        args.putBoolean("isDownloadList", isDownloadList);
        ExploreFragment fragment = new ExploreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ExploreFragment", "onCreateView: ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.explore));
        expandAppBar();
        setActionBarVisible(true);
        ((MainActivity) getActivity()).setBottomNavVisible(false);
        // Reusing rootView skips inflation and bindMedia, so the views keep what was bound the
        // first time and media is not rebound afterwards.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        profileNameView = (FontTextView) rootView.findViewById(R.id.txtProfileName);
        captionView = (ExpandableTextView) rootView.findViewById(R.id.txtCaption);
        captionView.setVisibility(View.GONE);
        captionExploredView = (FontTextView) rootView.findViewById(R.id.txtCaptionExplored);
        captionExploredView.setVisibility(View.VISIBLE);
        profilePicView = (AppCompatImageView) rootView.findViewById(R.id.imgProfilePic);
        mediaImageView = (AppCompatImageView) rootView.findViewById(R.id.imgDownloadedMediaListItem);
        optionButton = (AppCompatImageView) rootView.findViewById(R.id.imgOptionDownloadedMedia);
        copyButton = (BottomButton) rootView.findViewById(R.id.bottomButtonCopy);
        saveButton = (BottomButton) rootView.findViewById(R.id.bottomButtonSave);
        shareButton = (BottomButton) rootView.findViewById(R.id.bottomButtonShare);
        repostButton = (BottomButton) rootView.findViewById(R.id.bottomButtonRepost);
        // Posts opened from the download list get a save button, and posts opened from the other
        // list get a share button in its place.
        if (isDownloadList) {
            saveButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }
        videoPlayView = (AppCompatImageView) rootView.findViewById(R.id.imgVideoPlay);
        albumPager = (RecyclerViewPager) rootView.findViewById(R.id.recyclerViewPagerAlbum);
        // Horizontal orientation makes the pager move sideways through the album items, one page
        // per item.
        albumPager.setLayoutManager(new LinearLayoutManager(AppMain.getInstance().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        albumAdapter = new AlbumPagerAdapter(Glide.with(this));
        albumPager.setAdapter(albumAdapter);
        // Runs only on first inflation, after every view it touches has been looked up and the
        // album adapter is attached to the pager.
        bindMedia();
        /** Native Ad container */
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsExplore);
        // The ad view is added only here, once per inflated layout, because later calls return the
        // cached rootView earlier.
        adContainer.addView(adView);
        return rootView;
    }

    /**
     * Albums hand their item list to the pager adapter and hide the single image view. Videos show
     * the image with the play overlay and load a preview from the display path, falling back to
     * the video file when that path is null or empty. Photos load the display path only when it is
     * set; otherwise the image view gets no image. Where the overlay is hidden it is INVISIBLE
     * rather than GONE, so it keeps its place in the layout.
     */
    private void bindMedia() {
        profileNameView.setText(AppUtils.isNullOrEmpty(media.getUsername()) ? "Insta User" : media.getUsername());
        if (!AppUtils.isNullOrEmpty(media.getText())) {
            captionExploredView.setVisibility(View.VISIBLE);
            captionExploredView.setText(media.getText());
        } else {
            captionExploredView.setVisibility(View.GONE);
        }
        // The default profile drawable stays in place until the stored profile picture file has
        // loaded.
        Glide.with(getActivity()).load(new File(media.getProfilePicDataPath()))
                .placeholder(R.drawable.ic_default_profile)
                .into(profilePicView);
        if (media.isAlbum()) {
            albumPager.setVisibility(View.VISIBLE);
            mediaImageView.setVisibility(View.GONE);
            videoPlayView.setVisibility(View.INVISIBLE);
            albumAdapter.setItems(media.getMediaList());
        } else if (media.getMedia().isVideo()) {
            albumPager.setVisibility(View.GONE);
            mediaImageView.setVisibility(View.VISIBLE);
            videoPlayView.setVisibility(View.VISIBLE);
            videoPlayView.invalidate();
            if (!AppUtils.isNullOrEmpty(media.getMedia().getDisplayMediaSavedPath())) {
                loadImage(mediaImageView, media.getMedia().getDisplayMediaSavedPath(),
                        media.getMedia().getDimensions().getWidth(), media.getMedia().getDimensions().getHeight());
            } else {
                loadImage(mediaImageView, media.getMedia().getVideoSavedPath(),
                        media.getMedia().getDimensions().getWidth(), media.getMedia().getDimensions().getHeight());
            }
        } else {
            albumPager.setVisibility(View.GONE);
            mediaImageView.setVisibility(View.VISIBLE);
            videoPlayView.setVisibility(View.INVISIBLE);
            if (!AppUtils.isNullOrEmpty(media.getMedia().getDisplayMediaSavedPath()))
                loadImage(mediaImageView, media.getMedia().getDisplayMediaSavedPath(),
                        media.getMedia().getDimensions().getWidth(), media.getMedia().getDimensions().getHeight());
        }
    }

    /**
     * Loads a local file as a bitmap into imageView, with the small media placeholder first and a
     * preview at a tenth of the size while the full bitmap decodes. Both branches build the same
     * request, and the second only adds override with the stored dimensions. When either dimension
     * is 0, for example a post stored as 0 x 0, override is left out and Glide sizes the decode
     * from the view.
     */
    private void loadImage(final ImageView imageView, String path, int width, int height) {
        if (width == 0 || height == 0) {
            Glide.with(getActivity()).load(Uri.fromFile(new File(path
                    ))).asBitmap().thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.media_placeholder_small)
                    .listener(new RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Uri uri, Target<Bitmap> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clears the placeholder and switches to bounds-adjusting FIT_XY
                            // scaling once the real bitmap arrives; returning false lets Glide
                            // then put the bitmap into the target itself.
                            imageView.setImageResource(0);
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling.
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            Glide.with(getActivity()).load(Uri.fromFile(new File(path
                    ))).asBitmap().thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.media_placeholder_small)
                    .listener(new RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Uri uri, Target<Bitmap> target,
                                         boolean isFromMemoryCache, boolean isFirstResource) {
                            imageView.setImageResource(0);
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    }).override(height, width)
                    .into(imageView);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ExploreFragment", "onCreate: ");
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            media = (InstaObject) args.getSerializable("data");
            // If the key is absent the flag becomes false, not the field's true default.
            isDownloadList = args.getBoolean("isDownloadList", false);
        }
        // The ad view is set up here, before onCreateView adds it to its container; 80 is the ad
        // height in dp across the full width.
        adView.setAdUnitId(getString(R.string.admob_native_small));
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu selection first gives showAdIfDue a chance, and every item is reported as
        // handled by returning true; only the home item goes further, going back.
        showAdIfDue();
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Attaches click listeners to the cached views. onDestroyView removes the same six, so each
     * pair stays balanced across view re-creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ExploreFragment", "onActivityCreated: ");
        optionButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        videoPlayView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ExploreFragment", "onDestroyView: ");
        optionButton.setOnClickListener(null);
        copyButton.setOnClickListener(null);
        repostButton.setOnClickListener(null);
        videoPlayView.setOnClickListener(null);
        shareButton.setOnClickListener(null);
        saveButton.setOnClickListener(null);
        // albumAdapter stays with the cached rootView and albumPager, which show it again; it is
        // dropped in onDestroy.
        albumPager.removeAllViews();
    }

    @Override
    public void onDestroy() {
        albumAdapter = null;
        super.onDestroy();
    }

    /**
     * Buttons are told apart by identity against the fields bound in onCreateView.
     */
    @Override
    public void onClick(View view) {
        // Runs before any action, for every click, including one that matches no branch.
        showAdIfDue();
        if (view == optionButton) {
            showPopupMenu(view);
        } else if (view == copyButton) {
            copyText(media.getText());
        } else if (view == shareButton) {
            shareCurrentMedia();
        } else if (view == saveButton) {
            saveToGallery(media);
        } else if (view == repostButton) {
            repostCurrentMedia();
        } else if (view == videoPlayView) {
            // For albums the video to play is the album item at the pager's current position, so
            // position 2 of a three-item album plays adapter item 2. The second argument is the
            // inverse of the post's saved flag.
            if (media.isAlbum()) {
                Media albumItem = albumAdapter.getItem(albumPager.getCurrentPosition());
                Log.d("ExploreFragment", "onClick: ");
                navigateTo(albumItem.getVideoSavedPath(), !media.isSaved());
            } else {
                navigateTo(media.getMedia().getVideoSavedPath(), !media.isSaved());
            }
        }
    }

    /**
     * Picks the current item and passes shareToInstagram three things: its video file for videos
     * or its display file for images, the negated saved flag, and whether it is a video. For
     * albums the item comes from the pager, so a repost while on the first page uses item 0.
     */
    private void repostCurrentMedia() {
        if (media.isAlbum()) {
            Log.d("ExploreFragment", "share: viewpager position = " + albumPager.getCurrentPosition());
            Media albumItem = albumAdapter.getItem(albumPager.getCurrentPosition());
            shareToInstagram(albumItem.isVideo() ?
                            albumItem.getVideoSavedPath() :
                            albumItem.getDisplayMediaSavedPath(),
                    !media.isSaved(), albumItem.isVideo());
        } else {
            shareToInstagram(media.getMedia().isVideo() ?
                            media.getMedia().getVideoSavedPath() :
                            media.getMedia().getDisplayMediaSavedPath(),
                    !media.isSaved(), media.getMedia().isVideo());
        }
    }

    /**
     * Uses the same item selection as repostCurrentMedia but hands the path to shareFile; both the
     * share button and the popup share entry end here.
     */
    private void shareCurrentMedia() {
        if (media.isAlbum()) {
            Log.d("ExploreFragment", "share: viewpager position = " + albumPager.getCurrentPosition());
            Media albumItem = albumAdapter.getItem(albumPager.getCurrentPosition());
            shareFile(albumItem.isVideo() ?
                            albumItem.getVideoSavedPath() :
                            albumItem.getDisplayMediaSavedPath(),
                    !media.isSaved(), albumItem.isVideo());
        } else {
            shareFile(media.getMedia().isVideo() ?
                            media.getMedia().getVideoSavedPath() :
                            media.getMedia().getDisplayMediaSavedPath(),
                    !media.isSaved(), media.getMedia().isVideo());
        }
    }

    /**
     * Builds the options popup anchored to the clicked view, themed with the PopupMenu style
     * through a ContextThemeWrapper and aligned to the right.
     */
    private void showPopupMenu(View view) {
        showAdIfDue();
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        PopupMenuHelper menuBuilder =
                new PopupMenuHelper(ctw, view, Gravity.RIGHT);
        menuBuilder.inflate(R.menu.options_popup);
        // The save-to-sdcard entry ends up hidden in every case; only the share entry depends on
        // isDownloadList and is visible for download-list posts.
        menuBuilder.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
        if (isDownloadList) {
            menuBuilder.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
            menuBuilder.getMenu().findItem(R.id.action_popup_share).setVisible(true);
        } else {
            menuBuilder.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
            menuBuilder.getMenu().findItem(R.id.action_popup_share).setVisible(false);
        }
        menuBuilder.show();
        // Setting the listener after show still catches each selection, since an entry can only be
        // chosen once the popup is on screen.
        menuBuilder.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem itemClick) {
                // Every id, including ones not listed, returns true, so the popup treats each
                // click as handled.
                switch (itemClick.getItemId()) {
                    case R.id.action_popup_saveto_sdcard:
                        saveToGallery(media);
                        break;
                    case R.id.action_popup_share:
                        shareCurrentMedia();
                        break;
                    case R.id.action_popup_delete:
                        confirmDelete(media);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        Log.d("ExploreFragment", "onResume: ");
        super.onResume();
    }


}
