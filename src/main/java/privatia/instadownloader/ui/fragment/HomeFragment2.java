package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.g_2;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.adapter.AbstractGridDataAdapter;
import privatia.instadownloader.ui.adapter.SavedGridAdapter;

/**
 * The home grid of saved items. Tapping a cell opens the gallery list at that cell.
 */
public class HomeFragment2 extends GridFragment implements AbstractGridDataAdapter.OnItemClickListener {

    @Override
    public android.support.v4.b.m getFragment() {
        return this;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((android.support.v7.app.c) k()).f().a(k().getString(R.string.app_name));
        // The title is set before delegating, so it also applies when GridFragment returns its
        // cached view.
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The adapter must exist before GridFragment's view method passes it to setAdapter.
        adapter = new SavedGridAdapter(g_2.a(this));
    }

    @Override
    public void openGallery(int position) {
        setNavigationLocked();
        callback.showFragment(GalleryListFragment.newInstance(position));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Re-attached on every d, because GridFragment.f() clears it while the view and adapter
        // are kept.
        adapter.setOnItemClickListener(this);
        super.d(savedInstanceState);
    }

}
