/*
 * One download is tested from end to end. Copying a post link while the main screen runs makes the
 * app start DownloadIntentService, which the test then runs by hand against a local stub site.
 * setUp installs that site as a proxy and tearDown stops it. The test then checks the grid, the
 * history entry and the count notification.
 */
package privatia.instadownloader.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.insta.downloader.pro.R;

import instagram.InstagramSite;
import privatia.instadownloader.AppRule;
import privatia.instadownloader.services.DownloadIntentService;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    @Rule
    public AppRule appRule = new AppRule();

    private InstagramSite site;

    @Before
    public void setUp() throws Exception {
        site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void copiedLinkEndsAsANewCellAProfileAndTheCountNotification() {
        MainActivity main = AppRule.launchMain().get();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/p/photo1/"));

        // Robolectric only records started services without running them. The recorded intent is
        // handed to a built IntentService, whose handleIntent runs the download on the test
        // thread.
        Intent download = AppRule.nextStartedService(DownloadIntentService.class);
        assertEquals(DownloadIntentService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadIntentService.class, download).create().handleIntent();
        AppRule.idle();

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycleGrid);
        // After idle the grid must hold one cell, and the first history entry must name the
        // profile that the stub page serves.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("anna", AppMain.getInstance().getHistoryEntries().get(0).getUsername());
        // Notification 101 must read "1" followed by the save_media_noti_content_text string. The
        // sound flag is tested with a bit mask because defaults may hold other flags as well.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("1 " + main.getString(R.string.save_media_noti_content_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
    }
}
