/*
 * Inflates fragment_about_content without attaching it to the container, because the fragment
 * manager adds the returned view itself; this fragment holds no state or logic of its own.
 */
package privatia.instadownloader.ui.fragment;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.insta.downloader.pro.R;

/**
 * The text of the About screen, placed by AboutFragment through its child FragmentManager.
 */
public class AboutContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_content, container, false);
    }
}
