/*
 * Saves an image into a folder under the app's internal files directory, creating that folder on
 * first use.
 */
package privatia.instadownloader.download;

import com.insta.downloader.pro.R;

import java.io.File;

public class ImageDownloader extends FileDownloader {

    public ImageDownloader(String url, String fileName, DownloadListener listener) {
        super(url, fileName, listener);
        directory = new File(context.getFilesDir(), context.getString(R.string.internal_data_dir));
        if (!directory.exists()) {
            // mkdir makes only the last folder, which is enough because the files directory itself
            // already exists.
            directory.mkdir();
        }
        file = new File(directory, fileName);
    }
}
