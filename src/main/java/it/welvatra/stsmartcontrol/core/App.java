/*
 * Application subclass that sets up process-wide services in onCreate: crash reporting, a
 * foreground and background listener, the Service singleton, Realm's default configuration, the
 * SharedPreferences file and a file logger. The preferences and logger live in static fields that
 * the static getters return, so they are null until onCreate has run, and log() needs mLogCustom
 * to be set.
 */
package it.welvatra.stsmartcontrol.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import it.welvatra.stsmartcontrol.base.BaseActivity;

import java.io.File;

public class App extends Application implements ZForeground.Listener {

    private static SharedPreferences mSharedPreferences;
    private static LogCustom mLogCustom;

    private BaseActivity mCurrentActivity;
    private MaterialDialog mLogDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init crash manager
        Fabric.with(this, new Crashlytics());

        // Add an event listener to know when the user put the app in the background or brings it
        // back to the foreground
        ZForeground.init(this).addListener(this);

        Service.init(this);

        // Initialize Realm
        Realm.init(this);

        // Schema version 2 with Migration: a change to the Realm model classes needs a higher
        // version and matching steps in Migration, or opening the Realm fails.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(2L)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        // Shared Preferences
        mSharedPreferences = getSharedPreferences(GlobalConstants.K_SP_NAME, Context.MODE_PRIVATE);

        // Logs go to a folder inside the app's private files directory.
        String logParentPath = getFilesDir() + File.separator + "SmartControl_Logs";
        mLogCustom = new LogCustom(this.getClass().getName(), "SmartControl", logParentPath);
        // Each process start disconnects from the current Wi-Fi network and asks for a new scan.
        WifiManager wifiMgr = (WifiManager) App.this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiMgr.disconnect();
        wifiMgr.startScan();
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public static LogCustom getLogger() {
        return mLogCustom;
    }

    public static void log(String strMessage) {
        mLogCustom.writeLog(strMessage);
    }

    @Override
    public void onBecameForeground() {
        // Check the license again when the app comes back to the foreground
        Service.getInstance().enableCheckLicense(true);
    }

    @Override
    public void onBecameBackground() {

    }
}
