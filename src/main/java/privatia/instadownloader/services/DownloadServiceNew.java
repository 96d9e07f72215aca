/*
 * Long-lived started and bound service that watches the clipboard for matching URLs and hands each
 * one to DownloadIntentService. It then reacts to that worker's local broadcasts. A completion
 * updates the foreground notification with the database's count of unchecked items and tells an
 * attached activity. An error posts a tap-to-retry notification, whose tap re-delivers the URL to
 * onStartCommand with action 4. Task-done either stops the service or refreshes its notification.
 * The activity binds through LocalBinder, registers with setActivityListener and reports its
 * lifecycle through onApplicationStarted and onApplicationClose; those flags and the "runAlways"
 * preference decide whether the service keeps running.
 */
package privatia.instadownloader.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.insta.downloader.pro.R;

import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.util.AppUtils;

public class DownloadServiceNew extends Service {

    /**
     * Static and raised before each error, so every error gets its own notification and
     * PendingIntent request code; the first error uses 1111.
     */
    public static int errorNotificationId = 1110;
    /**
     * Binding hands out this instance directly through LocalBinder.getService.
     */
    private IBinder binder = new LocalBinder();
    private ClipboardManager clipboardManager;
    /**
     * Created once in registerClipboardListener and removed in onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    /**
     * Set by the bound activity and cleared by clearActivityListener; while null, completions only
     * update the notification.
     */
    private DownloadCompleteListener completeListener;
    private DatabaseHelper dataManager;
    private SharedPreferences preferences;
    /**
     * Handles three download_action values sent by DownloadIntentService. Intents for the other
     * registered action fail the first check and are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("privatia.instadownloader.service.downloadstuff")) {
                Bundle message = intent.getExtras();
                if (message == null) return;
                switch (message.getString("download_action")) {
                    case "download_complete":
                        long rowId = message.getLong("downloadId");
                        // No alert sound for a single completion; the notification is only
                        // refreshed with the new count.
                        updateNotification(false, true);
                        if (completeListener != null) {
                            completeListener.onDownloadComplete(rowId);
                        }
                        break;
                    case "download_task_done":
                        Log.d("DownloadServiceNew", "onReceive: DOWNLOAD_TASK_DONE_MESSAGE");
                        // Stops only when appRunning is false and "runAlways" is off. Because the
                        // preference defaults to true, a missing preference keeps the service
                        // alive.
                        if (!appRunning && !preferences.getBoolean("runAlways", true)) {
                            onApplicationClose();
                            stopForeground(true);
                            stopSelf();
                        } else {
                            // Plays the alert once a batch finishes, or shows the idle text if
                            // nothing is unchecked.
                            updateNotification(true, true);
                        }

                        break;
                    case "error":
                        String url = message.getString("error_url");
                        showErrorNotification(url);
                        break;
                }
            }

        }
    };
    /**
     * Static and set only through onApplicationStarted/onApplicationClose. This is separate from
     * MainActivity.isRunning, which the clipboard listener checks.
     */
    private static boolean appRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownloadServiceNew", "onCreate: ");
        // Preferences must be loaded before registerClipboardListener, because both it and its
        // listener read "runAlways".
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        registerClipboardListener(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter downloadIntentFilter = new IntentFilter("privatia.instadownloader.service.downloadstuff");
        // One receiver handles both the download action and the UI action.
        downloadIntentFilter.addAction("privatia.instadownloader.ui.destroy");
        localBroadcastManager.registerReceiver(downloadReceiver, downloadIntentFilter);

        dataManager = new DatabaseHelper(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Removing the clipboard listener and the receiver stops callbacks from reaching a destroyed
     * service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }

        localBroadcastManager.unregisterReceiver(downloadReceiver);
    }

    private void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Gets the clipboard manager and builds the listener only if they are not set yet, then
     * attaches the listener.
     */
    private void registerClipboardListener(Context context) {

        Log.d("DownloadServiceNew", "registerClipboard: isAppUIRunning " + MainActivity.isRunning + " " + "mPreferences.getBoolean(Constant.SERVICE_RUN_ALWAYS,true) " + preferences.getBoolean("runAlways", true));


        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipListener == null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    // The listener acts when the activity is up or "runAlways" is on, which is the
                    // default.
                    if (MainActivity.isRunning || preferences.getBoolean("runAlways", true)) {
                        Log.d("DownloadServiceNew", "onPrimaryClipChanged: ");
                        String text = AppUtils.getClipboardText(DownloadServiceNew.this);
                        Log.d("DownloadServiceNew", "onPrimaryClipChanged: url= " + text);
                        // Only text starting with one of the two prefixes starts a download; any
                        // other clipboard text is ignored.
                        if (text.startsWith("https://www.instagram") || text.startsWith("http://www.instagram")) {
                            startDownloadService(text);
                        }
                    } else {
                        Log.d("DownloadServiceNew", "onPrimaryClipChanged: isActivityUiRunning " + MainActivity.isRunning);
                        Log.d("DownloadServiceNew", "onPrimaryClipChanged: mPreferences.getBoolean(Constant.SERVICE_RUN_ALWAYS, true)" + preferences.getBoolean("runAlways", true));
                        Log.d("DownloadServiceNew", "onPrimaryClipChanged: no need to listen action ");
                    }
                }
            };
        }

        clipboardManager.addPrimaryClipChangedListener(clipListener);


    }

    /**
     * The database's unchecked count picks the notification: zero or less shows idle text,
     * anything else shows the count.
     */
    private void updateNotification(boolean playAlert, boolean foreground) {
        int itemCount = dataManager.getUncheckedCount();

        if (itemCount <= 0) {
            showIdleNotification();
        } else {
            showDownloadNotification(playAlert, itemCount, foreground);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownloadServiceNew", "onStartCommand: ");
        if (intent != null) {
            // A missing extra gives 0, which matches no case, so a plain start, such as the one
            // from StartBroadcastReceiver, only keeps the service running.
            int action = intent.getIntExtra("action", 0);
            switch (action) {

                // Action 4 is what showErrorNotification puts in its retry intent. The tapped
                // error notification is cancelled and the URL is queued again; without "notId" the
                // id 210000 is cancelled.
                case 4:
                    if (intent.getStringExtra("url") != null && !intent.getStringExtra("url").equals("")) {
                        int notId = intent.getIntExtra("notId", 210000);
                        Log.d("DownloadServiceNew", "onBind: cancelNotification id = " + notId);
                        cancelNotification(notId);
                        startDownloadService(intent.getStringExtra("url"));
                    }
                    break;
            }
        }
        // START_STICKY makes the system restart the service after killing it and redeliver a null
        // intent, which the null check above handles.
        return Service.START_STICKY;
    }

    /**
     * Each call queues one request, which raises the worker's pending count.
     */
    private void startDownloadService(String url) {
        Intent downloadIntent = new Intent(this, DownloadIntentService.class);
        downloadIntent.putExtra("url", url);
        startService(downloadIntent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens MainActivity.
     */
    private PendingIntent createContentIntent() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        return PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationCompat.Builder createNotificationBuilder() {
        // Shared base for the idle and download notifications: app name as title, high priority,
        // and when set to 0.
        return new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification).setPriority(NotificationCompat.PRIORITY_HIGH).setWhen(0L).setContentTitle(getResources().getString(R.string.app_name));
    }
    public void showIdleNotification() {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentText("Press \"Copy Share Url\" in Instagram's Post Options");
        builder.setContentIntent(createContentIntent());
        // Id 101 is shared with showDownloadNotification, so the idle and count notifications
        // replace each other.
        startForeground(101, builder.build());
    }

    /**
     * Compiles only because MainActivity implements DownloadCompleteListener.
     */
    public void setActivityListener(MainActivity activity) {
        completeListener = activity;
    }

    public void showErrorNotification(String gramUrl) {
        // Raised before use and kept static, so ids keep increasing across service instances in
        // the same process.
        errorNotificationId++;
        Log.d("DownloadServiceNew", "onErrorNotification: DOWNLOAD_ERROR_NOTIFICATION " + errorNotificationId);
        Intent intent = new Intent(this, DownloadServiceNew.class);
        intent.putExtra("action", 4);
        intent.putExtra("url", gramUrl);
        intent.putExtra("notId", errorNotificationId);
        // The unique request code plus FLAG_CANCEL_CURRENT gives each retry intent its own URL and
        // notification id instead of sharing the extras of an earlier one.
        PendingIntent contentIntent = PendingIntent.getService(this, errorNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the error notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.error))
                .setContentText(getString(R.string.unable_to_download))
                .setSubText(getString(R.string.tap_to_retry))
                .setTicker(getString(R.string.unable_to_download))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(errorNotificationId, builder.build());
    }

    public void showDownloadNotification(boolean playAlert, int count, boolean foreground) {

        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentText(count + " " + getResources().getString(R.string.save_media_noti_content_text));
        builder.setContentIntent(createContentIntent());

        // The default flags are collected in a throwaway Notification's defaults field. Sound and
        // vibration each follow their preference, and both default to on.
        if (playAlert) {
            Notification alert = new Notification();
            if (preferences.getBoolean("notificationSound", true)) {
                alert.defaults |= Notification.DEFAULT_SOUND;
            }

            if (preferences.getBoolean("notificationVibrate", true)) {
                alert.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                // When vibration is off, a single-zero pattern is set in place of the default.
                builder.setVibrate(new long[]{0});
            }

            builder.setDefaults(alert.defaults);
        }

        builder.setTicker(count + " " + getResources().getString(R.string.save_media_noti_content_text));

        // Stays in the foreground when "runAlways" is on or the activity is running. Otherwise the
        // notification is posted normally under the same id, without calling startForeground.
        if (preferences.getBoolean("runAlways", true) || MainActivity.isRunning) {
            startForeground(101, builder.build());
        } else {
            notificationManager.notify(101, builder.build());
        }


    }

    /**
     * Shows the idle text and marks every item checked, so the next unchecked count starts from
     * zero.
     */
    public void refreshNotification() {
        showIdleNotification();
        if (dataManager != null) {
            dataManager.markAllChecked();
        }
    }

    public void clearActivityListener() {
        completeListener = null;
    }

    public void onApplicationStarted() {
        Log.d("DownloadServiceNew", "onApplicationStarted: ");
        appRunning = true;
    }

    public void onApplicationClose() {
        Log.d("DownloadServiceNew", "onApplicationClose: ");
        appRunning = false;
        // Stops now only if "runAlways" is off and the worker is not alive. Otherwise a later
        // task-done broadcast stops it, because appRunning is now false.
        if (!preferences.getBoolean("runAlways", true) && !DownloadIntentService.running) {
            stopForeground(true);
            stopSelf();
        }
    }

    public interface DownloadCompleteListener {
        void onDownloadComplete(long rowId);
    }

    /**
     * Works only for same-process binding, since it returns the service object itself.
     */
    public class LocalBinder extends Binder {
        public DownloadServiceNew getService() {
            return DownloadServiceNew.this;
        }
    }

}
