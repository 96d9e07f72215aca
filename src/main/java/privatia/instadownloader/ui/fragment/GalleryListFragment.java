/*
 * A vertical list screen titled with the gallery string, reusing all list behavior from
 * ListFragment with a SavedListAdapter. newInstance stores the row to open at under "position" and
 * clears the shared positionScrolled flag, so the next ListFragment.onResume scrolls there once.
 * Expanding a caption opens ExploreFragment on an item from AppMain's other-items list with
 * isDownloadList false, so that screen shows share instead of save.
 */
package privatia.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.adapter.SavedListAdapter;

public class GalleryListFragment extends ListFragment {

    @Override
    public Fragment getFragment() {
        return this;
    }

    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        GalleryListFragment fragment = new GalleryListFragment();
        fragment.setArguments(args);
        // positionScrolled is static and shared by every list fragment, so whichever list resumes
        // next performs the scroll.
        positionScrolled = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.gallery));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and before onCreateView, where ListFragment hands it to the
        // RecyclerView.
        adapter = new SavedListAdapter(Glide.with(this));
    }


    @Override
    public void onExpandCaptionView(int position) {
        Log.d("GalleryListFragment", "onExpandCaptionView: " + position);
        showAdIfDue();
        // position indexes AppMain's other-items list, so the adapter's rows must follow that
        // list's order.
        callback.showFragment(ExploreFragment.newInstance(AppMain.getInstance().getOtherItems().get(position), false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after super.onActivityCreated. onCreateView also sets it on every call, since
        // onDestroyView clears it.
        adapter.setMediaActionListener(this);
    }

}
