/*
 * Supplies the toolbar menu shared by its subclasses and the actions behind it.
 * onOptionsItemSelected either launches an app by package name or opens a popup anchored on the
 * options item's view. That popup's entries share or rate the app, send feedback, open the
 * tutorial or the about screen, or open a second popup at the same anchor. The two nested popups
 * read and write shared preferences: "notificationSound" and "notificationVibrate" toggle
 * independently, "runAlways" picks between two exclusive choices, and all three default to true
 * when unset. Most actions call showAdIfDue, some twice on one click path.
 */
package privatia.instadownloader.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.TutorialActivity;
import privatia.instadownloader.ui.view.PopupMenuHelper;

/**
 * A Fragment which provides the toolbar options menu and its popup menus
 */
public abstract class OptionsMenuFragment extends BaseFragment {
    private void openInstagram() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry. The
            // catch covers any exception from the lookup or the start and shows the not-installed
            // toast instead.
            Intent launchInsta = getActivity().getPackageManager()
                    .getLaunchIntentForPackage("com.instagram.android");
            getActivity().startActivity(launchInsta);

        } catch (Exception e) {
            showToast(getString(R.string.instagram_not_installed));
        }
    }

    private void shareApp() {
        Intent sharingIntent = new Intent();
        // A plain-text send wrapped in a chooser with the share_via title, so the user picks the
        // target app each time.
        sharingIntent.setAction(Intent.ACTION_SEND);
        String textToShare = getActivity().getResources().getString(R.string.share_app_message);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sharingIntent.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(sharingIntent, getActivity().getString(R.string.share_via)));
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type limits the choice to apps registered for email. A failed start with
        // ActivityNotFoundException is turned into the no_email_client toast.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"}); //recipients
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Insta-Downloader-Android]");
        try {
            getActivity().startActivity(Intent.createChooser(intent, "Contact via"));
        } catch (ActivityNotFoundException ex) {
            showToast(getString(R.string.no_email_client));
        }

    }

    private Intent buildStoreIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getActivity().getPackageName())));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        // NO_HISTORY keeps the store page off the back stack once the user leaves it.
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own document task beside this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    private void showOptionsMenu(final View anchorView) {
        showAdIfDue();
        // The wrapper applies the PopupMenu style to this popup only, without changing the
        // activity's theme.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);

        PopupMenuHelper popup = new PopupMenuHelper(wrapper, anchorView, Gravity.RIGHT);

        popup.inflate(R.menu.options_menu_viewpager);

        popup.show();

        // The listener is set after show(); it still sees every click, since clicks only arrive
        // later from user input.
        popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_popup_notification: {
                        showAdIfDue();
                        // The nested popup reuses this anchor, so it opens where the options popup
                        // was.
                        showNotificationMenu(anchorView);
                        break;
                    }
                    case R.id.action_popup_download_service: {
                        showAdIfDue();
                        showDownloadServiceMenu(anchorView);
                        break;
                    }
                    case R.id.action_popup_share_app: {
                        showAdIfDue();
                        shareApp();
                        break;
                    }
                    case R.id.action_popup_rate_us: {
                        showAdIfDue();
                        rateApp();
                        break;
                    }
                    case R.id.action_popup_feedback: {
                        showAdIfDue();
                        sendFeedback();
                        break;
                    }
                    case R.id.action_popup_how_to_use: {
                        showAdIfDue();
                        startActivityForResult(new Intent(getActivity(), TutorialActivity.class), 5);
                        break;
                    }
                    case R.id.action_popup_about_us: {
                        showAdIfDue();
                        callback.showFragment(AboutFragment.newInstance());
                        ((MainActivity) getActivity()).setBottomNavVisible(false);
                        break;
                    }
                }
                return false;
            }

        });
    }

    private void showDownloadServiceMenu(View anchorView) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        PopupMenuHelper popup = new PopupMenuHelper(wrapper, anchorView);
        popup.inflate(R.menu.options_menu_download_service);
        final MenuItem alwaysItem = popup.getMenu().findItem(R.id.action_popup_always);
        final MenuItem whenAppRunItem = popup.getMenu().findItem(R.id.action_popup_when_app_run);

        Log.d("ViewPager", "showDownloadServiceMenu: service run flag " + preferences.getBoolean("runAlways", true));

        // Exactly one of the two items is checked from the saved value; with nothing stored, the
        // "always" item is chosen.
        if (preferences.getBoolean("runAlways", true)) {
            alwaysItem.setChecked(true);
        } else {
            whenAppRunItem.setChecked(true);
        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_popup_always: {
                        showAdIfDue();
                        // apply() writes in the background; the item is checked here directly
                        // rather than by reading the preference back.
                        preferences.edit().putBoolean("runAlways", true).apply();
                        alwaysItem.setChecked(true);
                        break;
                    }
                    case R.id.action_popup_when_app_run: {
                        showAdIfDue();
                        preferences.edit().putBoolean("runAlways", false).apply();
                        whenAppRunItem.setChecked(true);
                        break;
                    }

                }
                return true;
            }
        });
    }

    private void showNotificationMenu(View anchorView) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        PopupMenuHelper popup = new PopupMenuHelper(wrapper, anchorView);
        popup.inflate(R.menu.options_menu_notification_popup);
        final MenuItem soundItem = popup.getMenu().findItem(R.id.action_popup_sound);
        final MenuItem vibrateItem = popup.getMenu().findItem(R.id.action_popup_vibrate);
        // Each item's check mark mirrors its own preference, so both can be on, or both off, at
        // once.
        soundItem.setChecked(preferences.getBoolean("notificationSound", true));
        vibrateItem.setChecked(preferences.getBoolean("notificationVibrate", true));
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_popup_sound: {
                        showAdIfDue();
                        // The current check mark, not the stored value, decides the flip: a
                        // checked item writes false and unchecks, otherwise it writes true and
                        // checks. commit() writes synchronously.
                        if (soundItem.isChecked()) {
                            preferences.edit().putBoolean("notificationSound", false).commit();
                            soundItem.setChecked(false);
                        } else {
                            preferences.edit().putBoolean("notificationSound", true).commit();
                            soundItem.setChecked(true);
                        }
                        break;
                    }
                    case R.id.action_popup_vibrate: {
                        showAdIfDue();
                        if (vibrateItem.isChecked()) {
                            preferences.edit().putBoolean("notificationVibrate", false).commit();
                            vibrateItem.setChecked(false);
                        } else {
                            preferences.edit().putBoolean("notificationVibrate", true).commit();
                            vibrateItem.setChecked(true);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    public void rateApp() {
        try {
            // Tries the store app's market scheme first. If no app handles it,
            // ActivityNotFoundException falls back to the https store page for the same package
            // id.
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_viewpager supplies the two items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_viewpager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showAdIfDue();
        // Returns true for every item, including ids not listed, so menu dispatch stops at this
        // fragment.
        switch (item.getItemId()) {
            case R.id.action_instagram: {
                showAdIfDue();
                openInstagram();
                break;
            }
            case R.id.action_options: {
                showAdIfDue();
                // The anchor is looked up in the activity because the toolbar item's view lives
                // there, not in this fragment's layout.
                showOptionsMenu(getActivity().findViewById(R.id.action_options));
                break;
            }
        }
        return true;
    }
}
