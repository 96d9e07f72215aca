/*
 * Builds a grid screen on top of OptionsMenuFragment: a retained three-column RecyclerView with
 * item spacing and a medium native ad. onCreate retains the instance and configures the ad.
 * onCreateView restores the action bar, app bar and bottom navigation on every call, but inflates
 * and wires the grid only the first time, returning the cached rootView afterwards. Subclasses
 * supply the adapter and its click listener, and refresh redraws every cell.
 */
package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.adapter.AbstractGridDataAdapter;
import privatia.instadownloader.ui.view.GridSpacingItemDecoration;

/**
 * Base for three-column grids. Subclasses must assign adapter in onCreate before the view is
 * built.
 */
public abstract class GridFragment extends OptionsMenuFragment {
    protected GridLayoutManager layoutManager;
    protected AbstractGridDataAdapter adapter;
    protected RecyclerView recyclerView;
    protected GridSpacingItemDecoration spacingDecoration;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("GridFragment", "onCreateView: ");
        setHasOptionsMenu(true);
        setActionBarVisible(true);
        expandAppBar();
        ((MainActivity) getActivity()).setBottomNavVisible(true);
        // Because the instance is retained, the same rootView and the adapter already set on it
        // come back here after a configuration change.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_gride, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleGrid);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsGrid);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration's column count of 3 matches the layout manager's span count; 5 is the
        // spacing passed to it.
        spacingDecoration = new GridSpacingItemDecoration(3, 5, false);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollTo(0, 10);
            }
        });
        /** Native ad container */
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("GridFragment", "onCreate: ");
        // Retaining keeps rootView, the adapter and the ad view alive across configuration changes
        // along with the fragment.
        setRetainInstance(true);


        adView.setAdUnitId(getString(R.string.admob_native_medium));
        // 150 is the ad height in dp, taller than the 80 used by the list and explore screens.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));

    }

    @Override
    public void refresh() {
        // Null until a subclass assigns it in onCreate.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("GridFragment", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.d("GridFragment", "onDestroyView: ");
        // Clears only the grid click listener. Subclasses set it again in onActivityCreated
        // before super.onActivityCreated.
        adapter.setOnItemClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("GridFragment", "onResume: ");
    }

    @Override
    public void onDestroy() {
        // Null when no view was ever created for this fragment.
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        super.onDestroy();
    }
}
