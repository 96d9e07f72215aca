/*
 * Home grid of saved items, titled with the app name, whose adapter is a SavedGridAdapter built in
 * onCreate. It handles cell taps itself: a tap first gives showAdIfDue a chance, then opens
 * GalleryListFragment at the tapped position.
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
import privatia.instadownloader.ui.adapter.SavedGridAdapter;

public class HomeFragment2 extends GridFragment implements AbstractGridDataAdapter.OnItemClickListener {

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
        // The adapter must exist before GridFragment's onCreateView passes it to setAdapter.
        adapter = new SavedGridAdapter(Glide.with(this));
    }

    @Override
    public void onPositionSelected(int position) {
        showAdIfDue();
        // The grid position is passed through as the list's "position" argument, so tapping cell 7
        // opens the list scrolled to row 7 on its next resume.
        callback.showFragment(GalleryListFragment.newInstance(position));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Re-attached on every onActivityCreated, because GridFragment.onDestroyView() clears it
        // while the view and adapter are kept.
        adapter.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

}
