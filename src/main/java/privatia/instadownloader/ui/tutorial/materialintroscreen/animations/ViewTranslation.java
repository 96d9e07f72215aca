/*
 * Implemented by slide animations; IntroActivity calls translate for each page during a scroll,
 * but only when transitions are enabled.
 */
package privatia.instadownloader.ui.tutorial.materialintroscreen.animations;

import android.view.View;

/**
 * Animates a slide's view while the pager scrolls; position is 1 for the slide in place and falls
 * to 0 as it leaves.
 */
public interface ViewTranslation {
    void translate(View view, float position);
}
