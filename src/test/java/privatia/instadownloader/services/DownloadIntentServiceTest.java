/*
 * Runs DownloadIntentService and InstaDownloader against the stub site, served as proxy for each
 * test, and checks what ends up in the database and under InstaData. setUp registers a receiver
 * that records every local broadcast on the download action, and AppRule's reset means only this
 * test's receiver sees them. Successful downloads must send "download_complete" and then
 * "download_task_done", and the first carries the id used to read the post back. Failed downloads
 * must broadcast an error with the link and leave neither rows nor files behind.
 */
package privatia.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import instagram.InstagramSite;
import privatia.instadownloader.AppRule;
import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.download.DownloadCallback;
import privatia.instadownloader.download.InstaDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadIntentServiceTest {

    @Rule
    public AppRule appRule = new AppRule();

    private InstagramSite site;
    /**
     * Filled in delivery order; the helpers read it by index, so the first broadcast of a test is
     * at 0.
     */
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
        // Drives the whole service lifecycle by hand, so the download runs synchronously on the
        // test thread.
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().startCommand(0, 1).handleIntent().destroy();
        // Local broadcasts arrive through the main looper, so the list is empty until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download_complete", broadcasts.get(0).getStringExtra("download_action"));
        assertEquals("download_task_done", broadcasts.get(1).getStringExtra("download_action"));
        // A new helper reads the stored row by the id from the first broadcast, with -1 if the
        // extra is missing.
        InstaObject post = new DatabaseHelper(RuntimeEnvironment.getApplication()).getDownloadItem(broadcasts.get(0).getLongExtra("downloadId", -1));
        assertEquals(link, post.getInstaDataUrl());
        // Every saved post must also have a non-empty profile picture file.
        assertTrue(new File(post.getProfilePicDataPath()).length() > 0);
        return post;
    }

    private static void assertSaved(String path) {
        // The path is the failure message; the file must sit under an InstaData directory and hold
        // bytes.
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
        // 80 is the height stored for this stub post.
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
        // Unlike DatabaseHelperTest's inserts, the service's album list holds all three items, the
        // last one a video.
        assertEquals(3, items.size());
        assertSaved(items.get(0).getDisplayMediaSavedPath());
        assertSaved(items.get(1).getDisplayMediaSavedPath());
        assertTrue(items.get(2).isVideo());
        assertSaved(items.get(2).getVideoSavedPath());
    }

    @Test
    public void pageWithoutPostBroadcastsTheError() {
        // A profile address, not a post address, so the service is expected to report an error.
        Intent intent = new Intent().putExtra("url", "http://www.instagram.com/anna");
        Robolectric.buildIntentService(DownloadIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", broadcasts.get(0).getStringExtra("download_action"));
        assertEquals("http://www.instagram.com/anna", broadcasts.get(0).getStringExtra("error_url"));
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllDownloadItems().isEmpty());
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaData").list();
        // list() returns null when the directory was never made, so both null and empty count as
        // nothing saved.
        assertTrue(files == null || files.length == 0);
    }

    private static Media media(boolean video, String picture, String videoFile) {
        Media media = new Media();
        media.setVideo(video);
        // Both URLs point under media/posts/ on the stub site; "gone" names are the ones the test
        // expects to fail.
        media.setDisplayUrl("http://www.instagram.com/media/posts/" + picture);
        media.setVideoUrl("http://www.instagram.com/media/posts/" + videoFile);
        return media;
    }

    /** What InstaDownloader reported for the post: "finished" or the error, in order. */
    private static List<String> reports(InstaObject post) {
        final List<String> reports = new ArrayList<>();
        // Every post is given username ben before downloading.
        post.setUsername("ben");
        // download() calls back on this thread, so the reports are complete when it returns;
        // progress is ignored.
        new InstaDownloader(post, new DownloadCallback() {
            @Override
            public void onProgress(int progress, boolean isAlbum, boolean isVideo, int index, int listSize) {
            }

            @Override
            public void onFinished(InstaObject post) {
                reports.add("finished");
            }

            @Override
            public void onError(String errorMsg) {
                reports.add("error");
            }
        }).download();
        return reports;
    }

    @Test
    public void aPostEndsInOneReport() {
        InstaObject video = new InstaObject();
        video.setMedia(media(true, "video1/1.jpg", "video1/gone.mp4"));
        // A video whose video file fails ends in exactly one error, and no file is left under
        // InstaData.
        assertEquals(Collections.singletonList("error"), reports(video));
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaData").list().length);

        video.setMedia(media(true, "video1/gone.jpg", "video1/1.mp4"));
        // With the video file present, a failing display picture still ends in one "finished".
        assertEquals(Collections.singletonList("finished"), reports(video));

        InstaObject album = new InstaObject();
        album.setPrivate(true);
        album.setMedia(media(false, "album1/1.jpg", ""));
        // A private album whose video item has a failing picture but a good video file also ends
        // in one "finished".
        album.setMediaList(Arrays.asList(media(false, "album1/2.jpg", ""), media(true, "album1/gone.jpg", "album1/3.mp4")));
        assertEquals(Collections.singletonList("finished"), reports(album));
    }
}
