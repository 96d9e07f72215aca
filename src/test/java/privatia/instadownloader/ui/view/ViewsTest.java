/*
 * Robolectric tests of the app's custom views: ExpandableTextView's trimming and its tap-to-expand
 * span, GridSpacingItemDecoration offsets with and without outer edges, and the attributes that
 * item_media's copy button, profile name and caption take from the layout.
 */
package privatia.instadownloader.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.insta.downloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privatia.instadownloader.util.FontCache;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void longTextIsTrimmedWithATappableEllipsis() {
        ExpandableTextView view = new ExpandableTextView(RuntimeEnvironment.getApplication());
        final boolean[] expanded = {false};
        view.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand() {
                expanded[0] = true;
            }
        });
        // Before any trim length is set, "short" is shown unchanged.
        view.setText("short");
        assertEquals("short", view.getText().toString());
        view.setTrimLength(10);
        view.setText("abcdefghijklmnopqrstuvwxyz");
        // A trim length of 10 keeps 11 characters (a to k) and then " ....."; the span starts at
        // 11, right after the kept text, so the tappable part is the ellipsis.
        assertEquals("abcdefghijk .....", view.getText().toString());
        assertEquals("abcdefghijklmnopqrstuvwxyz", view.getOriginalText().toString());
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        assertEquals(11, ((Spanned) view.getText()).getSpanStart(spans[0]));
        spans[0].onClick(view);
        assertTrue(expanded[0]);
        // Raising the trim length past the 26 letters redraws from the text kept by
        // getOriginalText, so the full alphabet returns without a new setText.
        view.setTrimLength(30);
        assertEquals("abcdefghijklmnopqrstuvwxyz", view.getText().toString());

        // Built from attributes, expandableText wins over android:text: the shown text is the
        // trimmed alphabet, not "abc".
        ExpandableTextView fromLayout = new ExpandableTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "abc").addAttribute(R.attr.expandableText, "abcdefghijklmnopqrstuvwxyz")
                .addAttribute(R.attr.expandableTrimLength, "10").build());
        assertEquals("abcdefghijk .....", fromLayout.getText().toString());
    }

    /**
     * Overriding getChildAdapterPosition lets the decoration see the given position with no
     * adapter or layout; the Rect is read as left, top, right, bottom.
     */
    private static Rect offsets(GridSpacingItemDecoration decoration, final int position) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public int getChildAdapterPosition(View child) {
                return position;
            }
        };
        Rect rect = new Rect();
        decoration.getItemOffsets(rect, new View(RuntimeEnvironment.getApplication()), parent, new RecyclerView.State());
        return rect;
    }

    @Test
    public void gridSpacingWithAndWithoutEdges() {
        GridSpacingItemDecoration edges = new GridSpacingItemDecoration(3, 30, true);
        // Spacing 30 over 3 columns with edges gives left/right pairs of 30/10, 20/20 and 10/30 by
        // column. Top is 30 only in the first row, since position 5 is row 1, column 2. Bottom is
        // 30 in each case.
        assertEquals(new Rect(30, 30, 10, 30), offsets(edges, 0));
        assertEquals(new Rect(20, 30, 20, 30), offsets(edges, 1));
        assertEquals(new Rect(10, 0, 30, 30), offsets(edges, 5));
        GridSpacingItemDecoration inner = new GridSpacingItemDecoration(3, 30, false);
        // Without edges the pairs are 0/20, 10/10 and 20/0, so neighbours end up 30 apart (20 plus
        // 10). The first row gets no top, position 5 in row 1 gets top 30, and no item gets a
        // bottom.
        assertEquals(new Rect(0, 0, 20, 0), offsets(inner, 0));
        assertEquals(new Rect(10, 0, 10, 0), offsets(inner, 1));
        assertEquals(new Rect(20, 30, 0, 0), offsets(inner, 5));
    }

    @Test
    public void customViewsReadTheirAttributesFromALayout() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_media, null);
        BottomButton copy = (BottomButton) row.findViewById(R.id.bottomButtonCopy);
        // The label and icon given to the button in the layout must reach its text and image
        // children.
        assertEquals("Copy", ((TextView) copy.findViewById(R.id.txtBottomBtnText)).getText().toString());
        assertNotNull(copy.findViewById(R.id.imgBottomBtnIcon).getBackground());
        TextView name = (TextView) row.findViewById(R.id.txtProfileName);
        // assertSame requires the view to get the very Typeface object FontCache holds for
        // Roboto-Medium.ttf, not a copy loaded on its own.
        assertSame(FontCache.getTypeface(RuntimeEnvironment.getApplication(), "Roboto-Medium.ttf"), name.getTypeface());
        assertEquals(100, ((ExpandableTextView) row.findViewById(R.id.txtCaption)).getTrimLength());
    }
}
