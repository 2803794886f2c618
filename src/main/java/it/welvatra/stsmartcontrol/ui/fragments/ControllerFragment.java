/*
 * Shows the default remote controller, drawing its buttons in RemoteControllerView with their
 * labels in two side RecyclerViews, and forwards button taps to MainActivity. onCreate takes the
 * Realm from the activity and asks RealmOperations to create a default controller. onCreateView
 * then loads that controller and builds one SparseArray of buttons, shared by the click handler
 * and both label adapters. It sizes the layout from the controller's maxButtons and the
 * network-info preference. While its view exists, the fragment is the activity's
 * RemoteControllerListener, so the activity can trigger LED and vibration feedback and label
 * refreshes here.
 */
package it.welvatra.stsmartcontrol.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseFragment;
import it.welvatra.stsmartcontrol.components.LabelsAdapter;
import it.welvatra.stsmartcontrol.components.RecyclerViewClickListener;
import it.welvatra.stsmartcontrol.components.RemoteControllerListener;
import it.welvatra.stsmartcontrol.components.RemoteControllerView;
import it.welvatra.stsmartcontrol.components.vibration.Feedback;
import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

public class ControllerFragment extends BaseFragment implements RemoteControllerListener
{
    // private constants
    private static final String TAG = "ControllerFragment";

    // private member variables
    private MainActivity mActivity;
    /**
     * Obtained from MainActivity in onCreate rather than opened by this fragment.
     */
    private Realm mRealm;
    private SharedPreferences mSharedPreferences;

    // private helpers for UI
    private RemoteControllerView mRemoteControllerView;
    /**
     * Stay null when onCreateView finds no controller or no button list; updateButtonsLabels
     * checks each for null before use.
     */
    private LabelsAdapter mLeftLabelsAdapter, mRightLabelsAdapter;

    private RealmRemoteController controller;
    /**
     * Keyed by grid position: onItemClick looks up buttons.get(position), and a position with no
     * entry yields null, which shows the wrong-button toast.
     */
    private SparseArray<RealmControllerButton> buttons;

    // STATIC METHODS ------------------------------------------------------------------------------
    // when we want to add this fragment to the MainActivity
    public static ControllerFragment newInstance()
    {
        ControllerFragment controllerFragment = new ControllerFragment();
        Bundle args = new Bundle();
        // Empty arguments bundle; the fragment reads everything it needs from MainActivity and
        // Realm instead.
        controllerFragment.setArguments(args);
        return controllerFragment;
    }
    // ---------------------------------------------------------------------------------------------


    @Override public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        mRealm = mActivity.getRealmInstance();
        mSharedPreferences = App.getSharedPreferences();
        // Runs before onCreateView reads the default controller, which is still treated as
        // possibly null there.
        RealmOperations.createDefaultController(mRealm);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_controller, container, false);
        mRemoteControllerView = rootView.findViewById(R.id.removeControllerView);
        RecyclerView rvButtonsLabelsLeft = rootView.findViewById(R.id.recyclerView_leftButtons);
        RecyclerView rvButtonsLabelsRight = rootView.findViewById(R.id.recyclerView_rightButtons);

        // the default controller may be null
        controller = RealmOperations.getDefaultController(mRealm);
        // prepareList is called even when controller is null; rendering and adapter setup only
        // happen when both results are non-null.
        buttons = Utility.prepareList(controller);
        if(controller != null && buttons != null)
        {
            mRemoteControllerView.render(controller, buttons,
                    // add ONCLICK listener for each button
                    new RecyclerViewClickListener(mActivity, new RecyclerViewClickListener.OnItemClickListener()
                    {
                        @Override public void onItemClick(View view, int position)
                        {
                            // SparseArray.get returns null for a key with no mapping, which falls
                            // through to the toast branch below.
                            RealmControllerButton button = buttons.get(position);

                            // if button NOT null and NOT unreachable
                            if(button != null && button.getStatus() != RealmControllerButton.Status.UNREACHABLE)
                                mActivity.managePressedButton(button);

                            // if button NOT null, but it is unreachable
                            else if(button != null && button.getStatus() == RealmControllerButton.Status.UNREACHABLE)
                                mActivity.managePressedButton(button);

                            // if button IS null
                            else
                                Utility.showWrongButtonToast(mActivity, getString(R.string.selection_wrong_button_toast));

                        }
                    }));

            // when we are displaying only 4 or 6 cells out of 8 in the controller graphics
            // we are dealing to add the proper margins to the button labels' lists to match
            // the active cells of the controller wrt. to the button labels
            if(controller.getMaxButtons() < 8)
            {
                int topMargin, bottomMargin;
                // Exactly 6 picks the six-button margins; any other value below 8, such as 4, gets
                // the four-button margins.
                if (controller.getMaxButtons() == 6)
                {
                    topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.six_buttons_label_margin_top);
                    bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.six_buttons_label_margin_bottom);
                }

                else
                {
                    topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.four_buttons_label_margin_top);
                    bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.four_buttons_label_margin_bottom);
                }

                int labels_width = mActivity.getResources().getDimensionPixelSize(R.dimen.labels_list_width);
                // One LayoutParams object, labels_list_width wide and full height, is applied to
                // both label lists so their margins match.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(labels_width, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = topMargin;
                layoutParams.bottomMargin = bottomMargin;
                rvButtonsLabelsLeft.setLayoutParams(layoutParams);
                rvButtonsLabelsRight.setLayoutParams(layoutParams);
            }


            // create a vertical layoutManager for each of the labels' RecyclerViews
            LinearLayoutManager layoutManager_left = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            LinearLayoutManager layoutManager_right = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

            // create the lists of labels for the left and the right part
            mLeftLabelsAdapter = new LabelsAdapter(mActivity, controller, buttons, LabelsAdapter.Side.LEFT);
            rvButtonsLabelsLeft.setLayoutManager(layoutManager_left);
            rvButtonsLabelsLeft.setAdapter(mLeftLabelsAdapter);

            mRightLabelsAdapter = new LabelsAdapter(mActivity, controller, buttons, LabelsAdapter.Side.RIGHT);
            rvButtonsLabelsRight.setLayoutManager(layoutManager_right);
            rvButtonsLabelsRight.setAdapter(mRightLabelsAdapter);
        }

        // show the side LabelsAdapters according to the user's preferences
        if(mSharedPreferences != null)
        {
            // Defaults to true, so labels are shown until the user turns the switch off in
            // settings.
            boolean networkInfoEnabled = mSharedPreferences.getBoolean(GlobalConstants.K_SP_SWITCH_BUTTONS_NETWORK_INFO, true);
            if(networkInfoEnabled)
            {
                rvButtonsLabelsLeft.setVisibility(View.VISIBLE);
                rvButtonsLabelsRight.setVisibility(View.VISIBLE);

                if(mRemoteControllerView != null)
                {
                    // Width 0 with weight 1 makes the controller take the space left between the
                    // two visible label lists.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    int leftRightMargins = mActivity.getResources().getDimensionPixelSize(R.dimen.remote_controller_with_info_horizontal_margin);
                    params.leftMargin = leftRightMargins;
                    params.rightMargin = leftRightMargins;
                    mRemoteControllerView.setLayoutParams(params);
                }
            }

            else
            {
                // GONE removes the lists from layout, so the controller below can fill the full
                // width minus its own margins.
                rvButtonsLabelsLeft.setVisibility(View.GONE);
                rvButtonsLabelsRight.setVisibility(View.GONE);

                if(mRemoteControllerView != null)
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    int leftRightMargins = mActivity.getResources().getDimensionPixelSize(R.dimen.remote_controller_without_info_horizontal_margin);
                    params.leftMargin = leftRightMargins;
                    params.rightMargin = leftRightMargins;
                    mRemoteControllerView.setLayoutParams(params);
                }
            }
        }

        // Runs even when no controller was found; onDestroyView undoes both of these calls.
        mActivity.onHomeFragmentViewCreated();
        mActivity.setRemoteControllerListener(this);
        return rootView;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onStart()
    {
        super.onStart();
    }

    @Override public void onResume()
    {
        super.onResume();
        // Labels and button states are refreshed each time the fragment resumes, not only when the
        // view is first built.
        updateButtonsLabels();
        setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_REMOTE_CONTROLLER);
    }

    @Override public void onPause()
    {
        super.onPause();
        // Wi-Fi work in the activity is stopped whenever this screen leaves the foreground.
        mActivity.stopWifiOperations();
    }

    @Override public void onStop()
    {
        super.onStop();
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        mActivity.onHomeFragmentViewDestroyed();
        // Clearing the listener stops the activity from calling into this fragment after its views
        // are gone.
        mActivity.setRemoteControllerListener(null);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
    }

    @Override public void onDetach()
    {
        super.onDetach();
    }

    // all overridden interface methods
    @Override public void showSuccessLed()
    {
        if(mRemoteControllerView != null)
            mRemoteControllerView.showSuccessLed();

        if(mActivity != null && mActivity.getVibration() != null)
        {
            // The running vibration is cancelled first so the success pattern starts cleanly
            // instead of overlapping an earlier one.
            mActivity.getVibration().cancel();
            mActivity.getVibration().vibrate(Feedback.SUCCESS);
        }

    }

    @Override public void showErrorLed()
    {
        if(mRemoteControllerView != null)
            mRemoteControllerView.showErrorLed();

        if(mActivity != null && mActivity.getVibration() != null)
        {
            mActivity.getVibration().cancel();
            // Same cancel-then-vibrate order as showSuccessLed, with the failure pattern.
            mActivity.getVibration().vibrate(Feedback.FAILURE);
        }
    }

    @Override public void updateButtonsLabels()
    {
        if(mLeftLabelsAdapter != null)
            mLeftLabelsAdapter.notifyDataSetChanged();

        if(mRightLabelsAdapter != null)
        {
            // The right adapter's indexes are reset before notifyDataSetChanged rebinds its rows;
            // the left adapter is only notified.
            mRightLabelsAdapter.resetIndexes();
            mRightLabelsAdapter.notifyDataSetChanged();
        }

        // Button status in the controller graphics is refreshed after both label lists.
        if(mRemoteControllerView != null)
            mRemoteControllerView.updateButtonsStatus();
    }
}
