/*
 * Shows the stored controller-button configurations as a vertical list in a dialog, where tapping
 * an item toggles whether it is selected. The shared click listener adds or removes the tapped
 * button in mTappedConfigurations, and updateButtons then enables Delete for one or more
 * selections and Import only for exactly one. The buttons and the dialog listener are passed in
 * through setters in newInstance rather than the arguments bundle, and onCreateView builds the
 * adapter from mButtons, so both must be set before the view is created. Close and Import dismiss
 * the dialog and report to the ConfigurationsDialogListener. Delete removes the selection through
 * RealmOperations using the activity's Realm.
 */
package it.welvatra.stsmartcontrol.ui.fragments.configuration;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.realm.RealmResults;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseActivity;
import it.welvatra.stsmartcontrol.components.ConfigurationAdapter;
import it.welvatra.stsmartcontrol.components.ConfigurationsVerticalSpacingDecoration;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;

import java.util.ArrayList;

public class ConfigurationsDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = ConfigurationsDialogFragment.class.getSimpleName();

    private BaseActivity mActivity;
    private RecyclerView mRecyclerViewConfigurations;
    private RealmResults<RealmControllerButton> mButtons;
    private Button mButtonClose;
    private Button mButtonDelete;
    private Button mButtonImport;

    /**
     * Toggles membership: a second tap on the same item removes it. contains and remove compare
     * using RealmControllerButton's equals.
     */
    private ConfigurationAdapter.ConfigurationClickListener mListener = new ConfigurationAdapter.ConfigurationClickListener() {
        @Override
        public void onConfigurationClicked(RealmControllerButton button) {
            if (mTappedConfigurations == null) {
                mTappedConfigurations = new ArrayList<>();
            }

            if (mTappedConfigurations.contains(button)) {
                Log.d(TAG, "Configuration removed");
                mTappedConfigurations.remove(button);
            } else {
                Log.d(TAG, "Configuration added");
                mTappedConfigurations.add(button);
            }

            updateButtons();
        }
    };

    /**
     * Created on the first tap and kept for the dialog's lifetime; it holds the selection in tap
     * order.
     */
    private ArrayList<RealmControllerButton> mTappedConfigurations;
    private ConfigurationsDialogListener mDialogListener;

    /**
     * Creates the dialog with an empty arguments bundle and injects the results list and the
     * callback directly into the fragment.
     */
    public static ConfigurationsDialogFragment newInstance(RealmResults<RealmControllerButton> buttons,
                                                           ConfigurationsDialogListener listener) {
        Bundle bundle = new Bundle();

        ConfigurationsDialogFragment fragment = new ConfigurationsDialogFragment();
        fragment.setArguments(bundle);
        fragment.setButtons(buttons);
        fragment.setDialogListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a BaseActivity, whose Realm instance the Delete action
        // uses.
        mActivity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_configurations, container, false);
        mRecyclerViewConfigurations = view.findViewById(R.id.recyclerView_configurations);
        mButtonClose = view.findViewById(R.id.button_close);
        mButtonDelete = view.findViewById(R.id.button_delete);
        mButtonImport = view.findViewById(R.id.button_import);

        // Set the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Set the adapter
        ConfigurationAdapter adapter = new ConfigurationAdapter(mActivity, mButtons, mListener);

        // Set decorations
        ConfigurationsVerticalSpacingDecoration divider =
                new ConfigurationsVerticalSpacingDecoration(getActivity());

        mRecyclerViewConfigurations.setLayoutManager(layoutManager);
        // The adapter receives mListener, so every item tap runs the toggle logic above.
        mRecyclerViewConfigurations.setAdapter(adapter);
        mRecyclerViewConfigurations.addItemDecoration(divider);
        mButtonClose.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);
        mButtonImport.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set here rather than in onCreateView, after the view has been created.
        getDialog().setTitle(R.string.list_configurations_dialog_title);
    }

    @Override
    public void onClick(View v) {
        int clickedViewId = v.getId();

        switch (clickedViewId) {
            // Dismisses first, then tells the listener the dialog was closed.
            case R.id.button_close:
                dismissAllowingStateLoss();

                if (mDialogListener != null) {
                    mDialogListener.onDialogClosed();
                }

                break;

            case R.id.button_delete:
                // Deletes the selected configurations from the activity's Realm, then updates
                // which buttons are enabled.
                RealmOperations.delete(mActivity.getRealmInstance(), mTappedConfigurations);
                updateButtons();

                break;
            case R.id.button_import:
                dismissAllowingStateLoss();

                if(mDialogListener != null) {
                    // Import is enabled only when exactly one item is selected, so index 0 is that
                    // single selection.
                    mDialogListener.onConfigurationImported(mTappedConfigurations.get(0));
                }

                break;
        }
    }

    public void setButtons(RealmResults<RealmControllerButton> buttons) {
        mButtons = buttons;
    }

    public void setDialogListener(ConfigurationsDialogListener listener) {
        mDialogListener = listener;
    }

    /**
     * Sets the action buttons from the selection size: 0 disables both, 1 enables both, and 2 or
     * more enables only Delete.
     */
    private void updateButtons() {
        if(mTappedConfigurations.size() == 0) {
            mButtonDelete.setEnabled(false);
            mButtonImport.setEnabled(false);
        } else if (mTappedConfigurations.size() == 1) {
            mButtonDelete.setEnabled(true);
            mButtonImport.setEnabled(true);
        } else {
            mButtonDelete.setEnabled(true);
            mButtonImport.setEnabled(false);
        }

    }
}
