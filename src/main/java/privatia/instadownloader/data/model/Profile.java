/*
 * Holds a user's name and profile picture for a record id given at construction. The fields start
 * null, and each getter returns an empty string in place of any value that AppUtils.isNullOrEmpty
 * flags.
 */
package privatia.instadownloader.data.model;

import java.io.Serializable;

import privatia.instadownloader.util.AppUtils;

public class Profile implements Serializable {
    /**
     * Set only through the constructor, so the -1 default is always replaced.
     */
    private long recordId = -1;
    private String profilePicPath;
    private String profilePicUrl;
    private String username;
    private String fullName;

    public Profile(long recordId) {
        this.recordId = recordId;
    }

    public String getUsername() {
        return AppUtils.isNullOrEmpty(username) ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return AppUtils.isNullOrEmpty(fullName) ? "" : fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicPath() {
        return AppUtils.isNullOrEmpty(profilePicPath) ? "" : profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
