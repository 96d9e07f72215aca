/*
 * Base for blocking HTTP downloads into a local file, reporting progress, completion or an error
 * to a DownloadListener. Subclasses set directory and file in their constructors. download() needs
 * file to be set, and writes the response body there, replacing any existing file of that name.
 */
package privatia.instadownloader.download;

import android.content.Context;

import privatia.instadownloader.ui.AppMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileDownloader {

    /**
     * Application context taken from AppMain, which subclasses use to find the internal files
     * directory.
     */
    protected Context context = AppMain.getInstance().getApplicationContext();
    protected File directory;
    protected File file;
    protected String url;
    protected String fileName;
    private DownloadListener listener;

    public FileDownloader(String url, String fileName, DownloadListener listener) {
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Blocks on the calling thread, and listener callbacks run before it returns. The length comes
     * from connection, while the bytes come from the separate stream that urlObj.openStream()
     * opens. Progress is reported only when the length is known.
     */
    protected void download() {
        FileOutputStream output = null;
        BufferedInputStream input = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setChunkedStreamingMode(1024);
            connection.connect();
            // This is -1 when the server sends no length, which turns off progress reporting
            // below.
            int contentLength = connection.getContentLength();
            input = new BufferedInputStream(urlObj.openStream(), 8192);
            // Opening the output before any byte is read creates or truncates the file, so an I/O
            // failure after this point has a file to remove.
            output = new FileOutputStream(file.getAbsolutePath());
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (listener != null && contentLength > 0) {
                    // Computed in long arithmetic. With a 2048-byte body, the first 1024-byte read
                    // reports 50 and the second reports 100.
                    listener.onProgress((int) (total * 100 / contentLength));
                }
                output.write(data, 0, count);
            }
            listener.onComplete(file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // Raised when the URL answers not found or the output file cannot be opened; the file
            // is not deleted on this path.
            listener.onError(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            // a transfer broken off leaves no partial file behind
            if (output != null) file.delete();
            listener.onError(e.getMessage());
            e.printStackTrace();
        } finally {
            // Close errors are swallowed so the result already given to the listener stands.
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (Exception e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public interface DownloadListener {
        public void onProgress(int progress);
        public void onError(String err);
        public void onComplete(String savePath);
    }

}
