package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.g_2;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.adapter.SavedListAdapter;

public class GalleryListFragment extends ListFragment {

    @Override
    public android.support.v4.b.m getFragment() {
        return this;
    }

    /**
     * Clearing the shared static flag makes the next ListFragment resume scroll to "position"
     * once.
     */
    public static android.support.v4.b.m newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        GalleryListFragment fragment = new GalleryListFragment();
        fragment.g(args);
        positionPending = false;
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((android.support.v7.app.c) k()).f().a(k().getString(R.string.gallery));
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        adapter = new SavedListAdapter(g_2.a(this));
    }


    @Override
    public void onExpandCaptionView(int position) {
        Log.d("GalleryListFragment", "onExpandCaptionView: " + position);
        setNavigationLocked();
        // Here position indexes the gallery list, not the download list. Passing false makes
        // ExploreFragment show Share instead of Save.
        callback.showFragment(ExploreFragment.newInstance(AppMain.getInstance().getGalleryList().get(position), false));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Set after super.d. The view method also sets it on every call, since f() clears it.
        adapter.setMediaActionListener(this);
    }

}
