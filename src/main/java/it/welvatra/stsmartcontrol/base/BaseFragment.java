package it.welvatra.stsmartcontrol.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: reports the shown screen to analytics through the host activity.
 */
public class BaseFragment extends Fragment {

    public void setFragmentScreenName(@NonNull String screenName) {
        ((BaseActivity) getActivity()).trackCurrentScreen(screenName);
    }
}
