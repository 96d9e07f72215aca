/*
 * Walks through the toolbar action and the options popup menu of the main screen. Each entry must
 * write its preference in the Options file, start its intent or show its fragment. popup clicks
 * the options item and then each given title in order, so a nested entry is passed as its menu
 * path. chosen unwraps the intent inside the last started chooser.
 */
package privatia.instadownloader.ui;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.insta.downloader.pro.R;

import privatia.instadownloader.AppRule;
import privatia.instadownloader.ui.fragment.AboutContentFragment;
import privatia.instadownloader.ui.fragment.AboutFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Rule
    public AppRule appRule = new AppRule();

    private MainActivity main;

    private void popup(String... titles) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_options));
        AppRule.idle();
        for (String title : titles) AppRule.clickPopupItem(title);
    }

    private Intent chosen() {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachOptionDoesItsPart() {
        ActivityController<MainActivity> controller = AppRule.launchMain();
        main = controller.get();
        // With nothing registered for the package, the toolbar action only toasts
        // instagram_not_installed.
        shadowOf(main).clickMenuItem(R.id.action_instagram);
        assertEquals(main.getString(R.string.instagram_not_installed), ShadowToast.getTextOfLatestToast());

        popup("Notification", "Sound");
        // Each preference check reads with the opposite of the expected value as its default, so a
        // key that was never written fails the assertion.
        assertFalse(main.getSharedPreferences("Options", 0).getBoolean("notificationSound", true));
        popup("Notification", "Vibrate");
        assertFalse(main.getSharedPreferences("Options", 0).getBoolean("notificationVibrate", true));
        // Both Download service entries write runAlways: false for While the app runs and true for
        // Always.
        popup("Download service", "While the app runs");
        assertFalse(main.getSharedPreferences("Options", 0).getBoolean("runAlways", true));
        popup("Download service", "Always");
        assertTrue(main.getSharedPreferences("Options", 0).getBoolean("runAlways", false));

        popup("Share app");
        assertEquals(main.getString(R.string.share_app_message), chosen().getStringExtra(Intent.EXTRA_TEXT));
        popup("Rate us");
        assertEquals("market://details?id=com.insta.downloader.pro", shadowOf(main).getNextStartedActivity().getDataString());
        popup("Feedback");
        assertEquals("message/rfc822", chosen().getType());
        popup("How to use");
        // How to use starts the tutorial for a result, so the intent is read from the
        // started-for-result queue rather than the plain one.
        ShadowActivity.IntentForResult tutorial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());

        popup("About");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AboutFragment);
        assertTrue(AppRule.current(main).getChildFragmentManager().findFragmentById(R.id.aboutContainer) instanceof AboutContentFragment);
        // After back and a recreate, the new activity's fragment manager must find no fragment in
        // aboutContainer.
        main.onBackPressed();
        controller.recreate();
        AppRule.idle();
        assertNull(controller.get().getFragmentManager().findFragmentById(R.id.aboutContainer));
    }
}
