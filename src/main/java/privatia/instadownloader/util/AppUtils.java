/*
 * Static helpers used across the app: theme attribute lookups, color math, storage folders and
 * free space, clipboard reading, media scanning and duration text. Several branch on the SDK
 * level, either directly or through SdkFlags. The two folder getters create their folder if it is
 * absent, and fall back to private app storage from AppMain when external storage is not mounted.
 */
package privatia.instadownloader.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import privatia.instadownloader.ui.AppMain;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * Only alpha is scaled: alpha 255 with factor 0.5 gives 127.5, which rounds to 128.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns 0, a transparent color, when the theme lacks the attribute.
     */
    public static int getThemeColor(Context context, int id) {
        return getThemeColorOrDefault(context, id, 0);
    }

    @SuppressWarnings("ResourceType")
    private static int getThemeColorOrDefault(Context context, int id, int defaultColor) {
        // A one-entry TypedArray for the attribute; recycling in finally returns it even if
        // getColor throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{id});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * An empty list gives 0, and a file that does not exist adds 0 because File.length returns 0
     * for it.
     */
    public static long getTotalFileSize(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    public static Drawable getThemeDrawable(Context context, int id) {
        return getThemeDrawableOrDefault(context, id, null);
    }

    @SuppressWarnings("ResourceType")
    private static Drawable getThemeDrawableOrDefault(Context context, int id, Drawable defaultDrawable) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{id});
        try {
            Drawable drawable = a.getDrawable(0);
            // Returns the theme drawable when found, otherwise the default; if both are null, it
            // returns null.
            return drawable != null || defaultDrawable == null ? drawable : defaultDrawable;
        } finally {
            a.recycle();
        }
    }

    public static File getDownloadDirectory() {
        File folder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Creates DCIM/Insta-Download under external storage, along with any missing parent
            // folders.
            folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Insta-Download");
        } else {
            folder = AppMain.getInstance().getDir("Insta-Download", Context.MODE_PRIVATE);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getProfileDirectory() {

        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DCIM + "/Insta-Profile");
        } else {
            file = AppMain.getInstance().getDir("Insta-Profile", Context.MODE_PRIVATE);
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Minutes and leftover seconds: 125000 ms gives "02:05", or "-02:05" when abridged. Minutes do
     * not wrap at 60, so 3700000 ms gives "61:40".
     */
    public static String formatDuration(long durationMillis, boolean abridged) {
        return String.format(Locale.getDefault(), "%s%02d:%02d",
                abridged ? "-" : "",
                TimeUnit.MILLISECONDS.toMinutes(durationMillis),
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static String getClipboardText(Context context) {
        String text;
        if (!SdkFlags.HONEYCOMB_OR_LATER) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            text = (String) clipboard.getText();
        } else {

            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = clipboard.getPrimaryClip();
            if (primaryClip == null) {
                text = "";
            } else {
                // Only the first clip item is read.
                ClipData.Item item = primaryClip.getItemAt(0);
                if (item == null) {
                    text = "";
                } else {
                    // On newer SDKs a missing clip, a missing item or a non-text item all give "".
                    text = item.getText() != null ? item.getText().toString() : "";
                }
            }
        }
        return text;
    }

    /**
     * From KitKat on, the scanner is asked to scan the single file. Older SDKs get a media-mounted
     * broadcast for the whole external storage root.
     */
    public static void scanMediaFile(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    public static boolean isDarkColor(int color) {
        // Counting the perceptive luminance - human eye favors green color...
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        return a >= 0.5;
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Block size and count are int, but they are stored as long first, so the product does
            // not overflow.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            bytesAvailable = availableBlocks * blockSize;
        } else {
            bytesAvailable = stat.getAvailableBytes();
        }

        return bytesAvailable;
    }
}
