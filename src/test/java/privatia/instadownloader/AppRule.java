/*
 * JUnit rule and static helpers that the Robolectric tests share. before resets two
 * support-library statics through reflection so each test starts with no registered local
 * receivers and no cached FileProvider paths. The helpers drive the app from outside: granting
 * permissions, setting options, running the download IntentService by hand, tapping rows and popup
 * items, and launchMain, which wires a real DownloadServiceNew binder into bindService before
 * MainActivity starts. Most helpers idle the main looper afterwards so posted work such as local
 * broadcasts has run before the test asserts.
 */
package privatia.instadownloader;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.insta.downloader.pro.R;

import instagram.InstagramSite;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import privatia.instadownloader.services.DownloadIntentService;
import privatia.instadownloader.services.DownloadServiceNew;
import privatia.instadownloader.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's tests: permissions, the bound service, the looper. As a rule it
 * clears what the support library keeps in statics across the tests of one sandbox: the
 * LocalBroadcastManager (earlier tests' receivers) and FileProvider's paths (earlier tests' data
 * directories), as a new process would.
 */
public final class AppRule extends ExternalResource {

    /**
     * Set by launchMain to the service whose binder the activity gets; later tests overwrite it.
     */
    public static ServiceController<DownloadServiceNew> service;

    @Override
    protected void before() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the singleton makes the next getInstance build a fresh manager with no receivers
        // left from earlier tests.
        instance.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service the app started of that class; the ones started before it are passed over. */
    public static Intent nextStartedService(Class<?> serviceClass) {
        Intent intent;
        do {
            // Each call pops one intent, so services passed over are gone from the queue; null
            // means none of that class was left.
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(serviceClass.getName()));
        return intent;
    }

    /** Taps the item with that title in the popup menu shown last. */
    public static void clickPopupItem(String title) {
        // The popup's ListView may sit inside wrapper views, so findList searches the content view
        // depth-first and returns the first ListView found, or null.
        ListView list = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares titles exactly; if no item matches, the AssertionError names the missing
            // title.
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Runs the download service on each link, as the host runs what DownloadServiceNew starts. */
    public static void download(String... links) {
        for (String link : links) {
            // Builds the IntentService directly and runs handleIntent on the test thread, so each
            // link finishes before the next one starts.
            Robolectric.buildIntentService(DownloadIntentService.class,
                    new Intent().putExtra("url", link)).create().handleIntent();
        }
        // Runs what the service posted to the main thread, such as its local broadcasts, before
        // the caller checks anything.
        idle();
    }

    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the view with that id in the row at that position of the list or grid on screen. */
    public static void tapInRow(MainActivity main, int listId, int position, int viewId) {
        RecyclerView list = (RecyclerView) current(main).getView().findViewById(listId);
        list.scrollToPosition(position);
        // Scrolling only asks for a layout; advancing the looper by 100 ms lets the RecyclerView
        // bind the row so findViewHolderForAdapterPosition finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /** Downloads the sample site's posts with those codes, the site running only meanwhile. */
    public static void downloadSample(String... codes) throws IOException {
        InstagramSite site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
        // Each code becomes a post address on the stub site, which is served only while the loop
        // runs and is stopped afterwards.
        for (String code : codes) download("http://www.instagram.com/p/" + code + "/");
        site.stop();
    }

    public static void options(String key, boolean value) {
        // commit writes synchronously, so the value is visible to code that reads it right after.
        app().getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Starts MainActivity past the tutorial, with its permissions, data loaded and its service bound. */
    public static ActivityController<MainActivity> launchMain() {
        options("firstOpen", false);
        grantPermissions();
        // Runs every AsyncTask inline on the submitting thread, so data loads started by the
        // activity are done before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        service = Robolectric.buildService(DownloadServiceNew.class).create();
        // Registers this service's binder for the component, so the activity's bindService
        // connects to the same instance tests reach through the static field.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadServiceNew.class), service.get().onBind(new Intent()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers the service connection and any other posted callbacks before the caller
        // inspects the activity.
        idle();
        return controller;
    }
}
