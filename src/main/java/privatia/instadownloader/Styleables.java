/*
 * Gathers the generated attribute-index arrays for three custom views into one nested class; a
 * view reads attribute i at the position noted on each array, so those positions must match the
 * declared attribute order.
 */
package privatia.instadownloader;

import com.insta.downloader.pro.R;

/**
 * The attribute sets the custom views read, in the index order they read them (attrs.xml).
 */
public final class Styleables {

    public static final class Styleable {
        /** 0 icon drawable, 1 text. */
        public static final int[] BottomButton = R.styleable.BottomButton;
        /** 0 font file name under assets/fonts. */
        public static final int[] FontTextView = R.styleable.FontTextView;
        /** 0 text, 1 font, 2 trim length, 3 ellipsis text, 4 ellipsis colour. */
        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
    }
}
