package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v7.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.g_2;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.adapter.DownloadedListAdapter;

/**
 * Show list of downloads
 */
public class DownloadsFragment extends ListFragment {

    public static m newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.g(args);
        // positionPending is static, so this resets it for every ListFragment-based screen, not
        // only the new instance.
        positionPending = false;
        return fragment;
    }

    @Override
    public m getFragment() {
        return this;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((c) k()).f().a(k().getString(R.string.downloads));
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        // The adapter exists before super.a runs.
        adapter = new DownloadedListAdapter(g_2.a(this));
        super.a(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The listener is attached after super.d, the reverse of HomeFragment.
        adapter.setListener(this);
    }
}
