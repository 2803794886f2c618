/*
 * Base activity that opens a default Realm instance and a Firebase Analytics handle in onCreate
 * and closes the Realm in onDestroy. It registers itself with the App as the current activity
 * while resumed and clears that in onPause. Subclasses read the Realm through getRealmInstance and
 * log screen views through trackCurrentScreen. They also get empty fragment navigation callbacks
 * that they may override.
 */
package it.welvatra.stsmartcontrol.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.FragmentNavigationListener;

public class BaseActivity extends AppCompatActivity implements FragmentNavigationListener
{
    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm mRealmInstance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // One Realm per activity, opened here and closed in onDestroy; getRealmInstance returns
        // null before onCreate and hands out a closed instance after onDestroy.
        mRealmInstance = Realm.getDefaultInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((App)getApplication()).setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared on pause so the App does not keep pointing at an activity that has left the
        // foreground.
        super.onPause();
        ((App)getApplication()).setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRealmInstance != null)
            mRealmInstance.close();
    }

    /**
     * Set the current screen name (get Analytics)
     *
     * @param screenTitle
     */
    public void trackCurrentScreen(@NonNull String screenTitle) {
        // Sets the analytics screen name and also logs a VIEW_ITEM event whose item name is the
        // screen title.
        mFirebaseAnalytics.setCurrentScreen(this, screenTitle, null);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenTitle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    @Override
    public FragmentManager getActivityFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onHomeFragmentViewCreated() {

    }

    @Override
    public void onHomeFragmentViewDestroyed() {

    }

    @Override
    public void onSettingsFragmentViewCreated() {

    }

    @Override
    public void onSettingsFragmentViewDestroyed() {

    }

    public Realm getRealmInstance() {
        return mRealmInstance;
    }

}
