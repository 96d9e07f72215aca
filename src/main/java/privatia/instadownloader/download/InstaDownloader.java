/*
 * Downloads one post's files into the app's internal data folder and reports to a
 * DownloadCallback. download() fetches the profile picture, then the main media, then each album
 * item in order. Every FileDownloader blocks, so each listener has fired before the next step
 * starts. Results go back into the shared post as saved paths, and an error flag shared with the
 * listeners stops the later steps. On a failure, cleanUp deletes the files already recorded on the
 * post's media.
 */
package privatia.instadownloader.download;

import android.text.TextUtils;

import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Media;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InstaDownloader {

    /**
     * The post is read for URLs and written with saved paths as each file completes, so the object
     * passed to onFinished carries the results.
     */
    private InstaObject post;
    private DownloadCallback callback;

    public InstaDownloader(InstaObject post, DownloadCallback callback) {
        this.post = post;
        this.callback = callback;
    }

    private boolean downloadMedia(Media media) {
        // A one-element array so the anonymous listeners can set it. It is read after each
        // download() returns, which works because download blocks until its listener has run.
        final boolean[] isError = {false};
        // download video
        if (media.isVideo()) {
            new VideoDownloader(media.getVideoUrl(), buildFileName(true), new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    // For albums the main item reports no progress and never finishes the post;
                    // the album items report their own progress below.
                    if (!post.isAlbum()) {
                        callback.onProgress(progress, false, true, 0, 0);
                    }
                }

                @Override
                public void onError(String err) {
                    callback.onError(err);
                    isError[0] = true;
                    cleanUp();
                }

                @Override
                public void onComplete(String savePath) {
                    // Writes through post.getMedia() rather than media; the two are the same
                    // object, since download() is the only caller.
                    post.getMedia().setVideoSavedPath(savePath);
                    if (!post.isAlbum()) {
                        // A video that also has a display image finishes only after that image, in
                        // the block below; without an image it finishes here.
                        if (TextUtils.isEmpty(media.getDisplayUrl())) {
                            callback.onFinished(post);
                        }
                    }
                }
            }).download();
        }
        // download image, unless the video failed
        if (!TextUtils.isEmpty(media.getDisplayUrl()) && !isError[0]) {
            new ImageDownloader(media.getDisplayUrl(), buildFileName(false), new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    if (!post.isAlbum()) {
                        // A single video has already shown progress for its video file, so the
                        // progress of its picture is not reported.
                        if (!post.getMedia().isVideo()){
                            callback.onProgress(progress, false, false, 0, 0);
                        }
                    }
                }

                @Override
                public void onError(String err) {
                    // Image failures on albums or videos are not reported and do not set the error
                    // flag; a single video, saved already, then finishes without its picture.
                    if (!post.isAlbum() && !media.isVideo()) {
                        callback.onError(err);
                        isError[0] = true;
                        cleanUp();
                    } else if (!post.isAlbum()) {
                        callback.onFinished(post);
                    }
                }

                @Override
                public void onComplete(String savePath) {
                    post.getMedia().setDisplayMediaSavedPath(savePath);
                    if (!post.isAlbum()) {
                        callback.onFinished(post);
                    }
                }
            }).download();
        }
        // True tells download() to skip the album items.
        return isError[0];
    }

    private void downloadMediaList() {
        List<Media> mediaList = post.getMediaList();
        final boolean[] isError = {false};
        // When called from download() the list is never empty here, because isAlbum needs at least
        // one item; a direct call with an empty list reports an error and the loop does nothing.
        if (mediaList.size() <= 0) {
            callback.onError("empty media list");
        }
        for (int i = 0; i < post.getMediaList().size(); i++) {
            final int index = i;
            final Media media = post.getMediaList().get(i);
            // download video
            if (media.isVideo()) {
                new VideoDownloader(media.getVideoUrl(), buildFileName( true), new FileDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        // The index is sent 1-based: the third of five items reports index 3 and
                        // listSize 5.
                        callback.onProgress(progress, true, true, index + 1, post.getMediaList().size());
                    }

                    @Override
                    public void onError(String err) {
                        callback.onError(err);
                        isError[0] = true;
                        cleanUp();
                    }

                    @Override
                    public void onComplete(String savePath) {
                        post.getMediaList().get(index).setVideoSavedPath(savePath);
                        // Only the last item ends the album; earlier items just record their
                        // paths.
                        if (index == post.getMediaList().size() - 1) {
                            if (TextUtils.isEmpty(media.getDisplayUrl())) {
                                callback.onFinished(post);
                            }
                        }
                    }
                }).download();
            }
            // download image
            if (!TextUtils.isEmpty(media.getDisplayUrl()) && !isError[0]) {
                new ImageDownloader(media.getDisplayUrl(), buildFileName(false), new FileDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (!media.isVideo()) {
                            callback.onProgress(progress, true, false, index + 1, post.getMediaList().size());
                        }
                    }

                    @Override
                    public void onError(String err) {
                        if (!media.isVideo()) {
                            callback.onError(err);
                            isError[0] = true;
                            cleanUp();
                        } else if (index == post.getMediaList().size() - 1) {
                            // the last video is saved, so the album finishes without its picture
                            callback.onFinished(post);
                        }
                    }

                    @Override
                    public void onComplete(String savePath) {
                        post.getMediaList().get(index).setDisplayMediaSavedPath(savePath);
                        if (index == post.getMediaList().size() - 1) {
                            callback.onFinished(post);
                        }
                    }
                }).download();
            }
            // Stops after the first failed item; cleanUp has already removed what the main media
            // and earlier items saved.
            if (isError[0]) break;
        }
    }

    /**
     * Builds the name from the username with whitespace and dots removed, or instaDownload when
     * the username is empty, followed by a 17-digit millisecond timestamp and .mp4 or .jpg. For
     * example, "a.b c" gives "abc", then 17 digits, then ".jpg".
     */
    private String buildFileName(boolean isVideo) {
        String postUsername = TextUtils.isEmpty(post.getUsername()) ? "instaDownload" : post.getUsername();
        postUsername = postUsername.replaceAll("[\\s.]", "") + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        if (isVideo) {
            postUsername += ".mp4";
        } else {
            postUsername += ".jpg";
        }
        return postUsername;
    }


    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) file.delete();
    }

    private void deleteFiles(Media media) {
        if (!TextUtils.isEmpty(media.getDisplayMediaSavedPath())) {
            deleteFile(media.getDisplayMediaSavedPath());
        }
        // The video path is deleted only for media marked as video.
        if (media.isVideo() && !TextUtils.isEmpty(media.getVideoSavedPath())) {
            deleteFile(media.getVideoSavedPath());
        }
    }

    /**
     * Deletes the main media's files and, for an album, the files of every item; items not yet
     * downloaded still have empty paths and are skipped.
     */
    private void cleanUp() {
        deleteFiles(post.getMedia());
        if (post.isAlbum()) {
            for (Media media : post.getMediaList()) {
                deleteFiles(media);
            }
        }
    }

    /**
     * An empty username clears the stored picture path, while a missing URL keeps whatever path is
     * already set. Failures are ignored, so the post still downloads without a picture. The file
     * is named by the cleaned username alone, so a later post by the same user writes over the
     * same file.
     */
    private void downloadProfilePic() {
        if (TextUtils.isEmpty(post.getUsername())) {
            post.setProfilePicDataPath("");
            return;
        }else{
            if (TextUtils.isEmpty(post.getProfilePicUrl())) {
                return;
            }
        }
        String imageName = post.getUsername().replaceAll("[\\s.]", "");
        imageName += ".jpg";
        new ProfilePicDownloader(post.getProfilePicUrl(), imageName, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String err) {

            }

            @Override
            public void onComplete(String savePath) {
                post.setProfilePicDataPath(savePath);
            }
        }).download();
    }

    /**
     * The profile picture path is set before any media listener can call onFinished, because every
     * step runs in turn on the calling thread.
     */
    public void download() {
        // download profile pic
        downloadProfilePic();
        // download main media
        boolean isError = downloadMedia(post.getMedia());
        // download media list if any
        if (post.isAlbum() && !isError) {
            downloadMediaList();
        }
    }

}
