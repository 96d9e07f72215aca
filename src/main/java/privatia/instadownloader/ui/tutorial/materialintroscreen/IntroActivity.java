/*
 * A subclass adds slides with addSlide, and both the pager adapter and showSlide read that live
 * list. onPostCreate notifies the adapter and colours the screen for the current page, so slides
 * added after super.onCreate still appear. The Next button moves one page forward, and on the last
 * slide it calls onFinish(). An optional ViewTranslation animates pages during scrolls, but only
 * when setTransitionEnabled(true) has been called.
 */
package privatia.instadownloader.ui.tutorial.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.tutorial.materialintroscreen.animations.ViewTranslation;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of intro slides with a Next button; on the last slide the button reads Done and calls
 * onFinish(). The screen takes the colours of the slide shown.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Filled only through addSlide; it must hold at least one slide by onPostCreate, because
     * showSlide reads slides.get at the current index.
     */
    private final List<SlideBuilder.SlideFragment> slides = new ArrayList<>();
    /**
     * Created up front so the page transformer can hold it while the animation is set or replaced
     * later through getTranslationWrapper().
     */
    private final TranslationWrapper translationWrapper = new TranslationWrapper();
    private ViewPager pager;
    private Button nextButton;
    /**
     * Defaults to false, so pages are not animated until this is enabled.
     */
    private boolean transitionEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        pager = (ViewPager) findViewById(R.id.introPager);
        nextButton = (Button) findViewById(R.id.btnIntroNext);
        // The adapter returns the slide instances from the list, so each slide is a single
        // fragment owned by this pager.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (transitionEnabled && translationWrapper.translation != null) {
                    // The amount passed is 1 minus the page's distance from the centre, floored at
                    // 0. For example, a page at position 0.25 gets 0.75, one at -0.5 gets 0.5, and
                    // pages a full width or more away get 0.
                    translationWrapper.translation.translate(page, Math.max(0f, 1f - Math.abs(position)));
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSlide(position);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with 3 slides, pages 0 and 1 advance and page 2 finishes.
                if (pager.getCurrentItem() < slides.size() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    onFinish();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Picks up slides added after super.onCreate, such as in a subclass's onCreate, before the
        // first page is coloured.
        pager.getAdapter().notifyDataSetChanged();
        showSlide(pager.getCurrentItem());
    }

    private void showSlide(int position) {
        SlideBuilder.SlideFragment slide = slides.get(position);
        // The slide stores colour resource ids, which are resolved to colours here on each page
        // change.
        findViewById(R.id.introBackground).setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        nextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        // The label switches on the last index, so a single-slide intro shows Done from the start.
        nextButton.setText(position == slides.size() - 1 ? R.string.done : R.string.next);
    }

    public void addSlide(SlideBuilder.SlideFragment slide) {
        slides.add(slide);
    }

    public void setTransitionEnabled(boolean transitionEnabled) {
        this.transitionEnabled = transitionEnabled;
    }

    public TranslationWrapper getTranslationWrapper() {
        return translationWrapper;
    }

    /**
     * Called when Done is tapped on the last slide.
     */
    public void onFinish() {
    }

    /**
     * Holds the animation so it can be set after the transformer is installed; while it is null,
     * scrolling does not animate.
     */
    public static class TranslationWrapper {
        private ViewTranslation translation;

        public void setTranslation(ViewTranslation translation) {
            this.translation = translation;
        }
    }
}
