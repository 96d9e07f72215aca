package privatia.instadownloader.data.model;

import java.io.Serializable;

import privatia.instadownloader.util.AppUtils;

/**
 * Its getters turn null or empty values into "", so callers never get null from them.
 */
public class Profile implements Serializable {
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private long recordId = -1;
    private String thumbnailUrl;
    private String thumbnailPath;
    private String profilePicUrl;
    private String profilePicPath;

    public Profile(long recordId) {
        this.recordId = recordId;
    }

    public String getProfilePicUrl() {
        return AppUtils.isNullOrEmpty(profilePicUrl) ? "" : profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicPath() {
        return AppUtils.isNullOrEmpty(profilePicPath) ? "" : profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getThumbnailUrl() {
        return AppUtils.isNullOrEmpty(thumbnailUrl) ? "" : thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
