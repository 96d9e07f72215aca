/*
 * These tests cover the actions on downloaded items in the list reached from the Downloads grid:
 * copy, share, repost, details, play, open, save to the gallery and delete. setUp downloads two
 * sample posts, mounts external storage and gives it StatFs figures before launching the main
 * screen. The helpers tap a row of the grid or of the list, and fetch an item from AppMain's
 * downloaded items. As the assertions show, position 0 is the video without a caption and position
 * 1 is the photo with one.
 */
package privatia.instadownloader.ui;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.insta.downloader.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.ui.fragment.DownloadsFragment;
import privatia.instadownloader.ui.fragment.ExploreFragment;
import privatia.instadownloader.ui.fragment.GalleryListFragment;
import privatia.instadownloader.ui.fragment.VideoPlayerFragment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {

    @Rule
    public AppRule appRule = new AppRule();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRule.downloadSample("photo1", "video1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory gets StatFs figures of 1000 total, free and available
        // blocks, so code that asks StatFs about that path gets a nonzero answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        main = AppRule.launchMain().get();
    }

    @After
    public void tearDown() {
        // Robolectric keeps StatFs registrations in static state, so they are cleared after each
        // test.
        ShadowStatFs.reset();
    }

    /**
     * Taps a grid row with view id 0, which the tests use to open the list on that item.
     */
    private void openRow(int position) {
        AppRule.tapInRow(main, R.id.recycleGrid, position, 0);
    }

    private void tap(int position, int id) {
        AppRule.tapInRow(main, R.id.recycleList, position, id);
    }

    /**
     * Positions index AppMain's downloaded items directly, so they line up with list rows only
     * while no item has been moved or deleted.
     */
    private InstaObject item(int position) {
        return (InstaObject) AppMain.getInstance().getDownloadedItems().get(position);
    }

    @Test
    public void gridCellOpensTheListAtThatItem() {
        openRow(1);
        assertTrue(AppRule.current(main) instanceof DownloadsFragment);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycleList);
        // The list opened from grid cell 1 is scrolled so that item 1 is the first visible row.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void copyShareRepostPlayDetailsAndOpen() {
        openRow(0);
        tap(0, R.id.bottomButtonCopy);
        // Item 0 has no caption, so copy only toasts text_not_available; item 1 puts its caption
        // on the clipboard.
        assertEquals(main.getString(R.string.text_not_available), ShadowToast.getTextOfLatestToast());
        tap(1, R.id.bottomButtonCopy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A blue photo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(1, R.id.bottomButtonShare);
        // findViewById returns the first share button in the activity, and that button must be
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bottomButtonShare).getVisibility());
        tap(1, R.id.bottomButtonRepost);
        // With no launcher activity resolvable for the package, repost only toasts
        // instagram_not_installed. Registering a ResolveInfo for that launcher intent makes the
        // next tap start an activity aimed at the package, streaming a Uri under the app's own
        // authority.
        assertEquals(main.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "com.instagram.android.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, info);
        tap(1, R.id.bottomButtonRepost);
        Intent repost = shadowOf(main).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        Uri stream = repost.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("privatia.instadownloader", stream.getAuthority());

        // Details in the item's options popup opens a dialog.
        tap(1, R.id.imgOptionDownloadedMedia);
        AppRule.clickPopupItem("Details");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Play on the video opens VideoPlayerFragment. Back returns to the list, and then the
        // photo's image opens ExploreFragment.
        tap(0, R.id.imgVideoPlay);
        assertTrue(AppRule.current(main) instanceof VideoPlayerFragment);
        main.onBackPressed();
        AppRule.idle();
        tap(1, R.id.imgDownloadedMediaListItem);
        assertTrue(AppRule.current(main) instanceof ExploreFragment);
    }

    @Test
    public void savedItemMovesToTheGalleryAndIsSharedFromThere() {
        openRow(1);
        InstaObject photo = item(1);
        // The path before saving is kept so the move can be checked. The file must appear under
        // DCIM/Insta-Download on external storage with the same name and be gone from its old
        // place. The same object must leave the downloaded list and become the first of the other
        // items.
        String internalPath = photo.getMedia().getDisplayMediaSavedPath();
        tap(1, R.id.bottomButtonSave);
        File moved = new File(Environment.getExternalStorageDirectory(), "DCIM/Insta-Download/" + new File(internalPath).getName());
        assertTrue(moved.exists());
        assertFalse(new File(internalPath).exists());
        assertEquals(1, AppMain.getInstance().getDownloadedItems().size());
        assertSame(photo, AppMain.getInstance().getOtherItems().get(0));

        main.onBackPressed();
        AppRule.idle();
        // On the gallery tab the saved item opens in GalleryListFragment with no save button.
        // Sharing it starts a chooser whose inner intent streams the file Uri of the moved file.
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_gallery));
        AppRule.tapInRow(main, R.id.recycleGrid, 0, 0);
        assertTrue(AppRule.current(main) instanceof GalleryListFragment);
        assertEquals(View.GONE, AppRule.current(main).getView().findViewById(R.id.bottomButtonSave).getVisibility());
        tap(0, R.id.bottomButtonShare);
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(moved), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterTheConfirmDialog() {
        openRow(0);
        InstaObject video = item(0);
        tap(0, R.id.imgOptionDownloadedMedia);
        // Delete first asks for confirmation. The positive button removes the video file, its
        // display image, the list entry and the database record for its record id.
        AppRule.clickPopupItem("Delete");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertFalse(new File(video.getMedia().getVideoSavedPath()).exists());
        assertFalse(new File(video.getMedia().getDisplayMediaSavedPath()).exists());
        assertEquals(1, AppMain.getInstance().getDownloadedItems().size());
        assertNull(new DatabaseHelper(main).getDownloadItem(video.getRecordId()));
    }
}
