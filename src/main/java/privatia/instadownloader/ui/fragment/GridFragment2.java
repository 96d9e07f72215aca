/*
 * Shows a scrollable list of profiles, one per row with vertical dividers, backed by a
 * ProfileAdapter that onCreate builds once together with the layout manager and divider. The
 * fragment is retained and caches its inflated view. Later onCreateView calls redo only the
 * toolbar and bottom-bar setup and return the same view, with its RecyclerView and banner. Tapping
 * a row opens ProfileDownloadFragment for that profile, while copy and select events both copy the
 * given URL.
 */
package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.model.Profile;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.adapter.ProfileAdapter;
import privatia.instadownloader.util.AppUtils;

/**
 * A Fragment to show the list of profiles
 */
public class GridFragment2 extends OptionsMenuFragment implements ProfileAdapter.ProfileClickListener {
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;
    private ProfileAdapter adapter;
    private View rootView;

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("GridFragment", "onCreateView: ");
        // These run before the cached-view check, so each time the fragment is shown it again
        // takes the options menu, expands the app bar and shows the action bar and bottom
        // navigation.
        setHasOptionsMenu(true);
        expandAppBar();
        setActionBarVisible(true);
        ((MainActivity) getActivity()).setBottomNavVisible(true);
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleProfileList);
        // Decoration, layout manager and adapter come from onCreate, which runs before
        // onCreateView, so none of them is null here.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Reached only on first inflation, so the inherited banner view is added to its container
        // once.
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsProfileList);

        adContainer.addView(adView);

        return rootView;
    }


    @Override
    public void onItemClick(int position, Profile model) {
        showAdIfDue();
        // ProfileDownloadFragment needs a username, so profiles without one only show an error
        // toast.
        if (model != null && !AppUtils.isNullOrEmpty(model.getUsername()))
            callback.showFragment(
                    ProfileDownloadFragment.newInstance(model));
        else
            showToast(getString(R.string.error));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the adapter, layout manager and cached view across activity recreation
        // instead of building them again.
        setRetainInstance(true);

        layoutManager = new LinearLayoutManager(getActivity());
        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        adapter = new ProfileAdapter(Glide.with(this));

        // The banner's unit and size (full width by 150) are fixed here before any view exists,
        // since onCreateView only places it.
        adView.setAdUnitId(getString(R.string.admob_native_small));
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
    }

    @Override
    public void refresh() {
        // The adapter exists from onCreate on.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onCopyRequested(String url) {
        copyText(url);
    }

    /**
     * Selecting a profile behaves exactly like a copy request: both pass the URL to copyText.
     */
    @Override
    public void onProfileSelected(String url) {
        copyText(url);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("GridFragment", "onActivityCreated: ");
        // The click listener is attached here and in onResume, and removed in onPause so the
        // adapter holds no reference while the fragment is paused.
        adapter.setClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onTabSelected(int position) {
        showAdIfDue();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.setClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setClickListener(this);
    }

    @Override
    public void onDestroyView() {
        Log.d("GridFragment", "onDestroy: ");
        // Drop the list's child views along with the view. The adapter stays, since the cached
        // view keeps it and onActivityCreated attaches its listener again.
        if (recyclerView != null)
            recyclerView.removeAllViews();
        recyclerView = null;
        super.onDestroyView();
    }
}
