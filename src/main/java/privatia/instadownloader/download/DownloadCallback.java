/*
 * Receives progress, the finished post, or an error message from InstaDownloader as a post
 * downloads.
 */
package privatia.instadownloader.download;

import privatia.instadownloader.data.model.InstaObject;

public interface DownloadCallback {
    void onProgress(int progress, boolean isAlbum, boolean isVideo, int index, int listSize);

    void onFinished(InstaObject post);

    void onError(String errorMsg);
}
