/*
 * Holds one downloaded post: caption text, author details, the main media and, for albums, the
 * list of album items. InstaDownloader reads the remote URLs from it. As files finish, it writes
 * local saved paths back into the Media objects and into the profile picture path. The object is
 * Serializable, and its Media fields are too, so a post can be serialized along with its media.
 */
package privatia.instadownloader.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstaObject implements Serializable{
    /**
     * Stays -1 until setRecordId is called.
     */
    private long recordId = -1;
    /**
     * The main item, which is downloaded for albums too, alongside the items in mediaList.
     */
    private Media media;
    private String instaDataUrl = "";
    private String text = "";
    private boolean isPrivate = false;
    /**
     * Non-empty only for albums; isAlbum is derived from its size, so there is no separate album
     * flag to keep in step.
     */
    private List<Media> mediaList = new ArrayList<>();
    private String username = "";
    private String fullName = "";
    private String profilePicUrl = "";
    /**
     * Stays empty until a profile picture is saved; InstaDownloader also resets it to empty when
     * the post has no username.
     */
    private String profilePicDataPath = "";
    private String downloadTime = "";
    private boolean isSaved = false;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setInstaDataUrl(String instaDataUrl) {
        this.instaDataUrl = instaDataUrl;
    }

    public void setText(String text) {this.text = text;}

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public Media getMedia() {
        return media;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setProfilePicDataPath(String profilePicDataPath) {
        this.profilePicDataPath = profilePicDataPath;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * A post counts as an album as soon as mediaList holds a single item.
     */
    public boolean isAlbum() {
        return mediaList.size() > 0;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public String getText() {return text;}

    public String getInstaDataUrl() {
        return instaDataUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getProfilePicDataPath() {
        return profilePicDataPath;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isSaved() {
        return isSaved;
    }

    /**
     * isSaved, recordId and downloadTime are left out of this text.
     */
    @Override
    public String toString() {
        return "InstaObject{" +
                "instaDataUrl='" + instaDataUrl + '\'' +
                ", media=" + media +
                ", text='" + text + '\'' +
                ", isAlbum=" + isAlbum() +
                ", mediaList=" + mediaList +
                ", username='" + username + '\'' +
                ", full_name='" + fullName + '\'' +
                ", profile_pic_url='" + profilePicUrl + '\'' +
                ", profile_pic_data_path='" + profilePicDataPath + '\'' +
                '}';
    }
}
