/*
 * Home grid screen. It titles the action bar with the app name, creates a DownloadedGridAdapter in
 * onCreate, and registers itself as the adapter's click listener before GridFragment's
 * onActivityCreated runs. Choosing a grid position asks MainActivity for a due ad and then opens a
 * DownloadsFragment for that position through the host Callback. refresh, which BaseFragment calls
 * on every resume, only tells the adapter that its data changed.
 */
package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.adapter.AbstractGridDataAdapter;
import privatia.instadownloader.ui.adapter.DownloadedGridAdapter;

/**
 * Home screen
 */
public class HomeFragment extends GridFragment implements AbstractGridDataAdapter.OnItemClickListener {

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.app_name));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here so onActivityCreated can attach the listener; refresh()
        // guards against calls made before this.
        adapter = new DownloadedGridAdapter(Glide.with(this));
    }

    @Override
    public void onPositionSelected(int i) {
        showAdIfDue();
        callback.showFragment(DownloadsFragment.newInstance(i));
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener is attached before super.onActivityCreated runs, the reverse of
        // DownloadsFragment.
        adapter.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }
}
