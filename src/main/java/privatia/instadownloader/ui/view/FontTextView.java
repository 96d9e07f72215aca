/*
 * A TextView that applies a custom font named by the customFont XML attribute; views built in code
 * keep the default typeface until setTypeface(String) is called.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.insta.downloader.pro.R;

import privatia.instadownloader.Styleables;
import privatia.instadownloader.util.FontCache;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyFont(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs, defStyleAttr);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyleAttr) {        
        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FontTextView, defStyleAttr, 0);
            String font = ta.getString(R.styleable.FontTextView_customFont);
            // The name is read before recycle because the array can't be used afterwards; a
            // missing attribute leaves the typeface as it is.
            ta.recycle();
            if(font != null) {
                setTypeface(font);
            }
        }
    }

    /**
     * This overload takes a font name, unlike the platform's setTypeface(Typeface), and hands the
     * name to FontCache.
     */
    public void setTypeface(String font) {
        FontCache.setCustomTypeface(this, font);
    }
}
