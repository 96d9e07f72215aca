/*
 * Loads typefaces from the "fonts/" asset folder and keeps them in a static map keyed by file
 * name, so each font is read from assets only once per process.
 */
package privatia.instadownloader.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    private static final Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String font) {
        // The first call for a name creates and stores the typeface; later calls return the same
        // object.
        Typeface tf = fontCache.get(font);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            fontCache.put(font, tf);
        }
        return tf;
    }

    public static void setCustomTypeface(TextView textView, String font) {
        // The assets come from the view's own context.
        textView.setTypeface(FontCache.getTypeface(textView.getContext(), font));
    }
}
