/*
 * Builds a button from an inflated layout that holds an icon view and a text view, then fills both
 * from the XML attributes buttonText and buttonIcon when the view comes from a layout file. All
 * three constructors route through initViews, so inflation and the lookups happen once per
 * instance.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.insta.downloader.pro.R;

import privatia.instadownloader.Styleables;

public class BottomButton extends LinearLayout {

    private AppCompatImageView iconView;
    private FontTextView textView;

    public BottomButton(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as the root attaches the layout's views as children, so the lookups
        // below search inside this button; the layout must hold views with these ids and types or
        // the casts and later calls fail.
        inflate(context, R.layout.view_bottom_button, this);
        iconView = (AppCompatImageView) findViewById(R.id.imgBottomBtnIcon);
        textView = (FontTextView) findViewById(R.id.txtBottomBtnText);

        if (attrs != null) {
            // Both are read before recycle(), since the array must not be touched afterwards.
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.BottomButton, defStyleAttr, 0);
            String text = ta.getString(R.styleable.BottomButton_buttonText);
            Drawable drawable = ta.getDrawable(R.styleable.BottomButton_buttonIcon);
            ta.recycle();

            // The drawable becomes the icon view's background rather than its image, and a missing
            // attribute keeps the layout's default.
            if (drawable != null) iconView.setBackgroundDrawable(drawable);
            textView.setText(text);
        }
    }
}
