/*
 * Lets fragments report home and settings view creation and destruction, and supplies the
 * FragmentManager for transactions.
 */
package it.welvatra.stsmartcontrol.core;

import android.support.v4.app.FragmentManager;

public interface FragmentNavigationListener {

    void onHomeFragmentViewCreated();
    void onHomeFragmentViewDestroyed();

    void onSettingsFragmentViewCreated();
    void onSettingsFragmentViewDestroyed();

    FragmentManager getActivityFragmentManager();

}
