package it.welvatra.stsmartcontrol;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Plays the phone for the tests: its Wi-Fi service, the launcher and a licensed user's stored state. */
public final class Phone {

    private Phone() {
    }

    public static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi service, answering an empty scan list until the test gives one (a phone's never answers null). */
    public static ShadowWifiManager wifi() {
        ShadowWifiManager wifi = shadowOf(wifiManager());
        if (wifiManager().getScanResults() == null) {
            wifi.setScanResults(new ArrayList<ScanResult>());
        }
        return wifi;
    }

    /** The state a licensed user's phone holds: intro seen, licence stored, location permission granted. */
    public static void licensed() {
        App.getSharedPreferences().edit().putBoolean("intro_shown", true).putBoolean("is_user_logged", true)
                .putString("user_license_number", "LIC-1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Taps the app's icon: the launcher intent opens MainActivity. */
    public static MainActivity launch() {
        wifi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the next activity the app started, or null. */
    public static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
