/*
 * Holds one picture or video of a post: its remote URLs, the local paths where the downloader
 * saved its files, and its dimensions. It is Serializable so it can travel inside a serialized
 * InstaObject.
 */
package privatia.instadownloader.data.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import privatia.instadownloader.util.AppUtils;

public class Media implements Serializable {
    /**
     * Stays -1 until setAlbumRecordId is called.
     */
    private long albumRecordId = -1;
    private Dimensions dimensions;
    private String displayUrl = "";
    /**
     * Both saved paths stay empty until the matching file is saved; getSavedFiles and the
     * downloader's cleanup treat an empty path as nothing saved.
     */
    private String displayMediaSavedPath = "";
    private String videoUrl = "";
    private String videoSavedPath = "";
    private boolean isVideo;

    public Dimensions getDimensions() {
        return dimensions;
    }

    public void setAlbumRecordId(long albumRecordId) {
        this.albumRecordId = albumRecordId;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDisplayMediaSavedPath(String displayMediaSavedPath) {
        this.displayMediaSavedPath = displayMediaSavedPath;
    }

    public void setVideoSavedPath(String videoSavedPath) {
        this.videoSavedPath = videoSavedPath;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getDisplayMediaSavedPath() {
        return displayMediaSavedPath;
    }

    public String getVideoSavedPath() {
        return videoSavedPath;
    }

    public long getAlbumRecordId() {
        return albumRecordId;
    }

    /**
     * Returns zero, one or two files, with the display file first. Paths that
     * AppUtils.isNullOrEmpty flags are skipped, so an item with only a picture gives one file. The
     * File objects are built from the stored paths alone and do not check that the files still
     * exist.
     */
    public List<File> getSavedFiles() {
        List<File> files = new ArrayList<>();
        if (!AppUtils.isNullOrEmpty(displayMediaSavedPath)) {
            files.add(new File(displayMediaSavedPath));
        }
        if (!AppUtils.isNullOrEmpty(videoSavedPath)) {
            files.add(new File(videoSavedPath));
        }
        return files;
    }

    @Override
    public String toString() {
        return "Media{" +
                "albRecID=" + albumRecordId +
                ", dimensions=" + dimensions +
                ", display_url='" + displayUrl + '\'' +
                ", display_media_saved_path='" + displayMediaSavedPath + '\'' +
                ", video_url='" + videoUrl + '\'' +
                ", video_saved_path='" + videoSavedPath + '\'' +
                ", is_video=" + isVideo +
                '}';
    }
}
