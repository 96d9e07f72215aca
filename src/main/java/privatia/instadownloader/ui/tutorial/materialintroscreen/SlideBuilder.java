/*
 * Collects a slide's settings into a Bundle through chained setters, and build() wraps them in a
 * SlideFragment as its arguments. The fragment reads its colours back for IntroActivity and fills
 * its own image, title and description when its view is created.
 */
package privatia.instadownloader.ui.tutorial.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.insta.downloader.pro.R;

/**
 * Builds one intro slide: background and button colours (colour resources), an optional image
 * (drawable resource), a title and a description.
 */
public class SlideBuilder {

    /**
     * Each setter writes here under a fixed key, and the same key names are read back in
     * SlideFragment.
     */
    private final Bundle args = new Bundle();

    public SlideBuilder backgroundColor(int colorRes) {
        args.putInt("backgroundColor", colorRes);
        return this;
    }

    public SlideBuilder buttonsColor(int colorRes) {
        args.putInt("buttonsColor", colorRes);
        return this;
    }

    public SlideBuilder image(int drawableRes) {
        args.putInt("image", drawableRes);
        return this;
    }

    public SlideBuilder title(String title) {
        args.putString("title", title);
        return this;
    }

    public SlideBuilder description(String description) {
        args.putString("description", description);
        return this;
    }

    /**
     * The Bundle becomes the fragment's arguments, so the FragmentManager can recreate the slide
     * with the same settings.
     */
    public SlideFragment build() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(args);
        return slide;
    }

    public static class SlideFragment extends Fragment {

        /**
         * A missing colour reads as 0, and IntroActivity passes it to ContextCompat.getColor, so
         * both colours should be set on every slide.
         */
        int backgroundColor() {
            return getArguments().getInt("backgroundColor");
        }

        int buttonsColor() {
            return getArguments().getInt("buttonsColor");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_slide, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imgSlide);
            // A value of 0, which is also what an unset image reads as, hides the image view
            // instead of showing a blank area.
            if (getArguments().getInt("image") != 0) {
                imageView.setImageResource(getArguments().getInt("image"));
            } else {
                imageView.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.txtSlideTitle)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.txtSlideDescription)).setText(getArguments().getString("description"));
            return view;
        }
    }
}
