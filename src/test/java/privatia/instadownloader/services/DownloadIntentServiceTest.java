package privatia.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import instagram.InstagramSite;
import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadIntentServiceTest {

    @org.junit.Rule
    public privatia.instadownloader.AppRule appRule = new privatia.instadownloader.AppRule();

    private InstagramSite site;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("privatia.instadownloader.service.downloadstuff"));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private InstaObject download(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadIntentService.class).putExtra("url", link);
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().startCommand(0, 1).handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download_complete", broadcasts.get(0).getStringExtra("download_action"));
        assertEquals("download_task_done", broadcasts.get(1).getStringExtra("download_action"));
        InstaObject post = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDownloadItem(broadcasts.get(0).getLongExtra("downloadId", -1));
        assertEquals(link, post.getInstaDataUrl());
        assertTrue(new File(post.getProfilePicDataPath()).length() > 0);
        return post;
    }

    private static void assertSaved(String path) {
        assertTrue(path, path.contains("/InstaData/") && new File(path).length() > 0);
    }

    @Test
    public void photoPostIsSaved() {
        InstaObject post = download("http://www.instagram.com/p/photo1/");
        assertEquals("anna", post.getUsername());
        assertEquals("Anna Example", post.getFullName());
        assertEquals("A blue photo", post.getText());
        assertFalse(post.getMedia().isVideo());
        assertSaved(post.getMedia().getDisplayMediaSavedPath());
        assertEquals(80, post.getMedia().getDimensions().getHeight());
    }

    @Test
    public void videoPostIsSaved() {
        InstaObject post = download("http://www.instagram.com/p/video1/");
        assertEquals("ben", post.getUsername());
        assertTrue(post.getMedia().isVideo());
        assertSaved(post.getMedia().getVideoSavedPath());
        assertSaved(post.getMedia().getDisplayMediaSavedPath());
    }

    @Test
    public void albumPostIsSaved() {
        InstaObject post = download("http://www.instagram.com/p/album1/");
        assertEquals("An album of three", post.getText());
        List<Media> items = post.getMediaList();
        assertEquals(3, items.size());
        assertSaved(items.get(0).getDisplayMediaSavedPath());
        assertSaved(items.get(1).getDisplayMediaSavedPath());
        assertTrue(items.get(2).isVideo());
        assertSaved(items.get(2).getVideoSavedPath());
    }

    @Test
    public void pageWithoutPostBroadcastsTheError() {
        Intent intent = new Intent().putExtra("url", "http://www.instagram.com/anna");
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", broadcasts.get(0).getStringExtra("download_action"));
        assertEquals("http://www.instagram.com/anna", broadcasts.get(0).getStringExtra("error_url"));
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllDownloadItems().isEmpty());
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaData").list();
        assertTrue(files == null || files.length == 0);
    }
}
