/*
 * Each test sets up the stored state, launches the app and checks which activity it asked to start
 * next.
 */
package it.welvatra.stsmartcontrol;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.ui.activities.IntroActivity;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;
import it.welvatra.stsmartcontrol.ui.fragments.ControllerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static it.welvatra.stsmartcontrol.Phone.launch;
import static it.welvatra.stsmartcontrol.Phone.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher routes a first start to Intro, an unlicensed user to Login, a licensed one to the controller. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartOpensIntro() {
        // With no intro_shown flag and no licence in the test's preferences, Intro is requested.
        launch();
        assertEquals(IntroActivity.class.getName(), nextStarted());
    }

    @Test
    public void introDoneWithoutLicenceOpensLogin() {
        // Marking the intro as shown skips it, so without a licence Login comes next.
        App.getSharedPreferences().edit().putBoolean("intro_shown", true).commit();
        launch();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void licensedUserSeesTheController() {
        Phone.licensed();
        MainActivity activity = launch();
        // A licensed user starts nothing new: MainActivity stays and shows ControllerFragment in
        // its container.
        assertNull(nextStarted());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout) instanceof ControllerFragment);
    }
}
