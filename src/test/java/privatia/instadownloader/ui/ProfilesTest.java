/*
 * Tests the profile history tab and the full profile picture screen against a local stub site
 * installed as a proxy. setUp downloads two posts so the history holds two profiles, mounts
 * external storage, points the siteAddress option at the stub host and opens the profile list tab.
 * waitForPicture advances the main looper, then sleeps and idles in turns until the progress view
 * is no longer visible or ten seconds have passed.
 */
package privatia.instadownloader.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.insta.downloader.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import instagram.InstagramSite;
import privatia.instadownloader.AppRule;
import privatia.instadownloader.ui.fragment.AboutFragment;
import privatia.instadownloader.ui.fragment.ProfileDownloadFragment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Rule
    public AppRule appRule = new AppRule();
    private InstagramSite site;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
        AppRule.download("http://www.instagram.com/p/photo1/", "http://www.instagram.com/p/video1/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = AppRule.launchMain();
        main = controller.get();
        // commit writes synchronously, so the address is in place before the profile tab is opened
        // on the next line.
        main.getSharedPreferences("Options", 0).edit().putString("siteAddress", "http://www.instagram.com/").commit();
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_profile_list));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void historyListsTheProfilesAndCopiesAName() {
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycleProfileList)).getAdapter().getItemCount());
        // Row 0's copy button puts that profile's username on the clipboard.
        AppRule.tapInRow(main, R.id.recycleProfileList, 0, R.id.bottomButtonCopy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ben", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Pause and resume come before the row is opened, so opening is checked on an activity
        // that has gone through that cycle.
        controller.pause().resume();
        AppRule.tapInRow(main, R.id.recycleProfileList, 0, 0);
        // Opening a row shows ProfileDownloadFragment, and back returns with the profile list
        // visible.
        assertTrue(AppRule.current(main) instanceof ProfileDownloadFragment);
        main.onBackPressed();
        AppRule.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycleProfileList).getVisibility());
    }

    private void waitForPicture() throws InterruptedException {
        // idleFor moves the main looper's clock five seconds ahead to run delayed tasks. The loop
        // then waits in real time, up to 10000 ms, idling every 20 ms. It returns on timeout
        // without failing, so a slow load shows up in the assertions that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long end = System.currentTimeMillis() + 10000;
        while (main.findViewById(R.id.prgDownloadProfilePic).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppRule.idle();
        }
    }

    @Test
    public void fullPictureIsFetchedShownAndSaved() throws Exception {
        // Once row 1's picture shows with no error view, save_profile_pic must write exactly one
        // non-empty file under DCIM/Insta-Profile whose name starts with the expected username.
        AppRule.tapInRow(main, R.id.recycleProfileList, 1, 0);
        waitForPicture();
        assertNotNull(((ImageView) main.findViewById(R.id.imgProfilePicDownload)).getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.errorView).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_save_profile_pic);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Insta-Profile").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("anna") && saved[0].length() > 0);

        // Pushing AboutFragment and going back brings the picture screen back, so the test waits
        // again before checking the picture.
        main.showFragment(AboutFragment.newInstance());
        AppRule.idle();
        main.onBackPressed();
        waitForPicture();
        assertNotNull(((ImageView) main.findViewById(R.id.imgProfilePicDownload)).getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void withoutNetworkTheRetryViewShows() {
        // With the active network cleared, five seconds of looper time after opening a profile the
        // internet_error toast must have shown and the error view must be visible.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRule.tapInRow(main, R.id.recycleProfileList, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorView).getVisibility());
    }
}
