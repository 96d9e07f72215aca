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
import android.support.v4.b.m;
import android.support.v4.content.FileProvidhs;
import android.support.v7.app.b;
import android.support.v7.app.c;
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
import com.google.android.gms.ads.i;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Abstract base for the app's fragments. It holds the "Options" preferences, one ad view per
 * instance and an optional Callback. Subclasses supply getFragment() and refresh().
 */
public abstract class BaseFragment extends m {
    
    private String tag = "BaseFragment";
    protected SharedPreferences preferences;
    protected i adView;
    protected FrameLayout adContainer;
    protected Callback callback;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

    public abstract m getFragment();

    @Override
    public void a(Context context) {
        super.a(context);
        // callback stays null when the host doesn't implement Callback. navigateTo needs it set or
        // it throws.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        preferences = k().getSharedPreferences("Options", Context.MODE_PRIVATE);
        adView = new i(AppMain.getInstance().getApplicationContext());
    }

    /**
     * Moves every saved file of the object (its own media plus, for albums, each album item) into
     * the download directory. It then deletes the originals and marks the object undownloaded.
     */
    protected void saveToGallery(final InstaObject instaObject) {
        setNavigationLocked();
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

                // An object with no saved files counts as a failure and ends with the
                // unable_to_save toast.
                if (files.size() <= 0) {
                    return false;
                }

                long size = AppUtils.getTotalFileSize(files);
                if (size == 0) {
                    return false;
                }

                // Space is checked before anything is copied. The toast is posted to the UI thread
                // because doInBackground runs off it. onPostExecute then also shows
                // unable_to_save.
                if (size > AppUtils.getAvailableStorage()) {
                    k().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(a(R.string.insufficient_storage));
                        }
                    });
                    return false;
                }

                // Now move files
                for (File file : files) {
                    // The destination keeps the source file's name inside the download directory.
                    File destFile = new File(AppUtils.getDownloadDirectory(), file.getName());
                    try {
                        org.apache.a.a.a.a(file, destFile);
                        AppUtils.scanMediaFile(k(), destFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure stops before the delete loop, so all originals stay. Files
                        // already written to the download directory also stay.
                        return false;
                    }
                }

                // Now delete the original files
                for (File file : files) {
                    // The delete result is ignored; an original that can't be deleted stays where
                    // it was.
                    file.delete();
                }

                // Reached only after every file was written and scanned.
                AppMain.getInstance().markUndownloaded(instaObject);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // progressDialog is set in onPreExecute, which AsyncTask runs before
                // doInBackground, so it is non-null here.
                progressDialog.dismiss();

                if (result) {
                    // Now refresh fragment
                    refresh();

                    // On ExploreFragment, a successful save also goes back after the refresh.
                    if (getFragment() instanceof ExploreFragment) {
                        k().onBackPressed();
                    }
                } else {
                    showToast(k().getString(R.string.unable_to_save));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(k());
                progressDialog.setMessage(k().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Anything the cast or the chained calls throw is ignored, so on a host of another type this
     * does nothing.
     */
    public void setHomeAsUpEnabled(boolean b) {
        try {
            if (b) {
                ((c)k()).f().b();

            } else {
                ((c) k()).f().c();
            }
        } catch (Exception ignored){}
    }

    /**
     * Only calls hideAppBarScroll; the host must be a MainActivity or the cast throws.
     */
    public void openDrawer() {
        ((MainActivity) k()).hideAppBarScroll();
    }

    /**
     * Only calls showAdIfDue(false) on the host, which must be a MainActivity. Every user action
     * in this class starts with it.
     */
    protected void setNavigationLocked() {
        ((MainActivity) k()).showAdIfDue(false);
    }

    public abstract void refresh();

    /**
     * Asks before deleting. Cancel has no listener, so it only closes the dialog.
     */
    protected void confirmDelete(final InstaObject instaObject) {
        setNavigationLocked();
        b.a builder = new b.a(k());
        builder.a(k().getString(R.string.delete));
        builder.b(k().getString(R.string.are_you_sure));
        builder.a(k().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Boolean>() {
                    ProgressDialog progressDialog;

                    // The path is rescanned only after a successful delete; a missing file is
                    // skipped.
                    private boolean deleteFile(String path) {
                        File file = new File(path);
                        if (file != null && file.exists()) {
                            boolean result = file.delete();
                            if (result) {
                                AppUtils.scanMediaFile(k(), path);
                            }
                        }
                        return false;
                    }

                    @Override
                    protected Boolean doInBackground(Void... args) {
                        // getMedia() must be non-null here, and so must each album entry, unlike
                        // in saveToGallery, which checks.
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

                        // The item is removed however the file deletes went.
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
                            k().onBackPressed();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(k());
                        progressDialog.setMessage(k().getString(R.string.please_wait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }.execute();
            }
        });
        builder.b(k().getString(R.string.cancel), null);
        builder.b().show();
    }

    protected void navigateTo(String mPath, boolean onSdcard) {
        callback.showFragment(VideoPlayerFragment.newInstance(mPath));
    }

    protected void onSelected(InstaObject instaObject) {
    }

    /**
     * Null or empty text leaves the clipboard untouched. Below Honeycomb the older text
     * ClipboardManager is used; otherwise a plain-text ClipData labelled "caption".
     */
    protected void copyText(String text) {
        setNavigationLocked();
        if (!AppUtils.isNullOrEmpty(text)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) k().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) k().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("caption", text));
            }
            showToast(a(R.string.text_copied));
        } else {
            showToast(a(R.string.text_not_available));
        }
    }

    /**
     * Instagram must have a launch intent before anything else is checked. Any exception,
     * including from building the URI, shows instagram_not_installed.
     */
    protected void shareToInstagram(String mPath, boolean onSdcard, boolean isVideo) {
        setNavigationLocked();

        final String instagramPackageName = "com.instagram.android";

        try {
            PackageManager pm = k().getPackageManager();
            if (pm.getLaunchIntentForPackage(instagramPackageName) != null) {
                if (AppUtils.isNullOrEmpty(mPath)) {
                    showToast(a(R.string.unable_to_share));
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(instagramPackageName);
                intent.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #GADInfo #instaDownloaderGAD ");
                if (!onSdcard) {
                    File file = new File(mPath);

                    Log.d(tag, "share: file path "+file.getAbsolutePath());
                    Uri shareImageFileUri = FileProvidhs.a(k(), "privatia.instadownloader", file);
                    Log.d(tag, "share: uri "+shareImageFileUri);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImageFileUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(shareImageFileUri, isVideo ? "video" : "image");
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                    intent.setType(isVideo ? "video" : "image");
                }
                a(intent);
            } else {
                showToast(a(R.string.instagram_not_installed));
            }
        } catch (Exception e) {
            showToast(a(R.string.instagram_not_installed));
        }
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // An ad is requested only when a subclass set an ad unit id before this runs.
        if (!AppUtils.isNullOrEmpty(adView.getAdUnitId())) {
            AdRequest adRequest = new AdRequest.a().b("11C5E51E80E2C1B62CDAEA9EE019ACED").a();
            adView.a(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void a() {
                    super.a();
                    // adContainer is shown only from this listener, so a subclass that sets an ad
                    // unit id must also assign adContainer.
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void showToast(String text) {
        Toast toast = Toast.makeText(k(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Any exception, including from building the URI, ends in the unable_to_share toast.
     */
    protected void shareFile(String mPath, boolean onSdcard, boolean isVideo) {
        setNavigationLocked();

        try {
            Log.d("BaseFragment", "share: mPath " + mPath + " isOnSdcard " + onSdcard + " isVideo " + isVideo);
            if (AppUtils.isNullOrEmpty(mPath)) {
                showToast(a(R.string.unable_to_share));
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #GADInfo #instaDownloaderGAD ");
            if (!onSdcard) {
                // dirPath is only logged; the shared file is always mPath.
                String dirPath = k().getFilesDir() + File.separator + a(R.string.internal_data_dir);
                Log.d(tag,"share: dirPath "+dirPath);
                File file = new File(mPath);
                Log.d(tag,"share: file path "+file.getAbsolutePath());

                Uri shareImageFileUri = FileProvidhs.a(k(), "privatia.instadownloader", file);
                Log.d(tag, "share: uri " + shareImageFileUri);
                intent.putExtra(Intent.EXTRA_STREAM, shareImageFileUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(shareImageFileUri, isVideo ? "video/*" : "image/*");
                a(Intent.createChooser(intent,"Share with"));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                intent.setType(isVideo ? "video/*" : "image/*");
                a(Intent.createChooser(intent,"Share via"));
            }
        } catch (Exception e) {
            showToast(a(R.string.unable_to_share));
        }
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public void f() {
        super.f();
        // The listener is dropped here so it no longer touches adContainer.
        adView.setAdListener(null);
    }

    @Override
    public void s() {
        super.s();
        // Subclass data is reloaded every time s() runs.
        refresh();
    }

    @Override
    public void u() {
        preferences = null;
        adView.removeView(adContainer);
        adView.c();
        super.u();
    }

    /**
     * The host implements this to receive fragments to show.
     */
    public interface Callback {

        void showFragment(m fragment);
    }
}
