package it.welvatra.stsmartcontrol.core;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import it.welvatra.stsmartcontrol.R;

/**
 * Manage the fragment transactions, provide helpers for navigation between fragments.
 */
public class FragmentNavigationManager {

    private FragmentNavigationListener mNavigationListener;
    private FragmentManager mFragmentManager;
    private @IdRes int mContainer;

    /**
     * FragmentNavigationManager constructor
     */
    public FragmentNavigationManager(FragmentNavigationListener navigationListener,
                                     @IdRes int container) {
        this.mNavigationListener = navigationListener;
        // Fetched once. When it is null, replace() does nothing and getCurrentFragment() returns
        // null.
        mFragmentManager = navigationListener.getActivityFragmentManager();
        mContainer = container;
    }

    /**
     * Replace the current fragment with a new one
     *
     * @param fragmentToReplace The new fragment (replacer)
     */
    public void replace(@NonNull Fragment fragmentToReplace) {

        if (mFragmentManager != null) {
            // The class simple name serves as both the tag and the back-stack name, so two
            // instances of one fragment class share them.
            String fragmentTag = fragmentToReplace.getClass().getSimpleName();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(mContainer, fragmentToReplace, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
            // commit() is asynchronous: the new fragment cannot be found until the transaction
            // executes. Committing after the activity saved its state throws
            // IllegalStateException.
            fragmentTransaction.commit();
        }

    }

    /**
     * Get the current fragment
     *
     * @return The current fragment (null if the fragment manager is null)
     */
    public Fragment getCurrentFragment() {
        // Looks up R.id.container_framelayout, so it matches replace() only when the manager was
        // built with that container id.
        return mFragmentManager != null ?
                mFragmentManager.findFragmentById(R.id.container_framelayout) : null;
    }

} // end NavigationManager class
