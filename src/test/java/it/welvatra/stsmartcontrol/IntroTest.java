/*
 * Checks the intro flow. walk() builds the IntroActivity the app asked to start and steps through
 * all 13 pages with Next, checking on each page the image, the 13 dots and the button text. The
 * tests differ only in how the intro was reached and in what starts after End.
 */
package it.welvatra.stsmartcontrol;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.ui.activities.IntroActivity;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static it.welvatra.stsmartcontrol.Phone.launch;
import static it.welvatra.stsmartcontrol.Phone.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Next walks the 13 slides with the dots, End stores intro_shown and goes on, or closes when opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /** Builds the intro the app started and taps Next / End through every slide, checking slide, dots and text. */
    static IntroActivity walk() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager_slide);
        ViewGroup dots = intro.findViewById(R.id.linearLayout_dotsContainer);
        Button next = intro.findViewById(R.id.button_next);
        for (int page = 0; page < 13; page++) {
            Phone.idle();
            assertEquals(page, pager.getCurrentItem());
            // instantiateItem returns the page's fragment, whose view is the ImageView the slide
            // fragment built.
            ImageView slide = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
            // Slide images follow a two-digit numbered name: page 3 must show the drawable ending
            // in "_03", and page 12 the one ending in "_12".
            assertEquals(intro.getResources().getIdentifier(String.format("help_welvatra_%02d", page), "drawable",
                    intro.getPackageName()), drawable(slide));
            for (int dot = 0; dot < 13; dot++) {
                // Exactly one dot, the one at the current page's index, shows the selected
                // drawable.
                assertEquals(dot == page, drawable((ImageView) dots.getChildAt(dot)) == R.drawable.intro_dot_selected);
            }
            assertEquals(intro.getString(page == 12 ? R.string.intro_end : R.string.intro_next), next.getText().toString());
            next.performClick();
        }
        // The thirteenth click, on End, is what stores intro_shown.
        assertTrue(App.getSharedPreferences().getBoolean("intro_shown", false));
        return intro;
    }

    static int drawable(ImageView view) {
        // Robolectric's shadow keeps the resource id a drawable was loaded from, which is then
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartWalksTheSlidesThenLogin() {
        launch();
        walk();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void licensedUserEndsOnTheController() {
        Phone.licensed();
        // intro_shown is reset after licensing, so the intro still runs before the controller.
        App.getSharedPreferences().edit().putBoolean("intro_shown", false).commit();
        launch();
        walk();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void openedFromSettingsItJustCloses() {
        SettingsTest.open().findViewById(R.id.button_showIntro).performClick();
        assertTrue(walk().isFinishing());
        // Opened from Settings, End finishes the intro and starts nothing.
        assertNull(nextStarted());
    }
}
