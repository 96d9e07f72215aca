package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v7.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.g_2;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.adapter.AbstractGridDataAdapter;
import privatia.instadownloader.ui.adapter.DownloadedGridAdapter;

/**
 * Home screen
 */
public class HomeFragment extends GridFragment implements AbstractGridDataAdapter.OnItemClickListener {

    @Override
    public m getFragment() {
        return this;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((c) k()).f().a(k().getString(R.string.app_name));
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The adapter is created here so d() can attach the listener; refresh() guards against
        // calls made before this.
        adapter = new DownloadedGridAdapter(g_2.a(this));
    }

    @Override
    public void onPositionSelected(int i) {
        setNavigationLocked();
        // The tapped grid position becomes the DownloadsFragment "position" argument.
        callback.showFragment(DownloadsFragment.newInstance(i));
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.d();
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // The listener is attached before super.d runs, the reverse of DownloadsFragment.
        adapter.setListener(this);
        super.d(savedInstanceState);
    }
}
