/*
 * Fetches a profile's full-size picture, shows it, and saves it as a JPEG on request. onCreate
 * reads the Profile argument and posts retryTask to run startDownload after five seconds.
 * startDownload checks connectivity and starts a ProfilePicFetcher whose callback, while the
 * static active flag holds, calls loadImage on the UI thread. loadImage has Glide decode the URL
 * into the bitmap field and show it. Each outcome toggles the progress and error views and
 * invalidates the menu, so the save item tracks bitmap. Tapping the error view retries at once;
 * onDestroyView drops the bitmap, detaches the fetcher and cancels pending work.
 */
package privatia.instadownloader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.ProfilePicFetcher;
import privatia.instadownloader.data.model.Profile;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.view.BlurTransformation;
import privatia.instadownloader.ui.view.SquareImageView;
import privatia.instadownloader.util.AppUtils;
import privatia.instadownloader.util.ConnectivityChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Fragment to download profile picture
 */
public class ProfileDownloadFragment extends BaseFragment implements View.OnClickListener, ProfilePicFetcher.ProfilePicCallback {

    private static String TAG = "ProfileDownloadFragment";
    /**
     * Static flag shared by all instances. It is true from onCreate or onCreateView until
     * onDestroyView. Fetch results arriving while false are dropped.
     */
    public static boolean active = false;
    private Profile profile;
    private Handler mainHandler;
    private RequestManager imageLoader;
    /**
     * Recreated on every startDownload and kept so onDestroyView can detach its callback.
     */
    private ProfilePicFetcher downloader;
    private SquareImageView profileImage;
    /**
     * Non-null only after a successful load and reset in onDestroyView; onPrepareOptionsMenu and
     * saveImage depend on it.
     */
    private Bitmap bitmap = null;
    /**
     * Posted with a five-second delay from onCreate, and again at once when a kept view is reused;
     * onDestroyView removes any pending post.
     */
    private Runnable retryTask;
    private View rootView;
    private ProgressBar progressBar;
    private LinearLayout errorView;

    public static Fragment newInstance(Profile profile) {
        Bundle data = new Bundle();
        // Profile goes into the arguments as a Serializable, so it survives fragment recreation;
        // onCreate reads it back under the same "profile" key.
        data.putSerializable("profile", profile);
        ProfileDownloadFragment fragment = new ProfileDownloadFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    private void startDownload() {
        //Check for Internet availability
        if (!ConnectivityChecker.getInstance().isNetworkAvailable()) {
            showToast(getString(R.string.internet_error));
            setProgressVisible(false);
            setErrorVisible(true);

        } else {
            // A new fetcher for each attempt, keyed only by the username.
            downloader = new ProfilePicFetcher(profile.getUsername());
            // The callback is set before start(), so no result arrives unobserved. The active
            // check drops URLs that return after onDestroyView, and runOnUiThread makes loadImage
            // touch views on the UI thread, whichever thread delivers the result.
            downloader.setCallback(new ProfilePicFetcher.ProfilePicCallback() {
                @Override
                public void onProfilePicFetched(final String profilePicUrl) {
                    if (active)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadImage(profilePicUrl);
                            }
                        });
                }
            });
            // Re-runs onPrepareOptionsMenu so the save item reflects the current bitmap; the other
            // invalidateOptionsMenu calls here serve the same purpose.
            getActivity().invalidateOptionsMenu();
            setErrorVisible(false);
            setProgressVisible(true);

            downloader.start();
        }
    }

    /**
     * Only reachable through the save item, which onPrepareOptionsMenu enables only when bitmap is
     * non-null. The file name is the username followed by a 14-digit yyyyMMddHHmmss timestamp
     * and ".jpg".
     */
    private void saveImage() {
        String fileName = profile.getUsername()
                + new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";

        File file = new File(AppUtils.getProfileDirectory(), fileName);

        // Failing to open the file, for example when the directory is missing, lands in the catch
        // and shows the unable_to_save toast.
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            AppUtils.scanMediaFile(getActivity(), file.getAbsolutePath());
            showToast(getString(R.string.save_media_noti_content_text));
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.unable_to_save));
        }
    }

    private void loadImage(String imgUrl) {

        // A null or empty URL counts as a failed fetch, so the error view replaces the spinner.
        if (AppUtils.isNullOrEmpty(imgUrl)) {
            setErrorVisible(true);
            setProgressVisible(false);
            getActivity().invalidateOptionsMenu();

        } else {
            imageLoader.load(imgUrl).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                }
            });

            // SOURCE caches the original downloaded data on disk rather than the decoded result,
            // so a later load of the same URL can reuse it.
            imageLoader.load(imgUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bitmap is stored before the menu is invalidated, so that invalidation
                    // enables saving.
                    bitmap = resource;
                    profileImage.setImageBitmap(resource);
                    setProgressVisible(false);
                    setErrorVisible(false);

                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    setProgressVisible(false);
                    setErrorVisible(true);
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    private void setErrorVisible(boolean visibility) {
        if (visibility) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space;
            // setProgressVisible does the same.
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    private void setProgressVisible(boolean visibility) {
        if (visibility) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The fetcher is never given this fragment as its callback; startDownload registers an
     * anonymous one, so this stays empty.
     */
    @Override
    public void onProfilePicFetched(String profilePicUrl) {
    }

    @Override
    public void refresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The title is set on every call, including when a kept view is returned.
        activity.getSupportActionBar().setTitle(getActivity().getString(R.string.profile_pic_download));

        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        expandAppBar();
        setActionBarVisible(true);

        getActivity().invalidateOptionsMenu();
        ((MainActivity) getActivity()).setBottomNavVisible(false);

        // The view is kept across onDestroyView/onCreateView, so widgets are inflated once. The
        // toolbar setup above still runs every time the view is shown, and a kept view fetches
        // again the picture that onDestroyView dropped.
        active = true;
        if (rootView != null) {
            // A kept view fetches again at once instead of waiting the initial five seconds.
            mainHandler.post(retryTask);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_profile_download, container, false);

        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsProfilePicDownload);

        progressBar = (ProgressBar) rootView.findViewById(R.id.prgDownloadProfilePic);

        // The spinner starts visible because onCreate has already scheduled a fetch.
        setProgressVisible(true);

        errorView = (LinearLayout) rootView.findViewById(R.id.errorView);
        // The error view doubles as a retry button, handled in onClick.
        errorView.setOnClickListener(this);
        setErrorVisible(false);

        profileImage = (SquareImageView) rootView.findViewById(R.id.imgProfilePicDownload);

        // Posting defers this image work until the view is attached.
        profileImage.post(new Runnable() {

            @Override
            public void run() {

                // Before the full picture is loaded, show the saved small picture, blurred as a
                // placeholder. It is skipped if the file is absent.
                if (bitmap == null) {
                    File file = new File(profile.getProfilePicPath());
                    if (file != null && file.exists()) {
                        imageLoader.load(file)
                                .bitmapTransform(new BlurTransformation(AppMain.getInstance().getApplicationContext()))
                                .listener(new RequestListener<File, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Returning false in both callbacks lets Glide continue
                                        // with its default handling of the result or the error.
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        Log.d(TAG, "onException: error " + e.getMessage());
                                        return false;
                                    }
                                }).into(profileImage);
                    }
                } else {
                    setProgressVisible(false);
                    setErrorVisible(false);
                    // When a bitmap is already held, it is shown directly without animation.
                    imageLoader.load(bitmap)
                            .placeholder(R.drawable.ic_default_profile)
                            .dontAnimate()
                            .into(profileImage);

                    getActivity().invalidateOptionsMenu();
                }
            }
        });

        // The inherited banner is added only on first inflation, since a kept view already
        // contains it.
        adContainer.addView(adView);

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        active = true;
        mainHandler = new Handler();
        imageLoader = Glide.with(this);

        Bundle args = getArguments();
        // A missing argument or Profile shows a toast and navigates back.
        if (args != null && args.getSerializable("profile") != null) {
            profile = (Profile) args.getSerializable("profile");
        } else {
            showToast("Something goes wrong");
            getActivity().onBackPressed();
        }

        retryTask = new Runnable() {
            @Override
            public void run() {
                startDownload();
            }
        };

        // The first fetch waits 5 * 1000 = 5000 ms.
        mainHandler.postDelayed(retryTask, 5 * 1000);

        adView.setAdUnitId(getString(R.string.admob_native_medium));
        // Full-width medium native banner, 150 high.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Save is enabled exactly when a bitmap is loaded.
        if (bitmap != null) {
            menu.findItem(R.id.action_save_profile_pic).setEnabled(true);
        } else {
            menu.findItem(R.id.action_save_profile_pic).setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to super, whose return value is passed on.
        switch (item.getItemId()) {
            case android.R.id.home: {
                showAdIfDue();
                getActivity().onBackPressed();
                break;
            }

            case R.id.action_save_profile_pic: {
                showAdIfDue();
                saveImage();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        showAdIfDue();
        // A retry runs startDownload directly, with no handler delay.
        if (v == errorView) {
            getActivity().invalidateOptionsMenu();
            setProgressVisible(true);
            setErrorVisible(false);
            startDownload();
        }
    }

    @Override
    public void onDestroyView()  {
        // After this point, a late fetch result is stopped both by the active check and by its
        // missing callback. Because active is static, this also turns it off for any other live
        // instance. removeCallbacks then cancels a scheduled retry, and Glide.clear cancels any
        // load into profileImage.
        bitmap = null;
        active = false;
        if (downloader != null) {
            downloader.setCallback(null);
        }

        mainHandler.removeCallbacks(retryTask);
        Glide.clear(profileImage);

        super.onDestroyView();
    }
}
