/*
 * Shows text cut to a set length and followed by a tappable ellipsis, and reports taps on that
 * ellipsis to an OnExpandListener. setText stores the full text, trimText builds the shortened
 * version with its span, and refreshText hands the chosen version to the base TextView;
 * setTrimLength reruns the same steps. The view never expands itself, so a listener has to, for
 * example by raising the trim length.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.insta.downloader.pro.R;

import privatia.instadownloader.Styleables;
import privatia.instadownloader.util.FontCache;

public class ExpandableTextView extends AppCompatTextView {

    private CharSequence originalText;
    private CharSequence displayText;

    private TextView.BufferType bufferType;
    private boolean trimmed = true;

    private int trimLength;
    private String ellipsisText;
    private int ellipsisColor;
    private Typeface typeface;
    private OnExpandListener expandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d("ExpandableTextView", "ExpandableTextView: ");

        // This typeface is used only for the ellipsis span; the body text uses the font attribute,
        // if one is given.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.ExpandableTextView);
        String font = ta.getString(R.styleable.ExpandableTextView_expandableTextFont);
        // Defaults are a 200-character limit, a "....." ellipsis when the attribute is missing or
        // empty, and blue as the ellipsis color.
        trimLength = ta.getInt(R.styleable.ExpandableTextView_expandableTrimLength, 200);
        originalText = ta.getString(R.styleable.ExpandableTextView_expandableText);
        final String elipsis = ta.getString(R.styleable.ExpandableTextView_expandableTrimText);
        if(elipsis != null && !elipsis.equals("")) {
            ellipsisText = elipsis;
        } else {
            ellipsisText = ".....";
        }
        ellipsisColor = ta.getColor(R.styleable.ExpandableTextView_expandableTrimTextColor, Color.BLUE);
        ta.recycle();

        if(font != null) setTypeface(font);

        setText(originalText, bufferType);
    }

    private CharSequence trimText(CharSequence text) {

        Log.d("ExpandableTextView", "getTrimmedText: ");
        // This reads the field originalText, not the parameter, so callers must store the new text
        // before calling it.
        CharSequence displayText = originalText;

        // ellipsisText is still null while the super constructor sets the layout's text.
        if(originalText == null || originalText.length() <= trimLength || ellipsisText == null) {
            trimmed = false;
        } else {

            trimmed = true;

            Log.d("ExpandableTextView", "getTrimmedText: (originalText != null && originalText.length() > trimLength)");
            Log.d("ExpandableTextView", "getTrimmedText: trim length " + trimLength);

            // Keeps trimLength+1 characters, indices 0 through trimLength, then appends a space
            // and the ellipsis; with 200 and "....." the result is 207 characters long.
            SpannableStringBuilder s = new SpannableStringBuilder(originalText, 0, trimLength+1).append( " " + ellipsisText);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.d("ExpandableTextView", "onClick: ");
                    // A tap only redraws and notifies the listener, so with no listener set
                    // nothing else happens.
                    view.invalidate();
                    if(expandListener != null) expandListener.onExpand();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The ellipsis is drawn in the loaded typeface and the ellipsis color, with no
                    // underline and no background highlight.
                    super.updateDrawState(ds);
                    ds.setTypeface(typeface);
                    ds.setColor(ellipsisColor);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.TRANSPARENT;
                }
            };

            // The span starts right after the kept prefix, e.g. at 201 for trimLength 200, and
            // covers the space and the whole ellipsis.
            s.setSpan(clickableSpan, trimLength+1, trimLength+2+ellipsisText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            displayText = s;
        }

        return displayText;
    }

    private void refreshText() {
        Log.d("ExpandableTextView", "setText: ");
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        // The trimmed flag comes from the last trimText call, so text at or under the limit is
        // shown unchanged.
        final CharSequence displayable = trimmed ? displayText : originalText;
        Log.d("ExpandableTextView", "getDisplayableText: " + displayable);
        return displayable;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public void setOnExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Log.d("ExpandableTextView", "setText: " + text);
        this.originalText = text;
        this.displayText = trimText(text);
        this.bufferType = type;
        refreshText();

        // The movement method routes touches to the ClickableSpan; without it the ellipsis would
        // not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The new length applies at once to the current text; e.g. a length at or above the text's
     * length shows it in full.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        this.displayText = trimText(originalText);
        refreshText();
    }

    public void setTypeface(String font) {
        FontCache.setCustomTypeface(this, font);
    }

    public interface OnExpandListener {
        void onExpand();
    }
}
