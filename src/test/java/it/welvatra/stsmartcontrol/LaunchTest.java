package it.welvatra.stsmartcontrol;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.ui.activities.IntroActivity;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;
import it.welvatra.stsmartcontrol.ui.fragments.ControllerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher routes a first start to Intro, an unlicensed user to Login, a licensed one to the controller. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private MainActivity launch() {
        // A phone's Wi-Fi service answers an empty scan list until it has scanned
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<ScanResult>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensIntro() {
        launch();
        assertEquals(IntroActivity.class.getName(), nextStarted());
    }

    @Test
    public void introDoneWithoutLicenceOpensLogin() {
        App.getSharedPreferences().edit().putBoolean("intro_shown", true).commit();
        launch();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void licensedUserSeesTheController() {
        App.getSharedPreferences().edit().putBoolean("intro_shown", true)
                .putBoolean("is_user_logged", true).putString("user_license_number", "LIC-1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        assertNull(nextStarted());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout) instanceof ControllerFragment);
    }
}
