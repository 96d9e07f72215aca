/*
 * Runs the main screen. On the first launch it stores a reminder time and hands off to
 * TutorialActivity. On later launches it sets up the toolbar and either asks for missing runtime
 * permissions or loads AppMain's data on a worker thread. Once loading ends, setupFragments builds
 * three bottom-tab root fragments through FragmentNavigator, starts and binds DownloadServiceNew
 * and loads an interstitial ad. The bound service reports finished downloads to
 * onDownloadComplete, which updates AppMain and refreshes the visible fragment. Ads are held to at
 * most one per minute by lastAdTime, and the rating prompt is gated by values in the "Options"
 * preferences.
 */
package privatia.instadownloader.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.insta.downloader.pro.R;

import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Profile;
import privatia.instadownloader.services.DownloadServiceNew;
import privatia.instadownloader.ui.fragment.BaseFragment;
import privatia.instadownloader.ui.fragment.HomeFragment;
import privatia.instadownloader.ui.fragment.HomeFragment2;
import privatia.instadownloader.ui.fragment.GridFragment2;
import privatia.instadownloader.ui.navigation.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, DownloadServiceNew.DownloadCompleteListener, FragmentNavigator.TransactionListener, BaseFragment.Callback {

       /**
        * Static, so other classes can read it without an instance; set true in the setup branch of
        * onCreate and false in onDestroy.
        */
       public static boolean isRunning = false;
       private InterstitialAd interstitialAd;
       private Toolbar toolbar;
       private AppMain appMain;
       private DatabaseHelper dataManager;
       private BottomNavigationView bottomNavigation;
       /**
        * Tab indices are positions in the root fragment list built in setupFragments: 0
        * HomeFragment, 1 HomeFragment2, 2 GridFragment2.
        */
       private final int tabDownloads = 0;
       private final int tabGallery = 1;
       private final int tabProfileList = 2;
       private FragmentNavigator fragmentNavigator;
       /**
        * Time in milliseconds of the last ad shown, or of setupFragments if no ad has been shown
        * yet.
        */
       private long lastAdTime = 0;
       private DownloadServiceNew downloadService;
       private boolean serviceBound = false;
       private NotificationManager notificationManager;
       /**
        * Matches the case 1 branch of onRequestPermissionsResult.
        */
       private int permissionRequestCode = 1;
       private String requiredPermissions[] = new String[]{
           Manifest.permission.INTERNET,
           Manifest.permission.WRITE_EXTERNAL_STORAGE,
           Manifest.permission.RECEIVE_BOOT_COMPLETED,
           Manifest.permission.ACCESS_NETWORK_STATE
       };
       /**
        * Static weak reference read in onPostExecute to skip setup once the activity is gone or
        * finishing.
        */
       private static WeakReference<MainActivity> activityRef;
       private SharedPreferences preferences;

       /**
        * API 24 and above take a mode flag; older versions only have the one-argument form.
        */
       public static Spanned fromHtml(String html){
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                     return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
              } else {
                     return Html.fromHtml(html);
              }
       }

       /**
        * Returns true below API 23, or when context or permissions is null, because no check runs
        * then; otherwise it returns false at the first permission not granted.
        */
       public static boolean hasPermissions(Context context, String... permissions) {
              if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                     for (String permission : permissions) {
                            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                   return false;
                            }
                     }
              }
              return true;
       }

       /**
        * The title view is found by matching a child TextView's text to the toolbar title; the
        * loop stops at the first match.
        */
       private void setupToolbar() {
              toolbar = (Toolbar) findViewById(R.id.toolbar);
              setSupportActionBar(toolbar);
              for (int i = 0; i < toolbar.getChildCount(); i++) {
                     View view = toolbar.getChildAt(i);
                     if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ALGER.TTF");
                            if (textView.getText().equals(toolbar.getTitle())) {
                                   textView.setTypeface(typeface);
                                   textView.setTextColor(ContextCompat.getColor(this, R.color.colorGrayDarkest));
                                   final float font = getResources().getDimension(R.dimen.title_font_size);
                                   textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
                                   break;
                            }
                     }
              }
       }

       /**
        * startService keeps the service running apart from the binding, while bindService delivers
        * the binder to serviceConnection.
        */
       private void startDownloadService() {
              Intent intent = new Intent(this, DownloadServiceNew.class);
              startService(intent);
              bindService(intent, serviceConnection, BIND_AUTO_CREATE);
       }

       /**
        * Loads into the current interstitialAd, so loadInterstitialAd must have created it first.
        */
       private void requestAd() {
              AdRequest adRequest = new AdRequest.Builder()
                      .addTestDevice("11E94C80DD41316BE8623862508F4E75")
                      .build();
              interstitialAd.loadAd(adRequest);
       }

       /**
        * Disconnecting only clears serviceBound; downloadService keeps its last value.
        */
       private ServiceConnection serviceConnection = new ServiceConnection() {
              @Override
              public void onServiceConnected(ComponentName name, IBinder binder) {
                     serviceBound = true;
                     DownloadServiceNew.LocalBinder localBinder = (DownloadServiceNew.LocalBinder) binder;
                     downloadService = localBinder.getService();
                     downloadService.onApplicationStarted();
                     downloadService.setActivityListener(MainActivity.this);
                     downloadService.refreshNotification();
              }

              @Override
              public void onServiceDisconnected(ComponentName componentName) {
                     serviceBound = false;
              }
       };

       @Override
       public void onDownloadComplete(long dataId) {
              // The record is read back by id so AppMain gets the stored version.
              InstaObject instaObject = dataManager.getDownloadItem(dataId);
              // A history Profile is built only when isProfileAvailable returns true for the
              // record's username, and it takes the download id as its own id.
              if (dataManager.isProfileAvailable(instaObject.getUsername())) {
                     Profile profile = new Profile(dataId);
                     profile.setUsername(instaObject.getUsername());
                     profile.setFullName(instaObject.getFullName());
                     profile.setProfilePicUrl(instaObject.getProfilePicUrl());
                     profile.setProfilePicPath(instaObject.getProfilePicDataPath());
                     appMain.addHistoryEntry(profile);
              }
              appMain.addItem(instaObject);
              // The cast expects each current fragment to be a BaseFragment.
              BaseFragment baseFragment = (BaseFragment) fragmentNavigator.getCurrentFragment();
              if (baseFragment != null) {
                     baseFragment.refresh();
              }
       }

       @Override
       public void onTabTransaction(Fragment fragment, int transactionType) {
              // The up arrow shows whenever the navigator is not at a root fragment.
              if (getSupportActionBar() != null && fragmentNavigator != null) {
                     getSupportActionBar().setDisplayHomeAsUpEnabled(!fragmentNavigator.isRootFragment());
              }
       }

       @Override
       public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType transactionType) {
              Log.d("MainActivity", "onFragmentTransaction: ");
              if (getSupportActionBar() != null && fragmentNavigator != null) {
                     Log.d("MainActivity", "onFragmentTransaction: " + !fragmentNavigator.isRootFragment());
                     getSupportActionBar().setDisplayHomeAsUpEnabled(!fragmentNavigator.isRootFragment());
              }
       }

       @Override
       public boolean onNavigationItemSelected(MenuItem item) {
              // Every tab tap is a chance to show a due ad.
              showAdIfDue(false);
              switch (item.getItemId()) {
                     case R.id.action_downloads:
                            item.setChecked(true);
                            fragmentNavigator.switchTab(tabDownloads);
                            break;
                     case R.id.action_gallery:
                            item.setChecked(true);
                            fragmentNavigator.switchTab(tabGallery);
                            break;
                     case R.id.action_profile_list:
                            item.setChecked(true);
                            fragmentNavigator.switchTab(tabProfileList);
                            break;
                     default:
                            break;
              }
              // Returning false means the view does not mark the item itself, which is why each
              // case checks its item explicitly.
              return false;
       }


       @Override
       public void showFragment(Fragment fragment) {
              if (fragmentNavigator != null) {
                     fragmentNavigator.pushFragment(fragment);
              }
       }


       /**
        * Creates the ad lazily if none exists, then in both branches acts only when at least
        * 60,000 ms have passed since lastAdTime: a loaded ad is shown and the time stamped,
        * otherwise a new load is requested. For example, 59,000 ms after the last ad nothing
        * happens, while at 60,000 ms an ad shows or loads.
        */
       public void showAdIfDue(boolean isExit) {
              Log.d("MainActivity", "Ahmed : Check ");
              if (interstitialAd == null) {
                     loadInterstitialAd();
              }

              if (!isExit) {
                     if (System.currentTimeMillis() - lastAdTime >= 1000 * 60) {
                            if (interstitialAd.isLoaded()) {
                                   interstitialAd.show();
                                   lastAdTime = System.currentTimeMillis();
                            } else {
                                   requestAd();
                            }
                     }
              } else {
                     if (isExit && System.currentTimeMillis() - lastAdTime >= 1000 * 60) {
                            if (interstitialAd.isLoaded()) {
                                   interstitialAd.show();
                                   lastAdTime = System.currentTimeMillis();
                            } else {
                                   requestAd();
                            }
                     }
              }
       }

       public void setBottomNavVisible(boolean visible) {
              if (bottomNavigation != null) {
                     if (visible) {
                            bottomNavigation.setVisibility(View.VISIBLE);
                     } else {
                            // GONE rather than INVISIBLE, so the layout takes back the bar's
                            // space.
                            bottomNavigation.setVisibility(View.GONE);
                     }
              }
       }

       // Expands the app bar by feeding it an upward nested pre-scroll.
       public void expandAppBar(){
              try {
              CoordinatorLayout coordinatorLayout = (CoordinatorLayout)findViewById(R.id.main_content);
              AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
              CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
              AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
              int[] consumed = new int[2];
              // A dy of -1000 is an upward scroll large enough to open the bar fully; any
              // exception, such as a layout without these views or behavior, leaves the bar as it
              // was.
              behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, -1000, consumed);
              } catch (Exception e) { }
       }

       public void requestMissingPermissions() {
              // At the first missing permission the whole array is requested at once with code 1.
              for (String permission : requiredPermissions) {
                     if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(requiredPermissions, permissionRequestCode);
                            break;
                     }
              }
       }

       /**
        * Uses the application context, so the ad does not hold this activity.
        */
       public void loadInterstitialAd() {
              interstitialAd = new InterstitialAd(AppMain.getInstance().getApplicationContext());
              interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
              requestAd();
              interstitialAd.setAdListener(new AdListener() {
                     @Override
                     public void onAdLoaded() {
                            super.onAdLoaded();
                     }

                     @Override
                     public void onAdFailedToLoad(int i) {
                            // A failed load starts another load right away.
                            super.onAdFailedToLoad(i);
                            requestAd();
                     }

                     @Override
                     public void onAdClosed() {
                            // Closing an ad starts loading the next one, so a later showAdIfDue
                            // can find it loaded.
                            requestAd();
                     }
              });
       }

       /**
        * Needs the prompt still enabled, the wait passed and at least seven items across both
        * lists; for example 4 downloaded plus 3 other makes 7 and passes. The wait counts from the
        * stamp written on first launch, so no prompt appears within 16 hours of it.
        */
       public boolean shouldShowRating() {
              boolean canShowRating = preferences.getBoolean("Key_canshowrating", true);
              long l = preferences.getLong("Key_lasttimeremind", 0);
              // at least 16 hours since the last reminder
              return canShowRating && (57600000L < (System.currentTimeMillis() - l)) && ((appMain.getDownloadedItems().size() + appMain.getOtherItems().size()) >= 7);
       }

       /**
        * Not cancelable, so the user must pick one of the three buttons: rating or declining turns
        * the prompt off for good, while Remind later stamps the current time and restarts the
        * 16-hour wait.
        */
       public void showRatingDialog() {
              final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
              alertDialogBuilder.setTitle(fromHtml("<font color='#4C4C4C'>" + getString(R.string.rating_app_title) + "</font>"));
              alertDialogBuilder.setMessage(fromHtml("<font color='#4C4C4C'>" + getString(R.string.rating_app_mess) + "</font>"));
              alertDialogBuilder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                            // The prompt is turned off only if the store page could be opened,
                            // because a throw from startActivity skips the write.
                            try {
                                   Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                                   startActivity(viewIntent);
                                   SharedPreferences.Editor editor = preferences.edit();
                                   editor.putBoolean("Key_canshowrating", false);
                                   editor.commit();
                            } catch (Exception e) {
                            }
                     }
              });
              alertDialogBuilder.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("Key_canshowrating", false);
                            editor.commit();
                     }
              });
              alertDialogBuilder.setNegativeButton(R.string.remind_later, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("Key_lasttimeremind", System.currentTimeMillis());
                            editor.commit();
                     }
              });
              alertDialogBuilder.setCancelable(false);
              alertDialogBuilder.create().show();
       }

       @Override
       public void onBackPressed() {
              // Back pops pushed fragments until a root is reached; only then does the default
              // handling finish the activity.
              if (!fragmentNavigator.isRootFragment()) {
                     fragmentNavigator.popFragment();
              } else
              super.onBackPressed();

       }

       @Override
       protected void onCreate(final Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              // Set before the first-launch branch, so onPostExecute can always read it.
              activityRef = new WeakReference<MainActivity>(this);

              preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
              // firstOpen defaults to true and only TutorialActivity writes false. Stamping the
              // reminder time here starts the rating wait, and finish keeps Back in the tutorial
              // from coming back here.
              if (preferences.getBoolean("firstOpen", true)) {
                     preferences.edit().putLong("Key_lasttimeremind", System.currentTimeMillis()).apply();
                     startActivity(new Intent(this, TutorialActivity.class));
                     finish();
              } else {
                     setContentView(R.layout.activity_main);
                     setupToolbar();
                     isRunning = true;
                     appMain = AppMain.getInstance();
                     dataManager = new DatabaseHelper(getApplicationContext());
                     // When permissions are missing, no data or fragments are loaded; a grant
                     // recreates the activity and onCreate runs again.
                     if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                             && !hasPermissions(this, requiredPermissions)) {
                            requestMissingPermissions();
                     } else {
                            // loadData runs off the main thread behind a non-cancelable progress
                            // dialog, and setupFragments runs on the main thread only after it
                            // ends.
                            new AsyncTask<Void, Void, Void>() {
                                   private ProgressDialog progressDialog;

                                   @Override
                                   protected Void doInBackground(Void... params) {
                                          appMain.loadData();
                                          return null;
                                   }

                                   @Override
                                   protected void onPreExecute() {
                                          super.onPreExecute();
                                          progressDialog = new ProgressDialog(MainActivity.this);
                                          progressDialog.setMessage(getString(R.string.please_wait));
                                          progressDialog.setCancelable(false);
                                          progressDialog.show();
                                   }

                                   @Override
                                   protected void onPostExecute(Void data) {
                                          super.onPostExecute(data);
                                          Activity activity = activityRef.get();
                                          if (activity == null || activity.isFinishing()) {
                                                 return;
                                          }
                                          progressDialog.dismiss();
                                          setupFragments(savedInstanceState);
                                   }
                            }.execute();
                     }
              }
       }



       @Override
       public boolean onCreateOptionsMenu(Menu menu) {
              return true;
       }

       @Override
       protected void onDestroy() {
              isRunning = false;
              if (interstitialAd != null)
                     interstitialAd.setAdListener(null);
              if (serviceBound) {
                     if (downloadService != null) {
                            downloadService.clearActivityListener();
                            downloadService.onApplicationClose();
                     }
                     unbindService(serviceConnection);
              }
              // The next launch's loadData refills these lists.
              AppMain.getInstance().clearAll();

              try {
                     Glide.get(this).clearMemory();
                     new Thread(new Runnable() {
                            @Override
                            public void run() {
                                   Glide.get(MainActivity.this).clearDiskCache();
                            }
                     }).start();
              } catch (Exception e) {
              }
              super.onDestroy();

       }

       @Override
       protected void onNewIntent(Intent intent) {
              super.onNewIntent(intent);
              // Both are null or unbound when onCreate took the first-launch or permission branch.
              if (dataManager != null)
                     dataManager.markAllChecked();
              if (serviceBound)
                     downloadService.refreshNotification();
       }

       @Override
       public boolean onOptionsItemSelected(MenuItem item) {
              return super.onOptionsItemSelected(item);
       }

       @Override
       public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
              switch (requestCode) {
                     case 1:
                            // A grant of the first two requested permissions recreates the
                            // activity, which reruns onCreate and its data load.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                   recreate();
                            } else {
                                   final android.support.v7.app.AlertDialog dialog;
                                   android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                                   alertBuilder.setTitle(getString(R.string.permission));
                                   alertBuilder.setMessage(getString(R.string.permission_message));
                                   alertBuilder.setCancelable(false);

                                   alertBuilder.setPositiveButton(getString(R.string.ask_again), null);
                                   alertBuilder.setNegativeButton(getString(R.string.cancel), null);
                                   dialog = alertBuilder.create();
                                   // Button listeners are set after show because the dialog's
                                   // buttons are only available once it is shown; listeners set
                                   // this way replace the default auto-dismiss, hence the explicit
                                   // dismiss calls.
                                   dialog.show();
                                   dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                          @TargetApi(Build.VERSION_CODES.M)
                                          @Override
                                          public void onClick(View v) {
                                                 dialog.dismiss();
                                                 // Ask again repeats the system request; Cancel below
                                                 // closes the activity.
                                                 requestMissingPermissions();
                                          }
                                   });
                                   dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                                 dialog.dismiss();
                                                 finish();
                                          }
                                   });
                            }
                            return;
              }
       }

       @Override
       protected void onResume() {
              super.onResume();
              // The local broadcast reaches only receivers in this app's process, on every resume.
              final Intent intent = new Intent("privatia.instadownloader.ui.destroy");
              intent.putExtra("isActivityRunning", true);
              LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
       }

       @Override
       protected void onSaveInstanceState(Bundle outState) {
              // The navigator exists only after setupFragments, so earlier state is not saved.
              if (fragmentNavigator != null) {
                     fragmentNavigator.onSaveInstanceState(outState);
              }
              super.onSaveInstanceState(outState);
       }

       @Override
       protected void onStart() {
              super.onStart();
       }

       public void setupFragments(Bundle savedInstanceState) {
              // Stamping now means no ad can show in the first minute after setup.
              lastAdTime = System.currentTimeMillis();
              notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
              // Clears any shown notification posted with id 5000.
              notificationManager.cancel(5000);
              startDownloadService();
              bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
              bottomNavigation.setOnNavigationItemSelectedListener(this);

              // The order of this list fixes the tab indices used in onNavigationItemSelected.
              List<Fragment> fragments = new ArrayList<>();
              fragments.add(new HomeFragment());
              fragments.add(new HomeFragment2());
              fragments.add(new GridFragment2());

              // Passing savedInstanceState lets the navigator restore its stack after recreation.
              fragmentNavigator = FragmentNavigator.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.main_container)
                      .transactionListener(this)
                      .rootFragments(fragments)
                      .build();
              loadInterstitialAd();
       }
}
