/*
 * Launch tests for the main screen. A first launch detours through the tutorial and back. Missing
 * permissions are requested, and a refusal leads to a dialog. The bottom navigation swaps the tab
 * fragments while back pops pushed fragments. AppMain's crash handling passes exceptions on to the
 * handler that was installed before it. Where a test needs a different start, it writes the
 * Options preferences before the activity is built, because that changes what MainActivity does
 * during setup.
 */
package privatia.instadownloader.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.insta.downloader.pro.R;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.ui.fragment.DownloadsFragment;
import privatia.instadownloader.ui.fragment.GridFragment2;
import privatia.instadownloader.ui.fragment.HomeFragment;
import privatia.instadownloader.ui.fragment.HomeFragment2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public AppRule appRule = new AppRule();

    @Test
    public void firstLaunchShowsTheTutorialThenTheMainScreen() {
        // Since firstOpen has not been set to false, MainActivity finishes during setup and starts
        // TutorialActivity instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent tutorialIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        Button next = (Button) tutorial.findViewById(R.id.btnIntroNext);
        // Each of the six Next clicks is followed by idle so the page change settles. Afterwards
        // the button reads Done, firstOpen is stored as false, MainActivity has been started and
        // the tutorial is finishing.
        for (int i = 0; i < 6; i++) {
            next.performClick();
            AppRule.idle();
        }
        assertEquals("Done", next.getText().toString());
        assertFalse(AppRule.app().getSharedPreferences("Options", 0).getBoolean("firstOpen", true));
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAndARefusalAsksAgain() {
        // With firstOpen false the tutorial is skipped, so MainActivity asks for its permissions
        // itself, four of them in one request.
        AppRule.options("firstOpen", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // Reporting denials for request code 1 shows an alert dialog, and its negative button
        // finishes the activity.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.INTERNET},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenShowsThreeTabsAndBackPopsInsideATab() {
        ActivityController<MainActivity> controller = AppRule.launchMain();
        MainActivity main = controller.get();
        // isRunning is a static flag on MainActivity that is true once the launched activity is
        // set up; the first tab puts HomeFragment in main_container.
        assertTrue(MainActivity.isRunning);
        Fragment current = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(current instanceof HomeFragment);

        // The profile list and gallery items each replace the container's content, with
        // GridFragment2 and HomeFragment2 respectively.
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_profile_list));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof GridFragment2);
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_gallery));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment2);

        // A fragment pushed with showFragment hides the bottom navigation. Back returns to the
        // gallery tab's fragment and shows the bar again.
        main.showFragment(DownloadsFragment.newInstance(0));
        AppRule.idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        main.onBackPressed();
        AppRule.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void aCrashIsReportedThenHandedOn() {
        // The handler installed before AppMain.onCreate records whatever it is handed. The earlier
        // default is restored in finally so later tests keep their own handler.
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            new AppMain().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // Calling the current default handler directly stands in for a crash. The list must
            // then hold exactly that exception, once, which shows it reached the earlier handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
