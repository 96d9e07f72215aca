/*
 * Tests the post screen, ExploreFragment, for a single photo, an album and a video. setUp
 * downloads three samples, and open reaches a post the way a user does: grid cell first, then the
 * item image in the list. As the assertions show, position 0 is the video, 1 the album and 2 the
 * photo. The album and video tests also push and pop another fragment to check that the screen
 * still works afterwards.
 */
package privatia.instadownloader.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.insta.downloader.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.ui.fragment.AboutFragment;
import privatia.instadownloader.ui.fragment.ExploreFragment;
import privatia.instadownloader.ui.fragment.VideoPlayerFragment;
import privatia.instadownloader.videoplayer.EasyVideoPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostScreenTest {

    @Rule
    public AppRule appRule = new AppRule();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRule.downloadSample("photo1", "album1", "video1");
        main = AppRule.launchMain().get();
    }

    /** Opens the post screen of the item at that position of the Downloads tab. */
    private View open(int position) {
        // Both taps use the same position, so the grid cell opens the list at that item and then
        // that row's image is tapped.
        AppRule.tapInRow(main, R.id.recycleGrid, position, 0);
        AppRule.tapInRow(main, R.id.recycleList, position, R.id.imgDownloadedMediaListItem);
        assertTrue(AppRule.current(main) instanceof ExploreFragment);
        return AppRule.current(main).getView();
    }

    @Test
    public void photoWithItsButtonsAndPopup() {
        View screen = open(2);
        // A single photo shows the image view and hides the album pager, with save visible and
        // share hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgDownloadedMediaListItem).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerViewPagerAlbum).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomButtonSave).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomButtonShare).getVisibility());
        screen.findViewById(R.id.bottomButtonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A blue photo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.imgOptionDownloadedMedia).performClick();
        // Share in the popup wraps its intent in a chooser. The stream Uri uses the app's own
        // authority, unlike the file Uri a saved item gets when shared from the gallery.
        AppRule.clickPopupItem("Share");
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("privatia.instadownloader", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        screen.findViewById(R.id.imgOptionDownloadedMedia).performClick();
        AppRule.clickPopupItem("Delete");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void albumShowsOnePagePerItem() {
        View screen = open(1);
        RecyclerView pager = (RecyclerView) screen.findViewById(R.id.recyclerViewPagerAlbum);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imgDownloadedMediaListItem).getVisibility());
        // The album pager holds one page per album item, three for this sample.
        assertEquals(3, pager.getAdapter().getItemCount());

        // After another fragment is pushed and popped, sharing from the album must still stream a
        // path ending in .jpg.
        main.showFragment(AboutFragment.newInstance());
        AppRule.idle();
        main.onBackPressed();
        AppRule.idle();
        screen.findViewById(R.id.imgOptionDownloadedMedia).performClick();
        AppRule.clickPopupItem("Share");
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpg"));
    }

    @Test
    public void videoPlaysInThePlayer() {
        InstaObject video = (InstaObject) AppMain.getInstance().getDownloadedItems().get(0);
        Uri uri = Uri.fromFile(new File(video.getMedia().getVideoSavedPath()));
        // ShadowMediaPlayer plays only data sources it has been told about. This registers the
        // saved video with a 3000 ms duration and a 10 ms preparation delay, so the 100 ms idle
        // below lets preparation finish and playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(3000, 10));
        View screen = open(0);
        screen.findViewById(R.id.imgVideoPlay).performClick();
        AppRule.idle();
        assertTrue(AppRule.current(main) instanceof VideoPlayerFragment);
        EasyVideoPlayer player = (EasyVideoPlayer) main.findViewById(R.id.videoPlayer);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());

        main.showFragment(AboutFragment.newInstance());
        AppRule.idle();
        main.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The player is looked up again after returning from AboutFragment. It must hold two
        // children and be playing once more.
        player = (EasyVideoPlayer) main.findViewById(R.id.videoPlayer);
        assertEquals(2, player.getChildCount());
        assertTrue(player.isPlaying());
    }
}
