/*
 * Runs queued download requests one at a time on the IntentService worker thread. Each start
 * request raises a pending counter in onStartCommand, and onHandleIntent lowers it before the URL
 * is resolved into a media object and downloaded with progress callbacks. A finished item is
 * stored through the database helper, and success or failure is reported on the local broadcast
 * action that DownloadServiceNew listens to. One notification id is reused for the "checking"
 * spinner and the progress bar, and it is cancelled on completion or error. When nothing is left
 * pending after a request, a task-done broadcast closes the batch.
 */
package privatia.instadownloader.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.insta.downloader.pro.R;

import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.InstaDataGenerator;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.download.DownloadCallback;
import privatia.instadownloader.download.InstaDownloader;
import privatia.instadownloader.util.AppUtils;

public class DownloadIntentService extends IntentService {
    public static int progressCode = 501;
    public static int errorCode = 502;
    /**
     * One id shared by the checking and progress notifications, so each replaces the other and a
     * single cancel removes whichever is showing.
     */
    private static int checkingNotificationId = 205;
    /**
     * Static, so other components can read it; true from onCreate until onDestroy, and
     * DownloadServiceNew.onApplicationClose checks it before stopping itself.
     */
    public static boolean running = false;
    private NotificationManager notificationManager;
    private DatabaseHelper dataManager;
    /**
     * Start requests not yet taken by the worker. It is raised on the main thread and lowered on
     * the worker thread, both under a lock on this; volatile lets the notification text read the
     * latest value.
     */
    private volatile int pendingCount = 0;
    /**
     * Time in milliseconds of the last progress notification, used only to throttle updates.
     */
    private long lastProgressUpdate = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        dataManager = new DatabaseHelper(this);
        running = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /**
     * The string names the worker thread that IntentService creates.
     */
    public DownloadIntentService() {
        super("download_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Decrementing before the work means the count excludes the item now in progress: with
        // three URLs queued, taking the first leaves 2. The != 0 guard keeps it from going
        // negative.
        synchronized (this) {
            if (pendingCount != 0) pendingCount--;
        }
        if (intent != null) {
            // The "url" extra is the one DownloadServiceNew.startDownloadService puts in.
            String gramUrl = intent.getExtras().getString("url");
            downloadMedia(gramUrl);
        }
    }

    /**
     * Sends the stored row id to listeners and removes this service's notification.
     */
    private void broadcastDownloadComplete(long rowId) {
        Intent downloadComplete = new Intent("privatia.instadownloader.service.downloadstuff");
        downloadComplete.putExtra(
                "download_action", "download_complete");
        downloadComplete.putExtra("downloadId", rowId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(downloadComplete);
        cancelNotification();
    }

    /**
     * A null or empty URL does nothing at all, not even the task-done broadcast.
     */
    private void downloadMedia(final String url) {
        if (!AppUtils.isNullOrEmpty(url)) {
            startChecking();
            try {
                // Any exception thrown while resolving the URL or starting the download reaches
                // the catch below and is reported as an error for this URL.
                InstaObject dlObject = new InstaDataGenerator(url).getInstaObject();
                // Removes the checking spinner before progress notifications begin.
                clearNotification();
                InstaDownloader instaDownloader =
                        new InstaDownloader(dlObject, new DownloadCallback() {
                            @Override
                            public void onProgress(int progress, boolean isSet, boolean isVideo, int current, int count) {
                                onProgressUpdate(progress, isSet, isVideo, current, count);
                            }

                            @Override
                            public void onFinished(InstaObject item) {
                                // The returned item carries the record id assigned by storage,
                                // which is what gets broadcast.
                                item = dataManager.insertDownloadItem(item);
                                if (item.getRecordId() != -1 || item.getRecordId() != 0) {
                                    broadcastDownloadComplete(item.getRecordId());
                                }
                            }

                            @Override
                            public void onError(String message) {
                                Log.d("DownloadIntentService", "onError: " + message);
                                broadcastError(url);
                            }
                        });
                // The pending check below runs after download() returns.
                instaDownloader.download();
            } catch (Exception e) {
                broadcastError(url);
                e.printStackTrace();
            }
            // Because the count was lowered at the start of this request, 0 means no further URLs
            // are queued. DownloadServiceNew then either stops or refreshes its notification.
            if (pendingCount <= 0) {
                Intent downloadTaskDone = new Intent("privatia.instadownloader.service.downloadstuff");
                downloadTaskDone.putExtra(
                        "download_action", "download_task_done");
                LocalBroadcastManager.getInstance(this).sendBroadcast(downloadTaskDone);
            }
        }
    }

    private void startChecking() {
        showCheckingNotification();
    }

    private void onProgressUpdate(int progress,
                                  boolean isSet,
                                  boolean isVideo,
                                  int current,
                                  int count) {

        // Shows at most one update every 600 ms, but always lets 100 through so the final state is
        // not dropped. Calls at 0, 200 and 700 ms show only the first and the last.
        if (System.currentTimeMillis() - lastProgressUpdate >= 600 || progress >= 100) {
            showProgressNotification(progress, isSet, isVideo, current, count);
            lastProgressUpdate = System.currentTimeMillis();
        }
    }

    /**
     * The URL travels with the error so DownloadServiceNew can offer a retry for it.
     */
    private void broadcastError(String url) {
        Intent errorMess = new Intent("privatia.instadownloader.service.downloadstuff");
        errorMess.putExtra(
                "download_action", "error");
        errorMess.putExtra("error_url", url);
        LocalBroadcastManager.getInstance(this).sendBroadcast(errorMess);
        cancelNotification();
    }

    // Basic Notifications
    private void clearNotification() {
        cancelNotification();
    }

    /**
     * Sets only the icon; callers add the title, text and progress.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification);
        return builder;
    }

    private void cancelNotification() {
        notificationManager.cancel(checkingNotificationId);
    }

    public void showCheckingNotification() {
        NotificationCompat.Builder builder = createNotificationBuilder();
        // Max 0 with indeterminate true gives a spinning bar with no value.
        builder.setProgress(0, 0, true);
        builder.setContentTitle(getString(R.string.checking_media_url));
        builder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        notificationManager.notify(checkingNotificationId, builder.build());
    }

    /**
     * The title picks album, video or image. For a set, setNumber shows current + 1, so the first
     * item (current 0) appears as 1.
     */
    public void showProgressNotification(int progress,
                                         boolean isSet,
                                         boolean isVideo,
                                         int current,
                                         int count) {
        NotificationCompat.Builder builder = createNotificationBuilder();
        // Both set branches give identical output; isVideo only changes the title for single
        // items.
        if (isSet && isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.album));
            builder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining)).setNumber(current + 1);
        } else if (isSet && !isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.album));
            builder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining)).setNumber(current + 1);
        } else if (!isSet && isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.video));
            builder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        } else if (!isSet && !isVideo) {
            builder.setContentTitle(getResources().getString(R.string.downloading) + " " + getResources().getString(R.string.image));
            builder.setContentText(pendingCount + " " + getResources().getString(R.string.item_remaining));
        }
        // Determinate bar on a 0–100 scale.
        builder.setProgress(100, progress, false);
        notificationManager.notify(checkingNotificationId, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Counts the request on the main thread before the base class queues the intent, so each
        // decrement follows its own increment.
        synchronized (this) {
            pendingCount++;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
