/*
 * Tests DatabaseHelper against a real SQLite database in the Robolectric sandbox. Posts are
 * inserted through insertDownloadItem with empty files created in the app's files directory,
 * because the helper drops rows whose saved files are missing when it reads them back. The tests
 * cover reading back photos, videos and albums newest first, pruning, the unchecked count,
 * deletion including the AlbumData table, one profile per username, and upgrades from version 1
 * and 2 databases written by hand.
 */
package privatia.instadownloader.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.data.model.Dimensions;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.data.model.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Rule
    public AppRule appRule = new AppRule();

    private DatabaseHelper helper;
    private File dir;

    @Before
    public void setUp() {
        // Creating the helper does not open the database, so the upgrade tests can still write an
        // old file first.
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    private String file(String name) throws Exception {
        File f = new File(dir, name);
        // An empty file is enough: the tests rely only on the file existing, since reads drop rows
        // whose files are gone.
        new FileOutputStream(f).close();
        return f.getAbsolutePath();
    }

    private Media media(boolean video, String displayPath, String videoPath) {
        Media media = new Media();
        // The video test expects height 640 and width 480 back, pinning which constructor argument
        // is read as height.
        media.setDimensions(new Dimensions(640, 480));
        media.setVideo(video);
        media.setDisplayUrl("http://www.instagram.com/media/" + displayPath);
        media.setDisplayMediaSavedPath(displayPath);
        if (video) {
            media.setVideoUrl("http://www.instagram.com/media/v.mp4");
            media.setVideoSavedPath(videoPath);
        }
        return media;
    }

    private InstaObject post(String user, Media media, Media... album) {
        InstaObject post = new InstaObject();
        post.setInstaDataUrl("http://www.instagram.com/p/" + user + "/");
        post.setUsername(user);
        post.setFullName(user + " full");
        post.setText("caption of " + user);
        post.setMedia(media);
        // The first media is the post's own; the varargs become its album list, which is stored
        // and read back apart from it.
        post.setMediaList(Arrays.asList(album));
        // Returns the inserted object, whose record id the tests use to read it back.
        return helper.insertDownloadItem(post);
    }

    @Test
    public void photoVideoAndAlbumAreReadBackNewestFirst() throws Exception {
        InstaObject photo = post("photo", media(false, file("p.jpg"), ""));
        post("video", media(true, file("v.jpg"), file("v.mp4")));
        post("album", media(false, file("a.jpg"), ""), media(false, file("a1.jpg"), ""), media(true, "", file("a2.mp4")));

        List<InstaObject> items = helper.getAllDownloadItems();
        assertEquals(3, items.size());
        // Newest first: the album, inserted last, comes back at index 0, the video at 1, the photo
        // last.
        InstaObject album = items.get(0);
        assertEquals("album", album.getUsername());
        // Two album items were given, and the main media is not counted in the list.
        assertEquals(2, album.getMediaList().size());
        // This album item has an empty display path but an existing video file, and it still
        // survives the read.
        assertTrue(album.getMediaList().get(1).getVideoSavedPath().endsWith("a2.mp4"));
        InstaObject video = items.get(1);
        assertTrue(video.getMedia().isVideo());
        assertTrue(video.getMedia().getVideoSavedPath().endsWith("v.mp4"));
        assertEquals(640, video.getMedia().getDimensions().getHeight());
        assertEquals(480, video.getMedia().getDimensions().getWidth());
        InstaObject read = helper.getDownloadItem(photo.getRecordId());
        assertEquals("caption of photo", read.getText());
        assertEquals("http://www.instagram.com/p/photo/", read.getInstaDataUrl());
        // Reading by record id is expected to report the post as saved.
        assertTrue(read.isSaved());
    }

    @Test
    public void rowsWhoseFilesAreGoneArePruned() throws Exception {
        String photoPath = file("gone.jpg");
        post("photo", media(false, photoPath, ""));
        String albumItemPath = file("gone1.jpg");
        post("album", media(false, file("a.jpg"), ""), media(false, albumItemPath, ""), media(false, file("kept.jpg"), ""));
        new File(photoPath).delete();
        new File(albumItemPath).delete();

        List<InstaObject> items = helper.getAllDownloadItems();
        // Two posts went in; the photo whose only file was deleted is dropped, leaving the album.
        assertEquals(1, items.size());
        // The album keeps its main media and loses the item whose file was deleted: 2 items become
        // 1.
        assertEquals(1, items.get(0).getMediaList().size());
        assertTrue(items.get(0).getMediaList().get(0).getDisplayMediaSavedPath().endsWith("kept.jpg"));
        // A second read gives the same count, so pruning leaves the database consistent rather
        // than changing each time.
        assertEquals(1, helper.getAllDownloadItems().size());
    }

    @Test
    public void uncheckedCountIsClearedByMarkAllChecked() throws Exception {
        post("one", media(false, file("1.jpg"), ""));
        post("two", media(false, file("2.jpg"), ""));
        // Every new post counts as unchecked: 2 here, 0 after markAllChecked, then 1 after one
        // more post.
        assertEquals(2, helper.getUncheckedCount());
        helper.markAllChecked();
        assertEquals(0, helper.getUncheckedCount());
        post("three", media(false, file("3.jpg"), ""));
        assertEquals(1, helper.getUncheckedCount());
    }

    @Test
    public void deleteRemovesTheDownloadAndItsAlbumRows() throws Exception {
        InstaObject album = post("album", media(false, file("a.jpg"), ""), media(false, file("a1.jpg"), ""));
        helper.deleteDownloadItem(album);
        assertNull(helper.getDownloadItem(album.getRecordId()));
        assertTrue(helper.getAllDownloadItems().isEmpty());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Deleting the album must also remove its item rows, queried here straight from the table.
        assertEquals(0, db.rawQuery("select * from AlbumData", null).getCount());
    }

    @Test
    public void profilesAreOnePerUsername() throws Exception {
        assertFalse(helper.isProfileAvailable("anna"));
        post("anna", media(false, file("1.jpg"), ""));
        post("anna", media(false, file("2.jpg"), ""));
        post("ben", media(false, file("3.jpg"), ""));
        assertTrue(helper.isProfileAvailable("anna"));
        List<Profile> profiles = helper.getProfiles();
        // Two posts by anna and one by ben give two profiles, not three.
        assertEquals(2, profiles.size());
    }


    /**
     * Writes a database at the helper's own path with just a version number and, optionally, the
     * old DownloadData table holding one row; closing it before a new helper opens the file makes
     * the helper run its upgrade from that version.
     */
    private void oldDatabase(int version, boolean withOldTable, String path) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME), null);
        if (withOldTable) {
            db.execSQL(helper.createOldTableSql);
            ContentValues values = new ContentValues();
            values.put("ProfileName", "old");
            values.put("MediaFileInternalPath", path);
            values.put("IsVideo", 0);
            values.put("IsInsideInternal", 1);
            values.put("Caption", "old caption");
            values.put("IsChecked", 1);
            db.insert("DownloadData", null, values);
        }
        db.setVersion(version);
        db.close();
    }

    @Test
    public void versionTwoDatabaseKeepsItsDownloads() throws Exception {
        // openOrCreateDatabase needs the databases directory to exist, which a new sandbox may not
        // have yet.
        RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).getParentFile().mkdirs();
        // The old row's file must exist, or the upgraded row would be pruned on read.
        oldDatabase(2, true, file("old.jpg"));
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<InstaObject> items = helper.getAllDownloadItems();
        // Opening the helper upgrades the file from 2 to 3 while keeping the old row, whose
        // Caption becomes the text and whose MediaFileInternalPath becomes the display path.
        assertEquals(3, helper.getReadableDatabase().getVersion());
        assertEquals(1, items.size());
        assertEquals("old caption", items.get(0).getText());
        assertTrue(items.get(0).getMedia().getDisplayMediaSavedPath().endsWith("old.jpg"));
    }

    @Test
    public void versionOneDatabaseIsBroughtToVersionThree() throws Exception {
        RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).getParentFile().mkdirs();
        // Version 1 without the old table: the upgrade must still leave a working version 3 schema
        // that takes new inserts.
        oldDatabase(1, false, null);
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(helper.getAllDownloadItems().isEmpty());
        assertEquals(3, helper.getReadableDatabase().getVersion());
        post("new", media(false, file("n.jpg"), ""));
        assertEquals(1, helper.getAllDownloadItems().size());
    }
}
