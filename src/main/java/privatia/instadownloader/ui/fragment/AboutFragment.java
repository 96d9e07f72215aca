/*
 * Shows the About screen. It sets the action bar title, puts the banner that BaseFragment created
 * into its ad slot, and on each resume swaps a new AboutContentFragment into its child container.
 * onCreate sets the ad unit and size before BaseFragment.onActivityCreated checks for a unit id
 * and loads the ad. onCreateView stores adContainer, which that load's listener later makes
 * visible. The home button asks MainActivity to show an ad if one is due and then goes back.
 */
package privatia.instadownloader.ui.fragment;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.MainActivity;

public class AboutFragment extends BaseFragment {

    private FragmentManager fragmentManager;
    private AboutContentFragment contentFragment;

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.about));
        // The child manager, so the content fragment lives and is restored inside this
        // fragment's view.
        fragmentManager = getChildFragmentManager();
        adContainer = (FrameLayout) view.findViewById(R.id.flAdsAboutUs);
        // adView was built in BaseFragment.onCreate, which runs before this method, so it exists
        // here; BaseFragment.onDestroy removes it from this container again.
        adContainer.addView(adView);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Setting the unit id makes BaseFragment.onActivityCreated request an ad. The banner is
        // full width and 80 high.
        adView.setAdUnitId(getString(R.string.admob_native_small));
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) getActivity()).showAdIfDue(false);
                getActivity().onBackPressed();
                break;
        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    /**
     * Left empty, so the refresh call in BaseFragment.onResume adds nothing on this screen.
     */
    @Override
    public void refresh() {}

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AboutFragment","onResume: ");
        // A fresh content fragment replaces the previous one each time onResume runs.
        contentFragment = new AboutContentFragment();
        fragmentManager.beginTransaction().replace(R.id.aboutContainer, contentFragment).commit();
    }
}
