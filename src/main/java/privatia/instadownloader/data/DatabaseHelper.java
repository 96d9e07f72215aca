/*
 * Stores downloaded posts in a SQLite database through SQLiteOpenHelper: one row per post in
 * DownloadDataNew, plus one AlbumData row per album item, linked by DownloadId. Writers build
 * ContentValues from InstaObject and Media models. Readers turn cursor rows back into those
 * models, and while reading they delete rows whose saved media files no longer exist on disk, so a
 * read can shrink the tables. Each public method fetches a connection into the shared database
 * field, and many close it before returning. Schema setup runs through onCreate on a fresh install
 * and through onUpgrade, which copies rows from the legacy DownloadData table into the new layout.
 */
package privatia.instadownloader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import privatia.instadownloader.data.model.Dimensions;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;
import privatia.instadownloader.data.model.Profile;
import privatia.instadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Table and column names are instance fields, so every query, insert and schema string built here
 * uses one spelling of each name; renaming a column means changing its field and the upgrade path
 * together.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name handed to SQLiteOpenHelper in the constructor; it is a public mutable
     * static, and the helper opens whatever value it holds when the constructor runs.
     */
    public static String DB_NAME = "Data.db";
    /**
     * Shared connection reference. Each public method reassigns it from getReadableDatabase or
     * getWritableDatabase, so helpers called in the middle of a read, such as deleteDataItem,
     * reassign it while the caller's cursor is still open.
     */
    private SQLiteDatabase database;
    private String logTag = "SQLiteDatabaseHelper";
    /**
     * _ID is the autoincrement key column in all three tables; AlbumData rows point back to their
     * post through DownloadId, not through this column.
     */
    public String idColumn = "_ID";
    /**
     * Legacy table. The code here creates it only when upgrading from version 1, and only
     * transferOldTableDataToNew reads it, through the old-prefixed fields and the MediaFile and
     * SdCardExportTime columns. Several old fields hold the same string as a new-table field, such
     * as ProfileName and Caption.
     */
    public String downloadTable = "DownloadData";
    public String oldProfileName = "ProfileName";
    public String oldProfilePicUrl = "ProfilePicURL";
    public String oldProfilePicPath = "ProfilePicPath";
    public String mediaFileName = "MediaFileName";
    public String mediaFileInternalPath = "MediaFileInternalPath";
    public String oldIsVideo = "IsVideo";
    public String oldDownloadTime = "DownloadTime";
    public String oldIsInsideInternal = "IsInsideInternal";
    public String mediaFileSdCardPath = "MediaFileSdCardPath";
    public String sdCardExportTime = "SdCardExportTime";
    public String oldCaption = "Caption";
    public String oldIsChecked = "IsChecked";
    /**
     * Current per-post table; every reader and writer except the upgrade transfer uses it.
     */
    public String downloadNewTable = "DownloadDataNew";
    public String instaDataUrl = "InstaDataUrl";
    public String profileName = "ProfileName";
    public String profilePicUrl = "ProfilePicURL";
    public String profilePicPath = "ProfilePicPath";
    public String profileFullName = "ProfileFullName";
    public String caption = "Caption";
    /**
     * Flag columns hold the integers 0 or 1. insertDownloadItem puts Java booleans into them,
     * which SQLite stores as 1 or 0, and the readers compare getInt with 1.
     */
    public String isAlbum = "IsAlbum";
    public String dimensionHeight = "DimensionHeight";
    public String dimensionWidth = "DimensionWidth";
    public String displayUrl = "DisplayUrl";
    public String displayUrlSavedPath = "DisplayUrlSavedPath";
    public String displayMediaType = "DisplayMediaType";
    public String videoUrl = "VideoUrl";
    public String videoSavedPath = "VideoSavedPath";
    public String isChecked = "IsChecked";
    /**
     * Declared as text. New rows get the insert time in milliseconds, and migrated rows keep the
     * legacy DownloadTime text unchanged.
     */
    public String downloadTime = "DownloadTime";
    /**
     * Holds 1 while the media paths point at internal storage, and 0 after updateSaveToSdCard or
     * for a migrated legacy row that was kept on the SD card; readers pass it to setSaved.
     */
    public String isInsideInternalStorage = "IsInsideInternalStorage";
    public String albumTable = "AlbumData";
    /**
     * AlbumData column holding the _ID of the owning DownloadDataNew row. The schema neither
     * enforces nor cascades this link, so deleteDownloadItem removes the album rows itself.
     */
    public String downloadId = "DownloadId";
    /**
     * Legacy DownloadData schema. It is executed only in the version 1 branch of onUpgrade, so
     * that the transfer query has a table to select from.
     */
    public String createOldTableSql = "create table " + downloadTable + " ("
            + idColumn + " integer primary key AUTOINCREMENT, "
            + oldProfileName + " text ,"
            + oldProfilePicUrl + " text ,"
            + oldProfilePicPath + " text ,"
            + mediaFileName + " text ,"
            + mediaFileInternalPath + " text ,"
            + oldIsVideo + " integer ,"
            + oldDownloadTime + " text ,"
            + oldIsInsideInternal + " integer ,"
            + mediaFileSdCardPath + " text ,"
            + sdCardExportTime + " text ,"
            + oldCaption + " text,"
            + oldIsChecked + " integer)";
    /**
     * Per-post schema: profile data, caption, the album flag, and the dimensions, URLs and saved
     * paths of the post's own media item. Flag and dimension columns default to 0, so a migrated
     * row without them reads back as a non-album photo sized 0 by 0.
     */
    String createNewTableSql = "create table " + downloadNewTable + " ("
            + idColumn + " integer primary key AUTOINCREMENT, "
            + instaDataUrl + " text ,"
            + profileName + " text ,"
            + profilePicUrl + " text ,"
            + profilePicPath + " text ,"
            + profileFullName + " text ,"
            + caption + " text ,"
            + isAlbum + " integer DEFAULT 0,"        //0 for false and 1 for true
            + dimensionHeight + " integer DEFAULT 0,"
            + dimensionWidth + " integer DEFAULT 0,"
            + displayUrl + " text ,"
            + displayUrlSavedPath + " text ,"
            + displayMediaType + " integer DEFAULT 0,"  //0 for photo and 1 for video
            + videoUrl + " text ,"
            + videoSavedPath + " text ,"
            + downloadTime + " text ,"
            + isInsideInternalStorage + " integer  DEFAULT 0,"
            + isChecked + " integer DEFAULT 0)";
    /**
     * Album item schema, one row per Media of an album post. It reuses the media column fields of
     * DownloadDataNew and is keyed to the owning post by DownloadId.
     */
    String createAlbumTableSql = "create table " + albumTable + " ("
            + idColumn + " integer primary key AUTOINCREMENT, "
            + downloadId + " integer,"
            + dimensionHeight + " integer DEFAULT 0,"
            + dimensionWidth + " integer DEFAULT 0,"
            + displayUrl + " text ,"
            + displayUrlSavedPath + " text ,"
            + displayMediaType + " integer DEFAULT 0,"
            + videoUrl + " text ,"
            + videoSavedPath + " text)";

    /**
     * Version 3 is passed to SQLiteOpenHelper. On first open, a database file at a lower version
     * triggers onUpgrade, and a missing file triggers onCreate.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 3);

    }


    /**
     * Builds the Media list for one album from a cursor over its AlbumData rows, deleting and
     * skipping any row whose file is gone. Rows are visited by position from 0, so the cursor's
     * position on entry does not matter, and the caller keeps ownership of the cursor and closes
     * it. Example: rows (photo, file present), (video, file missing), (photo, empty path) give a
     * one-item list, and the last two rows are deleted.
     */
    private List<Media> parseMediaItems(Cursor cursor) {
        List<Media> mediaList = new ArrayList<>();

        // Column indexes are looked up once by name and stay valid for every row of this cursor.
        int albumRecordIdIndex = cursor.getColumnIndex(idColumn);
        int albumDimensionHeightIndex = cursor.getColumnIndex(dimensionHeight);
        int albumDimensionWidthIndex = cursor.getColumnIndex(dimensionWidth);
        int albumDisplayUrlIndex = cursor.getColumnIndex(displayUrl);
        int albumDisplayUrlPathIndex = cursor.getColumnIndex(displayUrlSavedPath);
        int albumDisplayMediaTypeIndex = cursor.getColumnIndex(displayMediaType);
        int albumVideoUrlIndex = cursor.getColumnIndex(videoUrl);
        int albumVideoPathIndex = cursor.getColumnIndex(videoSavedPath);

        for (int j = 0; j < cursor.getCount(); j++) {
            cursor.moveToPosition(j);
            Media albumMedia = new Media();
            // The AlbumData _ID is stored on the Media so that updateSaveToSdCard can later update
            // exactly this row.
            int albumRecordId = cursor.getInt(albumRecordIdIndex);
            albumMedia.setAlbumRecordId(albumRecordId);
            albumMedia.setDimensions(new Dimensions(
                    cursor.getInt(albumDimensionHeightIndex),
                    cursor.getInt(albumDimensionWidthIndex)));
            boolean isVideo = cursor.getInt(albumDisplayMediaTypeIndex) == 1;
            albumMedia.setVideo(isVideo);
            // A video item needs its saved video file. If the path is empty or the file is gone,
            // the row is deleted and the loop moves on without adding it. Passing false keeps the
            // connection open, because this cursor is still being read.
            if (isVideo) {
                if (AppUtils.isNullOrEmpty(cursor.getString(albumVideoPathIndex))) {
                    deleteAlbumDataItem(cursor.getInt(albumRecordIdIndex), false);
                    continue;
                } else if (!new File(cursor.getString(albumVideoPathIndex)).exists()) {
                    deleteAlbumDataItem(cursor.getInt(albumRecordIdIndex), false);
                    continue;
                } else {
                    albumMedia.setVideoUrl(cursor.getString(albumVideoUrlIndex));
                    albumMedia.setVideoSavedPath(cursor.getString(albumVideoPathIndex));
                }
            }
            // For photos the display file decides: an empty path or a missing file deletes the row
            // and nothing is added. Videos always reach the else branch, so a video whose video
            // file exists but whose display path is empty is added without display fields.
            if (AppUtils.isNullOrEmpty(cursor.getString(albumDisplayUrlPathIndex)) && !isVideo) {
                //there is no file..delete item from database
                deleteAlbumDataItem(cursor.getInt(albumRecordIdIndex), false);
            } else if (!AppUtils.isNullOrEmpty(cursor.getString(albumDisplayUrlPathIndex)) &&
                    !new File(cursor.getString(albumDisplayUrlPathIndex)).exists()
                    && !isVideo) {
                deleteAlbumDataItem(cursor.getInt(albumRecordIdIndex), false);
            } else {
                if (!AppUtils.isNullOrEmpty(cursor.getString(albumDisplayUrlPathIndex))) {
                    albumMedia.setDisplayUrl(cursor.getString(albumDisplayUrlIndex));
                    albumMedia.setDisplayMediaSavedPath(cursor.getString(albumDisplayUrlPathIndex));
                }
                mediaList.add(albumMedia);
            }
        }
        return mediaList;
    }


    /**
     * Copies every legacy DownloadData row into DownloadDataNew. IsVideo maps to DisplayMediaType,
     * and the saved path is taken from the internal or the SD card column according to
     * IsInsideInternal. It works on the connection passed in rather than the shared field, because
     * SQLiteOpenHelper rejects calls to its own database getters made from inside onUpgrade.
     */
    private void transferOldTableDataToNew(SQLiteDatabase sqLiteDatabase) {
        Log.d(logTag, "transferOldTableDataToNew: ");
        Cursor cursor = sqLiteDatabase
                .rawQuery("select *from " + downloadTable + " ORDER BY " + idColumn + " ASC", null);
        if (cursor.getCount() > 0) {
            Log.d(logTag, "transferOldTableDataToNew: cursor count " + cursor.getCount());
            int idIndex = cursor.getColumnIndex(idColumn);
            int profileNameIndex = cursor.getColumnIndex(oldProfileName);
            int profileUrlIndex = cursor.getColumnIndex(oldProfilePicUrl);
            int profilePicPathIndex = cursor.getColumnIndex(oldProfilePicPath);
            int internalStoragePathIndex = cursor.getColumnIndex(mediaFileInternalPath);
            int downloadTimeIndex = cursor.getColumnIndex(oldDownloadTime);
            int mediaTypeIndex = cursor.getColumnIndex(oldIsVideo);
            int isInsideInternalIndex = cursor.getColumnIndex(oldIsInsideInternal);
            int sdCardPathIndex = cursor.getColumnIndex(mediaFileSdCardPath);
            int captionIndex = cursor.getColumnIndex(oldCaption);
            int isCheckedIndex = cursor.getColumnIndex(oldIsChecked);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(profileName, cursor.getString(profileNameIndex));
                Log.d(logTag, "transferOldTableDataToNew: profile name " + cursor.getString(profileNameIndex));
                contentValues.put(profilePicUrl, cursor.getString(profileUrlIndex));
                Log.d(logTag, "transferOldTableDataToNew: profile pic url " + cursor.getString(profileUrlIndex));
                contentValues.put(profilePicPath, cursor.getString(profilePicPathIndex));
                Log.d(logTag, "transferOldTableDataToNew: profile pic path " + cursor.getString(profilePicPathIndex));
                // Example: a legacy row with IsVideo 0, IsInsideInternal 0 and MediaFileSdCardPath
                // /x/a.jpg becomes DisplayMediaType 0, IsInsideInternalStorage 0 and
                // DisplayUrlSavedPath /x/a.jpg. A video fills VideoSavedPath instead and leaves
                // the display path null.
                if (cursor.getInt(mediaTypeIndex) == 1) {
                    contentValues.put(displayMediaType, 1);
                    Log.d(logTag, "transferOldTableDataToNew: media type video");
                    if (cursor.getInt(isInsideInternalIndex) == 1) {
                        contentValues.put(isInsideInternalStorage, 1);
                        Log.d(logTag, "transferOldTableDataToNew: stored inside internal storage ");
                        contentValues.put(videoSavedPath, cursor.getString(internalStoragePathIndex));
                        Log.d(logTag, "transferOldTableDataToNew: internal storage path " + cursor.getString(internalStoragePathIndex));
                    } else {
                        contentValues.put(isInsideInternalStorage, 0);
                        Log.d(logTag, "transferOldTableDataToNew: media is on sd card");
                        contentValues.put(videoSavedPath, cursor.getString(sdCardPathIndex));
                        Log.d(logTag, "transferOldTableDataToNew: sdcard saved path " + cursor.getString(sdCardPathIndex));
                    }
                } else {
                    contentValues.put(displayMediaType, 0);
                    Log.d(logTag, "transferOldTableDataToNew: media type is image ");
                    if (cursor.getInt(isInsideInternalIndex) == 1) {
                        Log.d(logTag, "transferOldTableDataToNew: media stored on internal storage ");
                        contentValues.put(isInsideInternalStorage, 1);
                        contentValues.put(displayUrlSavedPath, cursor.getString(internalStoragePathIndex));
                        Log.d(logTag, "transferOldTableDataToNew: image save path " + cursor.getString(internalStoragePathIndex));
                    } else {
                        Log.d(logTag, "transferOldTableDataToNew: media stored on sdcard storage ");
                        contentValues.put(isInsideInternalStorage, 0);
                        contentValues.put(displayUrlSavedPath, cursor.getString(sdCardPathIndex));
                        Log.d(logTag, "transferOldTableDataToNew: image save path " + cursor.getString(sdCardPathIndex));
                    }
                }
                // Columns the legacy table lacks, such as InstaDataUrl, ProfileFullName, IsAlbum
                // and the dimensions, are never put, so they take null or their declared default
                // of 0.
                contentValues.put(downloadTime, cursor.getString(downloadTimeIndex));
                contentValues.put(caption, cursor.getString(captionIndex));
                contentValues.put(isChecked, cursor.getInt(isCheckedIndex)
                );
                // insert returns -1 on failure. The id is only logged, so a failed row is skipped
                // and the transfer carries on with the next one.
                long insertId = sqLiteDatabase.insert(downloadNewTable, null, contentValues);
                Log.d(logTag, "transferOldTableDataToNew: new record added with id" + insertId);
            }
        }
        Log.d(logTag, "transferOldTableDataToNew: transfer data done");
        cursor.close();
    }


    /**
     * Returns true only for a non-empty path that names an existing file; a null or empty path
     * returns false without touching the file system.
     */
    private boolean isFileAvailable(String filePath) {
        if (AppUtils.isNullOrEmpty(filePath)) {
            return false;
        } else {
            File fileIn = new File(filePath);
            return fileIn.exists();
        }
    }

    /**
     * Keeps only the file name of the given path and puts AppUtils.getDownloadDirectory() in front
     * of it, so /data/files/p.jpg becomes the download directory followed by /p.jpg. It only
     * computes a string; moving the file is up to the caller.
     */
    private String buildSdCardPath(String file) {
        File fileIn = new File(file);
        return AppUtils.getDownloadDirectory() + File.separator + fileIn.getName();

    }

    /**
     * Loads one post by its DownloadDataNew _ID into an InstaObject. When the album flag is 1, the
     * album items come from AlbumData. Missing media files cause rows to be deleted during the
     * read, as in getAllDownloadItems. The connection is closed on every return path.
     */
    public InstaObject getDownloadItem(long id) {
        InstaObject instaObject = null;
        database = this.getReadableDatabase();
        // The id is a long concatenated into the SQL text, so only a number can reach the query.
        Cursor cursor = database.rawQuery("select *from " + downloadNewTable + " where " + idColumn + "=" + id, null);
        if (cursor.getCount() > 0) {
            int dbId, parentId;
            int idColumnIndex = cursor.getColumnIndex(idColumn);
            int instaDataUrlIndex = cursor.getColumnIndex(instaDataUrl);
            int profileNameIndex = cursor.getColumnIndex(profileName);
            int profileImageUrlIndex = cursor.getColumnIndex(profilePicUrl);
            int profileImageSavePathIndex = cursor.getColumnIndex(profilePicPath);
            int profileNameFull = cursor.getColumnIndex(profileFullName);
            int captionIndex = cursor.getColumnIndex(caption);
            int isAlbumIndex = cursor.getColumnIndex(isAlbum);
            int displayUrlHeightIndex = cursor.getColumnIndex(dimensionHeight);
            int displayUrlWidthIndex = cursor.getColumnIndex(dimensionWidth);
            int displayUrlIndex = cursor.getColumnIndex(displayUrl);
            int displayUrlSavedPathIndex = cursor.getColumnIndex(displayUrlSavedPath);
            int displayMediaTypeIndex = cursor.getColumnIndex(displayMediaType);
            int videoUrlIndex = cursor.getColumnIndex(videoUrl);
            int videoPathIndex = cursor.getColumnIndex(videoSavedPath);
            int downloadTimeIndex = cursor.getColumnIndex(downloadTime);
            int isSavedIndex = cursor.getColumnIndex(isInsideInternalStorage);

            cursor.moveToFirst();
            parentId = cursor.getInt(idColumnIndex);
            dbId = parentId;
            instaObject = new InstaObject();
            instaObject.setRecordId(dbId);
            instaObject.setInstaDataUrl(cursor.getString(instaDataUrlIndex));
            boolean isAlbum = cursor.getInt(isAlbumIndex) == 1;
            instaObject.setPrivate(isAlbum);
            if (isAlbum) {
                // Album items are matched on DownloadId equal to this post's _ID. The value is
                // quoted, but SQLite applies the column's integer affinity to the literal, so it
                // still matches numerically.
                Cursor albumCursor = database.rawQuery("select *from " + albumTable + " where " + downloadId + "='" + parentId + "'", null);
                if (albumCursor.getCount() > 0) {
                    List<Media> mediaList = parseMediaItems(albumCursor);
                    // An album whose items have all been pruned, or that has none, is removed and
                    // the method returns null. Callers must handle null here as well as for an
                    // unknown id.
                    if (mediaList.size() > 0) {
                        instaObject.setMediaList(mediaList);
                        albumCursor.close();
                    } else {
                        deleteDataItem(dbId, false);
                        albumCursor.close();
                        cursor.close();
                        database.close();
                        return null;
                    }
                } else {
                    deleteDataItem(dbId, false);
                    albumCursor.close();
                    cursor.close();
                    database.close();
                    return null;
                }
            }
            // The post row carries one Media of its own even for albums, filled from the row's
            // display and video columns.
            Media media = new Media();
            boolean isVideo = cursor.getInt(displayMediaTypeIndex) == 1;
            media.setVideo(isVideo);
            media.setDimensions(new Dimensions(
                    cursor.getInt(displayUrlHeightIndex),
                    cursor.getInt(displayUrlWidthIndex)));
            // For a video post, an empty or missing video path deletes the post row; the video
            // fields are filled only when the file exists.
            if (isVideo) {
                if (AppUtils.isNullOrEmpty(cursor.getString(videoPathIndex))) {
                    deleteDataItem(dbId, false);
                } else if (!new File(cursor.getString(videoPathIndex)).exists()) {
                    deleteDataItem(dbId, false);
                } else {
                    media.setVideoSavedPath(cursor.getString(videoPathIndex));
                    media.setVideoUrl(cursor.getString(videoUrlIndex));
                }
            }
            // These photo-file checks apply only to single photos. For videos and albums the else
            // branch copies whatever display URL and path the row holds.
            if (!isVideo && !isAlbum && AppUtils.isNullOrEmpty(cursor.getString(displayUrlSavedPathIndex))) {
                //there is no file..delete item from database
                deleteDataItem(dbId, false);
            } else if (!isVideo && !isAlbum && !new File(cursor.getString(displayUrlSavedPathIndex)).exists()) {
                deleteDataItem(dbId, false);
            } else {
                media.setDisplayUrl(cursor.getString(displayUrlIndex));
                media.setDisplayMediaSavedPath(cursor.getString(displayUrlSavedPathIndex));
            }
            instaObject.setMedia(media);
            instaObject.setText(cursor.getString(captionIndex));
            instaObject.setUsername(cursor.getString(profileNameIndex));
            instaObject.setProfilePicUrl(cursor.getString(profileImageUrlIndex));
            instaObject.setProfilePicDataPath(cursor.getString(profileImageSavePathIndex));
            instaObject.setFullName(cursor.getString(profileNameFull));
            instaObject.setDownloadTime(cursor.getString(downloadTimeIndex));
            instaObject.setSaved(cursor.getInt(isSavedIndex) == 1);

            // Both the cursor and the connection are closed before returning, on this path and on
            // the not-found path alike.
            cursor.close();
            database.close();


        } else {
            cursor.close();
            database.close();
        }
        return instaObject;
    }

    /**
     * Writes a new post row and, for an album, one AlbumData row per media item, then returns the
     * same object with its record id set to the new _ID, or to -1 if the insert failed. getMedia()
     * and its dimensions must be non-null, and for albums getMediaList() must be too, because they
     * are dereferenced directly.
     */
    public InstaObject insertDownloadItem(InstaObject instaObject) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(instaDataUrl, instaObject.getInstaDataUrl());
        contentValues.put(profileName, instaObject.getUsername());
        contentValues.put(profilePicUrl, instaObject.getProfilePicUrl());
        contentValues.put(profilePicPath, instaObject.getProfilePicDataPath());
        contentValues.put(profileFullName, instaObject.getFullName());
        contentValues.put(caption, instaObject.getText());
        // Booleans go into the integer flag columns as 1 or 0, which matches the getInt(...) == 1
        // checks in the readers.
        contentValues.put(isAlbum, instaObject.isAlbum());
        contentValues.put(dimensionHeight, instaObject.getMedia().getDimensions().getHeight());
        contentValues.put(dimensionWidth, instaObject.getMedia().getDimensions().getWidth());
        contentValues.put(displayUrl, instaObject.getMedia().getDisplayUrl());
        contentValues.put(displayUrlSavedPath, instaObject.getMedia().getDisplayMediaSavedPath());
        contentValues.put(displayMediaType, instaObject.getMedia().isVideo());
        contentValues.put(videoUrl, instaObject.getMedia().getVideoUrl());
        contentValues.put(videoSavedPath, instaObject.getMedia().getVideoSavedPath());
        // Epoch milliseconds stored in a text column. Readers get it back with getString and pass
        // it on through the download time field.
        contentValues.put(downloadTime, System.currentTimeMillis());
        // New rows start as internal storage and unchecked, so each insert raises
        // getUncheckedCount by one until markAllChecked runs.
        contentValues.put(isInsideInternalStorage, 1);
        contentValues.put(isChecked, 0);

        database = this.getWritableDatabase();
        long id = database.insert(downloadNewTable, null, contentValues);
        // Album rows are written only after a successful main insert, because their DownloadId is
        // the new _ID. A failed insert gives -1, and 0 is excluded as well.
        if (id != 0 && id != -1 && instaObject.isAlbum()) {
            for (Media media : instaObject.getMediaList()) {
                ContentValues albumValues = new ContentValues();
                albumValues.put(downloadId, id);
                albumValues.put(dimensionHeight, media.getDimensions().getHeight());
                albumValues.put(dimensionWidth, media.getDimensions().getWidth());
                albumValues.put(displayUrl, media.getDisplayUrl());
                albumValues.put(displayUrlSavedPath, media.getDisplayMediaSavedPath());
                albumValues.put(displayMediaType, media.isVideo());
                albumValues.put(videoUrl, media.getVideoUrl());
                albumValues.put(videoSavedPath, media.getVideoSavedPath());
                // Each media object receives its AlbumData _ID here, which updateSaveToSdCard
                // later uses to find its row.
                media.setAlbumRecordId(database.insert(albumTable, null, albumValues));
                albumValues.clear();
            }
        }
        instaObject.setRecordId(id);
        contentValues.clear();
        database.close();
        return instaObject;

    }

    /**
     * Returns every post as an InstaObject, newest _ID first, and prunes while reading. An album
     * with no remaining valid items, a video whose file is missing and a single photo whose file
     * is missing are all deleted from the database and left out of the list. An empty table gives
     * an empty list, never null.
     */
    public List<InstaObject> getAllDownloadItems() {
        List<InstaObject> instaObjectList = new ArrayList<>();
        database = this.getReadableDatabase();
        Cursor cursor = database
                .rawQuery("select *from " + downloadNewTable + " ORDER BY " + idColumn + " DESC", null);
        if (cursor.getCount() > 0) {
            int dbId, parentId;
            int idColumnIndex = cursor.getColumnIndex(idColumn);
            int instaDataUrlIndex = cursor.getColumnIndex(instaDataUrl);
            int profileNameIndex = cursor.getColumnIndex(profileName);
            int profileImageUrlIndex = cursor.getColumnIndex(profilePicUrl);
            int profileImageSavePathIndex = cursor.getColumnIndex(profilePicPath);
            int profileNameFull = cursor.getColumnIndex(profileFullName);
            int captionIndex = cursor.getColumnIndex(caption);
            int isAlbumIndex = cursor.getColumnIndex(isAlbum);
            int displayUrlHeightIndex = cursor.getColumnIndex(dimensionHeight);
            int displayUrlWidthIndex = cursor.getColumnIndex(dimensionWidth);
            int displayUrlIndex = cursor.getColumnIndex(displayUrl);
            int displayUrlSavedPathIndex = cursor.getColumnIndex(displayUrlSavedPath);
            int displayMediaTypeIndex = cursor.getColumnIndex(displayMediaType);
            int videoUrlIndex = cursor.getColumnIndex(videoUrl);
            int videoPathIndex = cursor.getColumnIndex(videoSavedPath);
            int downloadTimeIndex = cursor.getColumnIndex(downloadTime);
            int isSavedIndex = cursor.getColumnIndex(isInsideInternalStorage);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                parentId = cursor.getInt(idColumnIndex);
                dbId = parentId;
                InstaObject instaObject = new InstaObject();
                instaObject.setRecordId(dbId);
                instaObject.setInstaDataUrl(cursor.getString(instaDataUrlIndex));
                boolean isAlbum = cursor.getInt(isAlbumIndex) == 1;
                instaObject.setPrivate(isAlbum);
                // Album items come from parseMediaItems, which prunes item rows. If none remain,
                // or none existed, the post row is deleted and skipped with continue.
                if (isAlbum) {
                    Cursor albumCursor = database.rawQuery("select *from " + albumTable + " where " + downloadId + "='"+parentId+"'", null);
                    if (albumCursor.getCount() > 0) {
                        List<Media> mediaList = parseMediaItems(albumCursor);
                        if (mediaList.size() > 0) {
                            instaObject.setMediaList(mediaList);
                            albumCursor.close();
                        } else {
                            deleteDataItem(dbId, false);
                            albumCursor.close();
                            continue;
                        }
                    } else {
                        deleteDataItem(dbId, false);
                        albumCursor.close();
                        continue;
                    }
                }
                Media media = new Media();
                boolean isVideo = cursor.getInt(displayMediaTypeIndex) == 1;
                media.setVideo(isVideo);
                media.setDimensions(new Dimensions(
                        cursor.getInt(displayUrlHeightIndex),
                        cursor.getInt(displayUrlWidthIndex)));
                // A video post is deleted and skipped when its video path is empty or its file is
                // missing; otherwise both video fields are set before the display checks below.
                if (isVideo) {
                    if (AppUtils.isNullOrEmpty(cursor.getString(videoPathIndex))) {
                        deleteDataItem(dbId, false);
                        continue;
                    } else if (!new File(cursor.getString(videoPathIndex)).exists()) {
                        deleteDataItem(dbId, false);
                        continue;
                    } else {
                        media.setVideoSavedPath(cursor.getString(videoPathIndex));
                        media.setVideoUrl(cursor.getString(videoUrlIndex));
                    }
                }
                // These two checks apply only to single photos. An empty or missing display file
                // deletes the row, and the row is left out because the add to the list sits only
                // in the else branch.
                if (!isVideo && !isAlbum && AppUtils.isNullOrEmpty(cursor.getString(displayUrlSavedPathIndex))) {
                    //there is no file..delete item from database
                    deleteDataItem(dbId, false);
                } else if (!isVideo && !isAlbum && !isFileAvailable(cursor.getString(displayUrlSavedPathIndex))) {
                    deleteDataItem(dbId, false);
                } else {
                    // a missing display file is kept with an empty saved path
                    if ((!isVideo && !isAlbum) || isFileAvailable(cursor.getString(displayUrlSavedPathIndex))) {

                        media.setDisplayUrl(cursor.getString(displayUrlIndex));
                        media.setDisplayMediaSavedPath(cursor.getString(displayUrlSavedPathIndex));

                    } else {
                        // Example: an album whose cover path names a deleted file lands here and
                        // stays listed, with its DisplayUrl and an empty saved path. A null path
                        // lands here too, because isFileAvailable returns false for it.
                        media.setDisplayUrl(cursor.getString(displayUrlIndex));
                        media.setDisplayMediaSavedPath("");


                    }
                    // Only rows that reach this point are added; every deleting branch above skips
                    // the add.
                    instaObject.setMedia(media);
                    instaObject.setText(cursor.getString(captionIndex));
                    instaObject.setUsername(cursor.getString(profileNameIndex));
                    instaObject.setProfilePicUrl(cursor.getString(profileImageUrlIndex));
                    instaObject.setProfilePicDataPath(cursor.getString(profileImageSavePathIndex));
                    instaObject.setFullName(cursor.getString(profileNameFull));
                    instaObject.setDownloadTime(cursor.getString(downloadTimeIndex));
                    instaObject.setSaved(cursor.getInt(isSavedIndex) == 1);
                    instaObjectList.add(instaObject);
                }
            }
        }
        // Only the cursor is closed here; the connection fetched above stays open after return.
        cursor.close();
        return instaObjectList;
    }

    /**
     * Deletes one DownloadDataNew row by _ID and leaves its AlbumData rows in place;
     * deleteDownloadItem deletes those rows first. The readers pass closeDatabase false because
     * they are still iterating a cursor from this helper, and deleteDownloadItem passes true to
     * release the connection.
     */
    public void deleteDataItem(long itemID, boolean closeDatabase) {
        database = getWritableDatabase();
        // The id is bound as a string argument; an unknown id deletes 0 rows and only that count
        // is logged.
        int rows = database.delete(downloadNewTable, idColumn + "=?", new String[]{String.valueOf(itemID)});
        Log.d(logTag, "deleteDataItem: " + rows + " rows deleted id = " + itemID);
        if (closeDatabase) {
            database.close();
        }
    }

    /**
     * Returns true when at least one post row stores exactly this profile name, compared
     * case-sensitively under SQLite's default collation. A null or empty name returns false
     * without opening the database.
     */
    public boolean isProfileAvailable(String userName) {
        if (!AppUtils.isNullOrEmpty(userName)) {
            Log.d(logTag, "isProfileAvailable: ");
            database = getReadableDatabase();
            Cursor cursor = database.rawQuery("select " + profileName + " from " + downloadNewTable
                    + " where " + profileName + "=?", new String[]{userName});
            if (cursor.getCount() > 0) {
                Log.d(logTag, "isProfileAvailable: cursor.getCount()>0");
                cursor.close();
                database.close();
                Log.d(logTag, "isProfileAvailable: Profile is available..return true");
                return true;
            } else {
                Log.d(logTag, "isProfileAvailable: Profile not available..return false");
                cursor.close();
                database.close();
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Counts posts whose IsChecked is 0 by selecting those rows and taking the cursor size; each
     * insert adds one, and markAllChecked brings it back to 0.
     */
    public int getUncheckedCount() {
        Log.d(logTag, "getUnCheckCountData: ");
        database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select " + isChecked + " from " + downloadNewTable + " where " + isChecked + "=?", new String[]{String.valueOf(0)});
        int uncheckCount = cursor.getCount();
        cursor.close();
        database.close();
        Log.d(logTag, "getUnCheckCountData: found Unchecked Data Count =" + uncheckCount);
        return uncheckCount;
    }

    /**
     * Rewrites the stored paths of a post, and of each of its album items, to the same file names
     * under the download directory, and marks the post as no longer internal. The object is
     * changed in place and returned, so its paths match the rows after the call. Album rows are
     * found by each Media's album record id, which insertDownloadItem or parseMediaItems set.
     */
    public InstaObject updateSaveToSdCard(InstaObject instaObject) {
        Log.d(logTag, "updateSaveToSdCard: ");
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(isInsideInternalStorage, 0);
        // The display path is rewritten only when it is non-empty, so a post without a display
        // file keeps its null or empty path.
        if (!AppUtils.isNullOrEmpty(instaObject.getMedia().getDisplayMediaSavedPath())) {
            values.put(displayUrlSavedPath, buildSdCardPath(instaObject.getMedia().getDisplayMediaSavedPath()));
            instaObject.getMedia().setDisplayMediaSavedPath(buildSdCardPath(instaObject.getMedia().getDisplayMediaSavedPath()));
        }
        // For a video post the video path is rewritten whenever isVideo is true, starting from the
        // Media's current saved path.
        if (instaObject.getMedia().isVideo()) {
            values.put(videoSavedPath, buildSdCardPath(instaObject.getMedia().getVideoSavedPath()));
            instaObject.getMedia().setVideoSavedPath(buildSdCardPath(instaObject.getMedia().getVideoSavedPath()));
        }

        // Each album item gets its own ContentValues, in which the display path and the video path
        // are each rewritten only when non-empty.
        if (instaObject.isAlbum()) {
            for (Media albumMedia : instaObject.getMediaList()) {
                ContentValues albumValue = new ContentValues();
                if (!AppUtils.isNullOrEmpty(albumMedia.getDisplayMediaSavedPath())) {
                    albumValue.put(displayUrlSavedPath, buildSdCardPath(albumMedia.getDisplayMediaSavedPath()));
                    albumMedia.setDisplayMediaSavedPath(buildSdCardPath(albumMedia.getDisplayMediaSavedPath()));
                }
                if (!AppUtils.isNullOrEmpty(albumMedia.getVideoSavedPath())) {
                    albumValue.put(videoSavedPath, buildSdCardPath(albumMedia.getVideoSavedPath()));
                    albumMedia.setVideoSavedPath(buildSdCardPath(albumMedia.getVideoSavedPath()));
                }
                database.update(albumTable, albumValue, idColumn + "=?", new String[]{String.valueOf(albumMedia.getAlbumRecordId())});
            }
        }

        // The post row is updated last, by record id; IsInsideInternalStorage 0 is always part of
        // the values.
        long updateRows = database.update(downloadNewTable, values, idColumn + "=?", new String[]{String.valueOf(instaObject.getRecordId())});
        Log.d(logTag, "updateSaveToSdCard: " + updateRows + " rows updated");
        database.close();
        // setSaved(false) mirrors the stored IsInsideInternalStorage of 0, the same mapping the
        // readers use for that column.
        instaObject.setSaved(false);
        return instaObject;
    }

    /**
     * Deletes a single AlbumData row by its own _ID, the album record id, not by DownloadId.
     * parseMediaItems calls it with false while its cursor is still open.
     */
    public void deleteAlbumDataItem(long itemID, boolean closeDatabase) {
        database = getWritableDatabase();
        int rows = database.delete(albumTable, idColumn + "=?", new String[]{String.valueOf(itemID)});
        Log.d(logTag, "deleteAlbumDataItem: " + rows + " rows deleted id = " + itemID);
        if (closeDatabase) {
            database.close();
        }
    }

    /**
     * Sets IsChecked to 1 on every row still at 0, after which getUncheckedCount returns 0 until
     * the next insert. The connection is left open.
     */
    public void markAllChecked() {
        Log.d(logTag, "updateAllDataToChecked: ");
        database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(isChecked, 1);
        int rows = database.update(downloadNewTable,
                values,
                isChecked + "=?",
                new String[]{String.valueOf(0)}
        );
        Log.d(logTag, "updateAllDataToChecked: " + rows + " unchecked records updated");

    }

    /**
     * Removes a post completely. For an album its AlbumData rows are deleted by DownloadId first,
     * then the post row goes through deleteDataItem with closeDatabase true, which closes the
     * connection used for both steps.
     */
    public void deleteDownloadItem(InstaObject instaObject) {
        database = getWritableDatabase();
        // The album flag of the passed object, not the stored row, decides whether the item rows
        // are deleted.
        if (instaObject.isAlbum()) {
            database.delete(albumTable, downloadId + "=?", new String[]{String.valueOf(instaObject.getRecordId())});
        }
        deleteDataItem(instaObject.getRecordId(), true);
    }

    /**
     * Returns one Profile per distinct ProfileName, built from the id, name, full name and picture
     * columns. With GROUP BY on ProfileName, SQLite takes the other columns of each group from one
     * of its rows, so they need not come from the newest post. Groups are ordered by that chosen
     * _ID, descending, and rows with a null name form a single group.
     */
    public List<Profile> getProfiles() {
        List<Profile> profiles = new ArrayList<>();
        database = this.getReadableDatabase();
        Cursor cursor = database.query(true,
                downloadNewTable,
                new String[]{idColumn, instaDataUrl, profileName, profilePicUrl, profilePicPath, profileFullName},
                null,
                null,
                profileName,
                null,
                idColumn + " DESC",
                null);

        if (cursor.getCount() > 0) {
            int idColumnIndex = cursor.getColumnIndex(idColumn);
            int profileNameIndex = cursor.getColumnIndex(profileName);
            int profileFullNameIndex = cursor.getColumnIndex(profileFullName);
            int profilePicPathIndex = cursor.getColumnIndex(profilePicPath);
            int profilePicUrlIndex = cursor.getColumnIndex(profilePicUrl);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Profile profile = new Profile(cursor.getInt(idColumnIndex));
                profile.setUsername(cursor.getString(profileNameIndex));
                profile.setFullName(cursor.getString(profileFullNameIndex));
                profile.setProfilePicPath(cursor.getString(profilePicPathIndex));
                profile.setProfilePicUrl(cursor.getString(profilePicUrlIndex));
                profiles.add(profile);
            }
        }
        cursor.close();
        database.close();
        return profiles;
    }

    /**
     * Runs only when no database file exists. It creates the current post and album tables but
     * never the legacy one, so a fresh install has nothing to transfer.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(logTag, "onCreate: ");
        sqLiteDatabase.execSQL(createNewTableSql);
        sqLiteDatabase.execSQL(createAlbumTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(logTag, "onUpgrade: ");
        // Cases are keyed on the version being upgraded from; version 1 goes on into the steps of
        // version 2.
        switch (oldVersion) {
            case 1:
                // Creating the legacy table here lets the version 2 steps that follow read from
                // it; the transfer then copies whatever rows it holds.
                sqLiteDatabase.execSQL(createOldTableSql);
            case 2:
                sqLiteDatabase.execSQL(createNewTableSql);
                sqLiteDatabase.execSQL(createAlbumTableSql);
                // The transfer runs after both new tables exist, because it inserts into
                // DownloadDataNew; the legacy table is left in place afterwards.
                transferOldTableDataToNew(sqLiteDatabase);
                Log.d(logTag, "onUpgrade: ");
                break;
            // Any other starting version, including 3, changes nothing.
            default:
                break;
        }
    }
}
