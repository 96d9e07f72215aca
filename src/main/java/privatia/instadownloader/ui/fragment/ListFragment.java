/*
 * Base screen for a vertical RecyclerView of posts with dividers and a small native ad, acting as
 * the adapter's MediaActionListener. Row actions are forwarded to inherited helpers. Copy, save,
 * delete and details look the post up with adapter.getItem, while share, repost and play receive
 * file paths directly. onCreate builds the layout manager, divider and ad, onCreateView inflates
 * once and caches rootView, onDestroyView detaches the listener, and onDestroy drops the adapter
 * and RecyclerView. onResume makes a one-time scroll to the "position" argument, coordinated
 * through the static positionScrolled flag.
 */
package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import java.io.File;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.adapter.AbstractListDataAdapter;

/**
 * Base for vertical lists of media. Subclasses assign adapter in onCreate after super.onCreate,
 * and it must be non-null before onCreateView runs.
 */
public abstract class ListFragment extends BaseFragment implements AbstractListDataAdapter.MediaActionListener {

    // true once the newest list has scrolled to its "position" argument
    public static boolean positionScrolled = true;
    protected RecyclerView recyclerView;
    protected AbstractListDataAdapter adapter;
    private DividerItemDecoration dividerDecoration;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private int savedPosition = 0;

    @Override
    public void onPlayVideo(String videoPath, boolean cacheStatus) {
        navigateTo(videoPath, cacheStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Log.d("ListFragment", "onCreateView: ");
        getActivity().invalidateOptionsMenu();
        expandAppBar();
        setActionBarVisible(true);
        ((MainActivity) getActivity()).setBottomNavVisible(false);
        // Attached before the early return because onDestroyView clears it while rootView is kept.
        adapter.setMediaActionListener(this);
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        // Divider and layout manager are attached only on first inflation, so the cached
        // RecyclerView never gets them twice.
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsList);
        /** Native ad container */
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ListFragment", "onCreate: ");
        // Created here because onCreateView attaches these to the RecyclerView and needs them
        // first.
        layoutManager = new LinearLayoutManager(getActivity());
        dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        adView.setAdUnitId(getString(R.string.admob_native_small));
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onShare(String filePath, boolean isSaved, boolean isVideo) {
        shareFile(filePath, isSaved, isVideo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        // Home triggers back navigation, and the item is still passed to super, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. Checks for null because
     * onDestroy clears adapter.
     */
    @Override
    public void refresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onExpandCaptionView(int position) {
        Log.d("ListFragment", "onExpandCaptionView: " + position);
        showAdIfDue();
        // This version opens posts from AppMain's downloaded items with isDownloadList true;
        // GalleryListFragment overrides it for its other-items list.
        callback.showFragment(ExploreFragment.newInstance(AppMain.getInstance().getDownloadedItems().get(position), true));
    }

    @Override
    public void onRepost(String filePath, boolean isSaved, boolean isVideo) {
        shareToInstagram(filePath, isSaved, isVideo);
    }

    @Override
    public void onCopy(int position) {
        // Any exception from the lookup or the copy, such as a position outside the adapter's
        // range, is caught and reported with a toast instead of ending the app; save, delete and
        // details follow the same pattern.
        try {
            copyText(adapter.getItem(position).getText());
        } catch (Exception e) {
            showToast("Unable to copy..please restart the app");
            e.printStackTrace();
        }
    }

    @Override
    public void onSave(int position) {
        try {
            saveToGallery(adapter.getItem(position));
        } catch (Exception e) {
            showToast("Unable to save..please restart the app");
            e.printStackTrace();
        }
    }

    @Override
    public void onDelete(int position) {
        try {
            confirmDelete(adapter.getItem(position));
        } catch (Exception e) {
            showToast("Unable to delete..please restart the app");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("ListFragment", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetails(int position) {
        try {
            showDetails(adapter.getItem(position));
        } catch (Exception e) {
            showToast("Unable to get details..please restart the app");
            e.printStackTrace();
        }
    }

    /**
     * A plain dialog of what the row doesn't show: the owner's full name, the post's link, the
     * size of the main media and the saved files.
     */
    private void showDetails(InstaObject instaObject) {
        // For a post whose main media is 1080 x 1350 with one saved file, the message is the full
        // name, the link, "1080 x 1350", a blank line, then that file's absolute path; each album
        // item appends its saved paths after that. The size line is skipped when dimensions are
        // null.
        StringBuilder details = new StringBuilder(instaObject.getFullName()).append('\n')
                .append(instaObject.getInstaDataUrl()).append('\n');
        Media media = instaObject.getMedia();
        if (media.getDimensions() != null) {
            details.append(media.getDimensions().getWidth()).append(" x ").append(media.getDimensions().getHeight()).append('\n');
        }
        for (File file : media.getSavedFiles()) details.append('\n').append(file.getAbsolutePath());
        for (Media albumMedia : instaObject.getMediaList()) {
            for (File file : albumMedia.getSavedFiles()) details.append('\n').append(file.getAbsolutePath());
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.details).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ListFragment", "onDestroyView: ");

        // Cleared because the adapter outlives this view until onDestroy, and onCreateView sets it
        // again when the view returns.
        adapter.setMediaActionListener(null);
    }

    @Override
    public void onResume() {
        Log.d("ListFragment", "onResume: ");
        // Example: GalleryListFragment.newInstance(4) clears the flag, so the first resume scrolls
        // to row 4 and sets it back to true, and later resumes leave the user's scroll alone.
        if (!positionScrolled) {
            savedPosition = getArguments().getInt("position", 0);
            recyclerView.getLayoutManager().scrollToPosition(savedPosition);
            positionScrolled = true;
        }
        // Checked on every resume; the activity decides whether the rating dialog is due.
        if (((MainActivity) getActivity()).shouldShowRating()) {
            ((MainActivity) getActivity()).showRatingDialog();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("ListFragment", "onDestroy: ");
        adapter = null;
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        recyclerView = null;
        super.onDestroy();
    }
}
