/*
 * Shared base for the app's screens. onCreate opens the private "Options" preferences and builds a
 * native ad view, onActivityCreated loads an ad when a subclass has set a unit id, and onDestroy
 * tears the ad down. Subclasses supply getFragment and refresh; refresh runs on every resume and
 * after a save or delete finishes. The helpers for saving, deleting, copying and sharing media
 * first ask MainActivity to show an ad if one is due, then do their work. Saving and deleting run
 * on AsyncTasks behind a progress dialog that can't be cancelled. Other screens are opened through
 * the host activity when it implements Callback.
 */
package privatia.instadownloader.ui.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.insta.downloader.pro.R;

import org.apache.commons.io.FileUtils;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    
    /**
     * Log tag for the share methods; shareFile also logs once under a literal with the same text.
     */
    private String tag = "BaseFragment";
    protected SharedPreferences preferences;
    /**
     * Created in onCreate for every subclass, but it only loads an ad if the subclass sets an ad
     * unit id before onActivityCreated.
     */
    protected NativeExpressAdView adView;
    /**
     * Set by subclasses that have an ad slot. The onAdLoaded listener makes it visible, so a
     * subclass that sets an ad unit id must also set this.
     */
    protected FrameLayout adContainer;
    /**
     * Set only when the host context implements Callback; navigateTo and subclasses call it
     * expecting it to be set.
     */
    protected Callback callback;

    /**
     * Returns Fragment's default, which is null; subclasses inflate their own layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Subclasses return themselves; the save and delete tasks use it to tell whether the screen is
     * an ExploreFragment.
     */
    public abstract Fragment getFragment();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Built from the application context that AppMain holds, not from the activity.
        adView = new NativeExpressAdView(AppMain.getInstance().getApplicationContext());
    }

    /**
     * Copies every saved file of the object into the download directory and has the media scanner
     * index each copy. The files are those of its main media plus, for an album, those of each
     * album item. It then deletes the originals and calls markUndownloaded on AppMain. On success
     * the task refreshes the screen and backs out of an ExploreFragment; on failure it shows the
     * unable-to-save toast.
     */
    protected void saveToGallery(final InstaObject instaObject) {
        showAdIfDue();
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected Boolean doInBackground(Void... args) {
                // Check if space is available or not
                ArrayList<File> files = new ArrayList<>();
                Media media = instaObject.getMedia();
                if (media != null) {
                    files.addAll(media.getSavedFiles());
                }

                if (instaObject.isAlbum()) {
                    for (Media albumMedia : instaObject.getMediaList()) {
                        if (albumMedia != null) {
                            files.addAll(albumMedia.getSavedFiles());
                        }
                    }
                }

                // No files, or files totalling zero bytes, count as failure and end in the
                // unable-to-save toast.
                if (files.size() <= 0) {
                    return false;
                }

                long size = AppUtils.getTotalFileSize(files);
                if (size == 0) {
                    return false;
                }

                // On a shortfall the insufficient-storage toast is posted to the UI thread,
                // because this runs on the worker thread. onPostExecute then shows unable-to-save
                // as well.
                if (size > AppUtils.getAvailableStorage()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.insufficient_storage));
                        }
                    });
                    return false;
                }

                // Now move files
                for (File file : files) {
                    // Each copy keeps its source file name, so copyFile overwrites an existing
                    // file of that name in the download directory.
                    File destFile = new File(AppUtils.getDownloadDirectory(), file.getName());
                    try {
                        FileUtils.copyFile(file, destFile);
                        AppUtils.scanMediaFile(getActivity(), destFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy stops before any deletion, so the originals stay; copies
                        // already made remain in the download directory.
                        return false;
                    }
                }

                // Now delete the original files
                for (File file : files) {
                    // Reached only after every copy has succeeded.
                    file.delete();
                }

                // Runs only once all copies and deletions are done, so AppMain is updated only on
                // the success path.
                AppMain.getInstance().markUndownloaded(instaObject);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                if (result) {
                    // Now refresh fragment
                    refresh();

                    if (getFragment() instanceof ExploreFragment) {
                        getActivity().onBackPressed();
                    }
                } else {
                    showToast(getActivity().getString(R.string.unable_to_save));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getActivity().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Any exception, such as a host without a support action bar, is swallowed, and the call then
     * does nothing.
     */
    public void setActionBarVisible(boolean visible) {
        try {
            if (visible) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();

            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        } catch (Exception ignored){}
    }

    /**
     * Only calls expandAppBar; the host must be a MainActivity or the cast throws.
     */
    public void expandAppBar() {
        ((MainActivity) getActivity()).expandAppBar();
    }

    /**
     * Always passes false, and needs a MainActivity host for the cast.
     */
    protected void showAdIfDue() {
        ((MainActivity) getActivity()).showAdIfDue(false);
    }

    /**
     * Called from onResume, after a successful save and after every delete.
     */
    public abstract void refresh();

    /**
     * Shows a Delete/Cancel dialog; Cancel only closes it. Delete starts a task that removes the
     * display file of the main media and of each album item, and also the video file for videos.
     * It then removes the object from AppMain, refreshes the screen and backs out of an
     * ExploreFragment.
     */
    protected void confirmDelete(final InstaObject instaObject) {
        showAdIfDue();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.delete));
        builder.setMessage(getActivity().getString(R.string.are_you_sure));
        builder.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Boolean>() {
                    ProgressDialog progressDialog;

                    // Missing files are skipped, and the media scanner is told about a path only
                    // after its file was deleted.
                    private boolean deleteFile(String path) {
                        File file = new File(path);
                        if (file != null && file.exists()) {
                            boolean result = file.delete();
                            if (result) {
                                AppUtils.scanMediaFile(getActivity(), path);
                            }
                        }
                        return false;
                    }

                    @Override
                    protected Boolean doInBackground(Void... args) {
                        Media media = instaObject.getMedia();
                        deleteFile(media.getDisplayMediaSavedPath());

                        if (media.isVideo()) {
                            deleteFile(media.getVideoSavedPath());
                        }

                        if (instaObject.isAlbum()) {
                            for (Media albumMedia : instaObject.getMediaList()) {
                                deleteFile(albumMedia.getDisplayMediaSavedPath());
                                if (albumMedia.isVideo()) {
                                    deleteFile(albumMedia.getVideoSavedPath());
                                }
                            }
                        }

                        // Runs whatever happened to the individual files, so the item leaves
                        // AppMain in every case that reaches here.
                        AppMain.getInstance().removeItem(instaObject);
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        progressDialog.dismiss();

                        // Now refresh fragment
                        refresh();

                        if (getFragment() instanceof ExploreFragment) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getActivity().getString(R.string.please_wait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Opens a VideoPlayerFragment for mPath through the host Callback.
     */
    protected void navigateTo(String mPath, boolean onSdcard) {
        callback.showFragment(VideoPlayerFragment.newInstance(mPath));
    }

    protected void onSelected(InstaObject instaObject) {
    }

    /**
     * A null or empty text shows the not-available toast and leaves the clipboard untouched.
     */
    protected void copyText(String text) {
        showAdIfDue();
        if (!AppUtils.isNullOrEmpty(text)) {
            // Before Honeycomb only the older android.text.ClipboardManager exists and takes plain
            // text. From Honeycomb on, a ClipData labelled "caption" becomes the primary clip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("caption", text));
            }
            showToast(getString(R.string.text_copied));
        } else {
            showToast(getString(R.string.text_not_available));
        }
    }

    protected void shareToInstagram(String mPath, boolean onSdcard, boolean isVideo) {
        showAdIfDue();

        final String instagramPackageName = "com.instagram.android";

        try {
            PackageManager pm = getActivity().getPackageManager();
            if (pm.getLaunchIntentForPackage(instagramPackageName) != null) {
                if (AppUtils.isNullOrEmpty(mPath)) {
                    showToast(getString(R.string.unable_to_share));
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(instagramPackageName);
                intent.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #GADInfo #instaDownloaderGAD ");
                if (!onSdcard) {
                    File file = new File(mPath);

                    Log.d(tag, "share: file path "+file.getAbsolutePath());
                    // The authority must match a FileProvider declared for the app. getUriForFile
                    // throws for a file outside its configured paths, and that ends in the
                    // not-installed toast.
                    Uri shareImageFileUri = FileProvider.getUriForFile(getActivity(), "privatia.instadownloader", file);
                    Log.d(tag, "share: uri "+shareImageFileUri);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImageFileUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(shareImageFileUri, isVideo ? "video" : "image");
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                    intent.setType(isVideo ? "video" : "image");
                }
                startActivity(intent);
            } else {
                showToast(getString(R.string.instagram_not_installed));
            }
        } catch (Exception e) {
            showToast(getString(R.string.instagram_not_installed));
        }
    }


    /**
     * Loads an ad only when a subclass set an ad unit id in onCreate; the container is made
     * visible only once onAdLoaded fires.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppUtils.isNullOrEmpty(adView.getAdUnitId())) {
            // The request registers one test device.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("116920FE45830A74699617F97C63E3C5").build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Long toast centred on the screen, built from the host activity.
     */
    protected void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void shareFile(String mPath, boolean onSdcard, boolean isVideo) {
        showAdIfDue();

        try {
            Log.d("BaseFragment", "share: mPath " + mPath + " isOnSdcard " + onSdcard + " isVideo " + isVideo);
            if (AppUtils.isNullOrEmpty(mPath)) {
                showToast(getString(R.string.unable_to_share));
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #GADInfo #instaDownloaderGAD ");
            if (!onSdcard) {
                String dirPath = getActivity().getFilesDir() + File.separator + getString(R.string.internal_data_dir);
                Log.d(tag,"share: dirPath "+dirPath);
                File file = new File(mPath);
                Log.d(tag,"share: file path "+file.getAbsolutePath());

                Uri shareImageFileUri = FileProvider.getUriForFile(getActivity(), "privatia.instadownloader", file);
                Log.d(tag, "share: uri " + shareImageFileUri);
                intent.putExtra(Intent.EXTRA_STREAM, shareImageFileUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(shareImageFileUri, isVideo ? "video/*" : "image/*");
                startActivity(Intent.createChooser(intent,"Share with"));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                intent.setType(isVideo ? "video/*" : "image/*");
                startActivity(Intent.createChooser(intent,"Share via"));
            }
        } catch (Exception e) {
            showToast(getString(R.string.unable_to_share));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener along with the view, so a late onAdLoaded no longer reaches
        // adContainer.
        adView.setAdListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclass data is reloaded every time onResume runs.
        refresh();
    }

    @Override
    public void onDestroy() {
        preferences = null;
        // Screens without an ad slot never set adContainer, hence the null check before removal.
        if (adContainer != null) adContainer.removeView(adView);
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Implemented by the host activity to display a fragment; onAttach picks it up.
     */
    public interface Callback {

        void showFragment(Fragment fragment);
    }
}
