/*
 * Robolectric tests for DownloadServiceNew cover three behaviours: an error broadcast posts a
 * notification whose tap intent clears it and queues the failed link again; boot completion starts
 * the service; and with the runAlways option off the service stops itself once the app closes and
 * no download is running. The broadcast helper sends one local broadcast that carries an action
 * and a fixed error link. The tests read their results from the shadow notification manager and
 * from AppRule's record of started services.
 */
package privatia.instadownloader.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import privatia.instadownloader.AppRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceNewTest {

    @Rule
    public AppRule appRule = new AppRule();

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppRule.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Every broadcast carries the same error_url, so the retry test can compare the queued url
     * with this literal. LocalBroadcastManager.sendBroadcast delivers later on the main thread
     * rather than during the call, which is why idle follows it.
     */
    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(AppRule.app()).sendBroadcast(
                new Intent("privatia.instadownloader.service.downloadstuff").putExtra("download_action", action)
                        .putExtra("error_url", "http://www.instagram.com/p/x/"));
        AppRule.idle();
    }

    @Test
    public void tappingTheErrorNotificationQueuesTheLinkAgain() {
        // The service is created before the broadcast because a local broadcast reaches only
        // receivers that are registered when it is sent.
        ServiceController<DownloadServiceNew> service = Robolectric.buildService(DownloadServiceNew.class).create();
        broadcast("error");
        int id = DownloadServiceNew.errorNotificationId;
        Notification error = notifications().getNotification(id);
        assertNotNull(error);

        // The notification's content PendingIntent is unwrapped to the Intent it would send. That
        // Intent goes to the live service through startCommand, so the retry path runs the way a
        // tap would trigger it.
        Intent retry = shadowOf(error.contentIntent).getSavedIntent();
        service.withIntent(retry).startCommand(0, 1);
        // After the retry, the error notification with that id must be gone and the next
        // DownloadIntentService start must carry the failed link in its url extra.
        assertNull(notifications().getNotification(id));
        Intent download = AppRule.nextStartedService(DownloadIntentService.class);
        assertEquals("http://www.instagram.com/p/x/", download.getStringExtra("url"));
    }

    @Test
    public void bootStartsTheService() {
        new StartBroadcastReceiver().onReceive(AppRule.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(AppRule.nextStartedService(DownloadServiceNew.class));
    }

    @Test
    public void withRunAlwaysOffTheServiceStopsWhenTheAppClosesAndNoDownloadRuns() {
        ServiceController<DownloadServiceNew> service = Robolectric.buildService(DownloadServiceNew.class).create();
        // While runAlways has not been turned off, a start followed by a close leaves the service
        // running.
        service.get().onApplicationStarted();
        service.get().onApplicationClose();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // With runAlways off and a download marked as running, closing the app still does not stop
        // the service; only the download_task_done broadcast does.
        AppRule.options("runAlways", false);
        DownloadIntentService.running = true;
        service.get().onApplicationClose();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        broadcast("download_task_done");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // running is a static flag, so it is reset here. A fresh service is built because the
        // previous one already stopped itself; with no download running, a close stops it at once.
        DownloadIntentService.running = false;
        service = Robolectric.buildService(DownloadServiceNew.class).create();
        service.get().onApplicationClose();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
