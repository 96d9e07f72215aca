/*
 * Runs the first-launch intro on top of IntroActivity: onCreate opens the shared "Options"
 * preferences, enables transitions with a fade effect and adds six slides. When the user finishes,
 * onFinish writes firstOpen as false, which MainActivity reads to skip the tutorial from then on,
 * then starts MainActivity and closes itself.
 */
package privatia.instadownloader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.insta.downloader.pro.R;

import privatia.instadownloader.ui.tutorial.materialintroscreen.IntroActivity;
import privatia.instadownloader.ui.tutorial.materialintroscreen.SlideBuilder;
import privatia.instadownloader.ui.tutorial.materialintroscreen.animations.ViewTranslation;

public class TutorialActivity extends IntroActivity {

       private SharedPreferences preferences;


       @Override
       public void onFinish() {
              super.onFinish();
              // apply updates the in-memory preferences at once, so the MainActivity started next
              // already reads false.
              preferences.edit().putBoolean("firstOpen", false).apply();
              Intent intent = new Intent(this, MainActivity.class);
              startActivity(intent);
              // Finishing keeps Back in MainActivity from returning to the tutorial.
              finish();
       }

       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              // Must be set here, before onFinish can run.
              preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);

              setTransitionEnabled(true);

              getTranslationWrapper().setTranslation(new ViewTranslation() {
                     @Override
                     public void translate(View view, float position) {
                            // Each view's alpha is set to the position value the wrapper passes,
                            // so slides fade rather than slide.
                            view.setAlpha(position);
                     }
              });

              // Six slides in order, all with the same colors; the first has no image and the
              // other five each show one step image.
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).title(getString(R.string.how_to_use)).description(getString(R.string.how_to_download)).build());
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).image(R.drawable.tute_1).title(getString(R.string.step_one_title)).description(getString(R.string.step_one_desc)).build());
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).image(R.drawable.tute_2).title(getString(R.string.step_two_title)).description(getString(R.string.step_two_desc)).build());
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).image(R.drawable.tute_3).title(getString(R.string.step_three_title)).description(getString(R.string.step_three_desc)).build());
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).image(R.drawable.tute_4).title(getString(R.string.step_four_title)).description(getString(R.string.step_four_desc)).build());
              addSlide(new SlideBuilder().backgroundColor(R.color.floating_action).buttonsColor(R.color.floating_action_dark).image(R.drawable.tute_5).title(getString(R.string.step_five_title)).description(getString(R.string.step_five_desc)).build());
       }
}
