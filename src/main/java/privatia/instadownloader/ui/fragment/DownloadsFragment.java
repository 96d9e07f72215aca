package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.adapter.DownloadedListAdapter;

/**
 * Show list of downloads
 */
public class DownloadsFragment extends ListFragment {

    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        // positionScrolled is static, so this resets it for every ListFragment-based screen, not
        // only the new instance.
        positionScrolled = false;
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.downloads));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter exists before super.onCreate runs.
        adapter = new DownloadedListAdapter(Glide.with(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached after super.onActivityCreated, the reverse of HomeFragment.
        adapter.setMediaActionListener(this);
    }
}
