/*
 * Lets the user pick which slot of the default remote controller to configure. Each time the view
 * is built, it reads the controller through the host activity's Realm and renders its buttons. It
 * also wires a click listener that looks the tapped position up in the slot map and passes the
 * result to the host through ConfigurationListener.
 */
package it.welvatra.stsmartcontrol.ui.fragments.configuration;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseActivity;
import it.welvatra.stsmartcontrol.base.BaseConfigurationFragment;
import it.welvatra.stsmartcontrol.components.ConfigurationListener;
import it.welvatra.stsmartcontrol.components.RecyclerViewClickListener;
import it.welvatra.stsmartcontrol.components.RemoteControllerView;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;

/**
 * First configuration step: shows the default controller as stored; a tap on a slot hands the
 * button there (or null for an empty slot) and the slot position to the ConfigurationListener.
 */
public class ButtonSelectionFragment extends BaseConfigurationFragment {

    private ConfigurationListener mListener;

    public static ButtonSelectionFragment newInstance() {
        ButtonSelectionFragment fragment = new ButtonSelectionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConfigurationListener; any other host fails here with a
        // ClassCastException.
        mListener = (ConfigurationListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_button_selection, container, false);
        RemoteControllerView remoteControllerView = rootView.findViewById(R.id.removeControllerView);

        // The view is built again each time the fragment comes back, so it shows the stored state
        RealmRemoteController controller = RealmOperations.getDefaultController(((BaseActivity) getActivity()).getRealmInstance());
        // With no default controller stored, the view stays empty and no click listener is
        // installed.
        if (controller != null) {
            // SparseArray.get returns null for a key with no entry, which is how an empty slot
            // reaches the host as a null button.
            final SparseArray<RealmControllerButton> buttons = Utility.prepareList(controller);
            remoteControllerView.render(controller, buttons, new RecyclerViewClickListener(getActivity(),
                    new RecyclerViewClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // buttons is final so the anonymous listener can capture it; the same
                            // position is passed to the host as the slot number.
                            mListener.onControllerButtonSelected(buttons.get(position), position);
                        }
                    }));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so coming back from a later step counts the screen again.
        setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_CONFIGURATION_BUTTON_SELECTION);
    }
}
