/*
 * Robolectric tests of the main screen, each run under AppRule. The first fills the library with
 * seven downloads and backdates the last rating reminder by 17 hours. It then taps a grid item and
 * checks that the rating dialog shows, and that declining it stamps the reminder time anew. The
 * second checks the native ad view's unit id and that an uncaught exception ends up as an error
 * log under the FirebaseCrash tag.
 */
package privatia.instadownloader.ui;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.insta.downloader.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import privatia.instadownloader.AppRule;


import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RatingAndAdsTest {

    @Rule
    public AppRule appRule = new AppRule();

    @Test
    public void sevenItemsAndSixteenHoursBringTheRatingPrompt() throws Exception {
        AppRule.downloadSample("photo1", "photo1", "photo1", "photo1", "photo1", "photo1", "photo1");
        MainActivity main = AppRule.launchMain().get();
        // The stamp is written after launch but before the tap, so the check the tap sets off sees
        // a 17-hour gap in the same Options file that the final assertions read back.
        main.getSharedPreferences("Options", 0).edit().putLong("Key_lasttimeremind", System.currentTimeMillis() - 17 * 3600 * 1000L).commit();

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycleGrid);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // relies on the seven downloads having filled the grid past position 3.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppRule.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Declining must reset the reminder stamp to now (checked to within 60 seconds) and make
        // shouldShowRating false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertTrue(System.currentTimeMillis() - main.getSharedPreferences("Options", 0).getLong("Key_lasttimeremind", 0) < 60000);
        assertFalse(main.shouldShowRating());
    }

    @Test
    public void adsAndCrashReportsGoThroughTheirStandIns() {
        MainActivity main = AppRule.launchMain().get();
        FrameLayout ads = (FrameLayout) main.findViewById(R.id.flAdsGrid);
        // The unit id is read through the stub's getter, so the activity must put the ad view as
        // the first child of flAdsGrid.
        assertEquals(main.getString(R.string.admob_native_medium), ((NativeExpressAdView) ads.getChildAt(0)).getAdUnitId());
        main.showAdIfDue(false);

        RuntimeException crash = new RuntimeException("crash");
        // Calls the default handler directly; the assertions require it to pass the very throwable
        // to FirebaseCrash.report, whose stub logs it at error level.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FirebaseCrash").get(0);
        assertEquals(Log.ERROR, item.type);
        assertSame(crash, item.throwable);
    }
}
