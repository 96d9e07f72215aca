/*
 * Saves a video into the shared internal data folder under the given name, creating the folder
 * when it is missing.
 */
package privatia.instadownloader.download;

import com.insta.downloader.pro.R;

import java.io.File;

public class VideoDownloader extends FileDownloader {

    public VideoDownloader(String url, String fileName, DownloadListener listener) {
        super(url, fileName, listener);
        directory = new File(context.getFilesDir(), context.getString(R.string.internal_data_dir));
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The file is only named here; download() creates it when it opens the output stream.
        file = new File(directory, fileName);
    }
}
