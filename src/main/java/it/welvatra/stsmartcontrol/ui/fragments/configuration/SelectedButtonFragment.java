/*
 * Lets the user set up one controller button inside ConfigurationActivity. The form has four
 * spinners (action type, automation type, channel, pilotage), an automation name, and a Wi-Fi SSID
 * and password. Listeners on these widgets keep six flags up to date, and updateConfirmButton
 * turns those flags into the enabled state of Confirm. Confirming copies the spinner positions and
 * field texts into the shared ConfigurationManager and then notifies the activity. If the manager
 * already holds a button, the form opens in update mode, filled from that button; otherwise it
 * opens in create mode with defaults. Side flows can fill the form instead: a Wi-Fi connect
 * followed by a board-configuration dialog, a QR scan, and importing another stored button.
 */
package it.welvatra.stsmartcontrol.ui.fragments.configuration;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.vision.barcode.Barcode;

import devliving.online.mvbarcodereader.MVBarcodeScanner;

import io.realm.RealmResults;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseConfigurationFragment;
import it.welvatra.stsmartcontrol.components.ConfigurationManager;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.core.Service;
import it.welvatra.stsmartcontrol.core.ServiceOperation;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.ui.activities.ConfigurationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedButtonFragment extends BaseConfigurationFragment implements View.OnClickListener {

    /**
     * Request code passed to the barcode scanner when it is launched on the hosting activity. It
     * is public so code outside this fragment can compare a result against it.
     */
    public static final int QR_CODE_REQUEST = 100;
    private static final String TAG = "SelectedButtonFragment";
    /**
     * Set in onCreate by casting getActivity(), so a host that is not a ConfigurationActivity
     * throws ClassCastException there.
     */
    private ConfigurationActivity mActivity;
    /**
     * Shared with the activity. It supplies the button being edited and receives the confirmed
     * values. It may be null, and the methods below check for that.
     */
    private ConfigurationManager mConfigurationManager;

    private Button mButtonImportConfiguration;
    private Button mButtonAdvancedConfigurationDialog;
    private Button mButtonConfirm;

    private Button mButtonRemove;

    private Button mButtonWifiConfigQrCode;

    private Spinner mSpinnerActionType;
    private Spinner mSpinnerAutomationType;
    private Spinner mSpinnerChannels;
    private Spinner mSpinnerPilotageType;
    private EditText mEditTextACSsid;
    private EditText mEditTextACPassword;
    private Button mButtonACConfigure;
    private CheckBox mCheckBoxAdvancedConfigurationPassword;
    private ArrayAdapter<CharSequence> mActionsAdapter;
    private ArrayAdapter<CharSequence> mAutomationsAdapter;
    private ArrayAdapter<CharSequence> mPilotagesAdapter;
    private ArrayAdapter<CharSequence> mChannelsAdapter;

    private EditText mEditTextAutomationName;

    /**
     * Each flag is true when its spinner's position is not 0; position 0 counts as no choice.
     * Together with the two text flags below, they decide updateConfirmButton.
     */
    private boolean isActionTypeSelected;
    private boolean isAutomationTypeSelected;
    private boolean isChannelSelected;
    private boolean isPilotageTypeSelected;

    /**
     * Only emptiness is tested, before any trimming, so a value made only of spaces counts as
     * present here.
     */
    private boolean isSsidValid;
    private boolean isPasswordValid;

    /**
     * These hold spinner positions, not resource values. confirmConfiguration writes them last,
     * just before pushing them to the manager.
     */
    private int mActionType;
    private int mAutomationType;
    private int mChannel;
    private int mPilotageType;
    private String mAutomationName;
    /**
     * Preloaded by populateFields and overwritten by the advanced dialog and by
     * confirmConfiguration. showAdvancedDialog uses them to prefill its fields.
     */
    private String mAdvancedSsid, mAdvancedPassword;

    private MaterialDialog mAdvancedDialog;

    /**
     * Set directly on the instance rather than through the arguments bundle, so an instance built
     * by the no-argument constructor holds false.
     */
    private boolean _isNewButton;
    /**
     * Null in create mode. onConfigurationImported replaces it with the imported button, whose
     * values then refill the form.
     */
    private RealmControllerButton mControllerButton;
    private MaterialDialog mDeleteDialog;

    public SelectedButtonFragment() {
    }

    /**
     * The bundle stays empty; the only parameter goes into _isNewButton.
     */
    public static SelectedButtonFragment newInstance(boolean isNewButton) {
        Bundle args = new Bundle();
        SelectedButtonFragment fragment = new SelectedButtonFragment();
        fragment._isNewButton = isNewButton;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ConfigurationActivity) getActivity();
        // Fetched once here. onCreateView relies on it being set before the view is built.
        mConfigurationManager = mActivity.getConfigurationManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_selected_button, container, false);
        TextView textViewTitleCreate = layout.findViewById(R.id.textView_titleCreate);
        TextView textViewTitleUpdate = layout.findViewById(R.id.textView_titleUpdate);
        mButtonImportConfiguration = layout.findViewById(R.id.button_importConfiguration);
        mSpinnerActionType = layout.findViewById(R.id.spinner_actionType);
        mSpinnerAutomationType = layout.findViewById(R.id.spinner_automationType);
        mSpinnerChannels = layout.findViewById(R.id.spinner_channel);
        mSpinnerPilotageType = layout.findViewById(R.id.spinner_pilotage);
        mButtonAdvancedConfigurationDialog = layout.findViewById(R.id.button_advancedConfiguration);
        mButtonConfirm = layout.findViewById(R.id.button_confirmConfiguration);
        mButtonRemove = layout.findViewById(R.id.button_decoupleButton);
        mEditTextAutomationName = layout.findViewById(R.id.editText_automationName);
        mEditTextACSsid = layout.findViewById(R.id.editText_ssid);
        mEditTextACPassword = layout.findViewById(R.id.editText_password);
        mButtonACConfigure = layout.findViewById(R.id.button_connectWifi);
        mCheckBoxAdvancedConfigurationPassword = layout.findViewById(R.id.checkBox_showPassword);
        mButtonWifiConfigQrCode = layout.findViewById(R.id.button_wifiConfigurationQrCode);


        // The automation name takes no part in enabling Confirm, so an empty name is saved as it
        // is.
        mEditTextAutomationName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        mActionsAdapter = ArrayAdapter.createFromResource(mActivity, R.array.action_types, android.R.layout.simple_spinner_item);
        mActionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerActionType.setAdapter(mActionsAdapter);
        mSpinnerActionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "Action type - onItemSelected()");

                // Choosing position 0 clears the flag but leaves the automation spinner enabled
                // with its current list.
                isActionTypeSelected = i != 0;
                updateConfirmButton();
                if (i != 0) {
                    int arrayId = 0;
                    // Positions 1, 2, 3 and any other non-zero position load automation_types;
                    // only position 4 loads automation_types_walkable.
                    switch (i) {
                        case 1:
                            arrayId = R.array.automation_types;
                            break;
                        case 2:
                            arrayId = R.array.automation_types;
                            break;
                        case 4:
                            arrayId = R.array.automation_types_walkable;
                            break;
                        default:
                            arrayId = R.array.automation_types;
                    }

                    // A fresh adapter replaces any earlier selection, so the selection is set
                    // again explicitly right after.
                    mAutomationsAdapter = ArrayAdapter.createFromResource(mActivity, arrayId, android.R.layout.simple_spinner_item);
                    mAutomationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerAutomationType.setAdapter(mAutomationsAdapter);
                    // In update mode or after an import, a stored non-zero automation type is
                    // restored; otherwise position 2 is picked. For example, with no button
                    // loaded, choosing action 4 shows the walkable list with its third entry
                    // selected.
                    if (mControllerButton != null && mControllerButton.getAutomationType() != 0) {
                        mSpinnerAutomationType.setSelection(mControllerButton.getAutomationType());
                    } else {
                        mSpinnerAutomationType.setSelection(2);
                    }
                    // This is the only place the automation spinner is enabled, after a real
                    // action has been chosen.
                    mSpinnerAutomationType.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "Action type - onNothingSelected()");
            }
        });

        // The plain list is shown until the action listener swaps in the list for the chosen
        // action.
        mAutomationsAdapter = ArrayAdapter.createFromResource(mActivity, R.array.automation_types, android.R.layout.simple_spinner_item);
        mAutomationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAutomationType.setAdapter(mAutomationsAdapter);
        mSpinnerAutomationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "Automation type - onItemSelected()");

                isAutomationTypeSelected = i != 0;
                updateConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d(TAG, "Automation type - onNothingSelected()");
            }
        });
        // Kept disabled until an action type other than position 0 is selected.
        mSpinnerAutomationType.setEnabled(false);

        mChannelsAdapter = ArrayAdapter.createFromResource(mActivity, R.array.channels, android.R.layout.simple_spinner_item);
        mChannelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerChannels.setAdapter(mChannelsAdapter);
        mSpinnerChannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                isChannelSelected = i != 0;
                updateConfirmButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // License distributors get a different pilotage list; for them the Wi-Fi connect button is
        // also hidden further below.
        int arrayId = 0;
        if (mActivity.isLicenseDistributor()) {
            arrayId = R.array.pilotage_types_distributor;
        } else {
            arrayId = R.array.pilotage_types;
        }

        mPilotagesAdapter = ArrayAdapter.createFromResource(mActivity, arrayId, android.R.layout.simple_spinner_item);
        mPilotagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPilotageType.setAdapter(mPilotagesAdapter);
        mSpinnerPilotageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                isPilotageTypeSelected = i != 0;
                updateConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mEditTextACSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both text watchers refresh both buttons, because the connect button needs only
                // these two flags while Confirm needs all six.
                isSsidValid = !TextUtils.isEmpty(s.toString());
                updateAdvancedConfigurationButton();
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTextACPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPasswordValid = !TextUtils.isEmpty(s.toString());
                updateAdvancedConfigurationButton();
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With no manager, nothing is filled in and every flag stays false, so Confirm stays
        // disabled.
        if (mConfigurationManager != null) {
            mControllerButton = mConfigurationManager.getControllerButton();
            if (mControllerButton != null) {
                textViewTitleCreate.setVisibility(View.GONE);
                textViewTitleUpdate.setVisibility(View.VISIBLE);
                mButtonRemove.setVisibility(View.VISIBLE);

                // Spinner positions and text come from the stored button; the text watchers fire
                // on setText and set the two Wi-Fi flags.
                populateFields();
            } else {
                textViewTitleCreate.setVisibility(View.VISIBLE);
                textViewTitleUpdate.setVisibility(View.GONE);
                mButtonRemove.setVisibility(View.GONE);
                // The default name is built from the button position plus one, so position 0 gives
                // a name ending in 1.
                mEditTextAutomationName.setText(String.format(getString(R.string.default_automation_name), String.valueOf(mConfigurationManager.getButtonPosition() + 1)));
                // Action position 2 also triggers the action listener, which fills and enables the
                // automation spinner.
                mSpinnerActionType.setSelection(2);
                mSpinnerChannels.setSelection(1);
                mSpinnerPilotageType.setSelection(1);
                // Both defaults are non-empty, so through the watchers the Wi-Fi flags start true.
                mEditTextACSsid.setText("FirstConfig-XX:XX:XX:XX:XX:XX");
                mEditTextACPassword.setText("password");
            }
        }

        // Re-evaluates both buttons after the fields are filled; spinner listeners may call
        // updateConfirmButton again when their selections are delivered.
        updateConfirmButton();
        updateAdvancedConfigurationButton();

        mButtonAdvancedConfigurationDialog.setOnClickListener(this);
        mButtonACConfigure.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
        mButtonImportConfiguration.setOnClickListener(this);
        mButtonRemove.setOnClickListener(this);

        mButtonWifiConfigQrCode.setOnClickListener(this);

        mCheckBoxAdvancedConfigurationPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password in plain text by removing the transformation;
                // unchecked masks it again.
                PasswordTransformationMethod transformationMethod = b ? null : new PasswordTransformationMethod();
                mEditTextACPassword.setTransformationMethod(transformationMethod);
            }
        });

        // Runs after mControllerButton is known, because which stored buttons count depends on
        // whether one is being edited.
        manageImportAvailability();


        // Only non-distributors can start the Wi-Fi connect flow from this screen.
        if (!mActivity.isLicenseDistributor()) {
            mButtonACConfigure.setVisibility(View.VISIBLE);
        } else {
            mButtonACConfigure.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the basic-parameters screen name each time the fragment resumes, after onClick
        // may have switched it to the advanced or import name.
        setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_CONFIGURATION_BUTTON_BASIC_PARAMETERS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are closed on pause; each is built again from scratch the next time its
        // button is pressed.
        if (mAdvancedDialog != null && mAdvancedDialog.isShowing())
            mAdvancedDialog.dismiss();

        if (mDeleteDialog != null && mDeleteDialog.isShowing())
            mDeleteDialog.dismiss();
        // A failure while closing the keyboard is printed and swallowed, so pausing always
        // completes.
        try {
            Utility.closeKeyboard(mActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_confirmConfiguration:
                confirmConfigurationAndFinishActivity();
                break;
            case R.id.button_advancedConfiguration:
                setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_CONFIGURATION_BUTTON_ADVANCED_PARAMETERS);
                showAdvancedDialog();
                break;
            case R.id.button_decoupleButton:
                openDeleteConfirmDialog();
                break;
            case R.id.button_connectWifi:
                startAdvancedConfiguration();
                break;
            case R.id.button_importConfiguration:
                setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_CONFIGURATION_BUTTON_IMPORT);
                openConfigurations();
                break;
            case R.id.button_wifiConfigurationQrCode:
                // Single automatic mode with only QR codes enabled. The result is delivered to the
                // activity under QR_CODE_REQUEST, not to this fragment.
                MVBarcodeScanner scanner = new MVBarcodeScanner.Builder()
                        .setScanningMode(MVBarcodeScanner.ScanningMode.SINGLE_AUTO)
                        .setFormats(Barcode.QR_CODE)
                        .build();
                scanner.launchScanner(mActivity, QR_CODE_REQUEST);
                break;
        }
    }

    /**
     * Example: action 2, automation 2, channel 1, pilotage 1 and both Wi-Fi fields filled enables
     * Confirm; clearing the password disables it again.
     */
    private void updateConfirmButton() {
        if (isActionTypeSelected && isAutomationTypeSelected && isChannelSelected && isPilotageTypeSelected && isSsidValid && isPasswordValid) {
            mButtonConfirm.setEnabled(true);
        } else {
            mButtonConfirm.setEnabled(false);
        }
    }

    /**
     * Connecting needs only a non-empty SSID and password; the spinners do not matter here.
     */
    private void updateAdvancedConfigurationButton() {
        if (isSsidValid && isPasswordValid) {
            mButtonACConfigure.setEnabled(true);
        } else {
            mButtonACConfigure.setEnabled(false);
        }
    }

    /**
     * A new dialog is built on every call. Because autoDismiss is off, the confirm button leaves
     * the dialog open until the service callback closes it.
     */
    private void showAdvancedDialog() {
        mAdvancedDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.advanced_configuration_dialog_title)
                .customView(R.layout.advanced_configuration_dialog, false)
                .positiveText(R.string.advanced_configuration_button_confirm)
                .negativeText(R.string.advanced_configuration_button_close)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        if (view != null) {
                            final EditText editTextSsid = view.findViewById(R.id.editText_ssid);
                            final EditText editTextPassword = view.findViewById(R.id.editText_password);
                            // The SSID is trimmed before sending, but the password is sent exactly
                            // as typed.
                            Utility.hideKeyboardFromView(getContext(), view);
                            Service.getInstance().apiBoardConfiguration(
                                    editTextSsid.getText().toString().trim(),
                                    editTextPassword.getText().toString(),
                                    new ServiceOperation.OnServiceOperationListener() {
                                        @Override
                                        public void OnServiceOperationComplete(boolean result, String errorMessage, Object o) {
                                            // The fields are read again inside the callback. The
                                            // values are kept whether the board accepted them or
                                            // not, so a retry shows what was last sent.
                                            mAdvancedSsid = editTextSsid.getText().toString().trim();
                                            mAdvancedPassword = editTextPassword.getText().toString();
                                            // Only an existing button whose board took the values
                                            // copies them into the main fields, saves and
                                            // disconnects. Otherwise the values are just
                                            // remembered for the next time the dialog opens.
                                            if (!_isNewButton && result) {
                                                // Widgets are touched only through runOnUiThread,
                                                // which works whichever thread delivers the
                                                // callback.
                                                mActivity.runOnUiThread(() -> {
                                                    mEditTextACSsid.setText(mAdvancedSsid);
                                                    mEditTextACPassword.setText(mAdvancedPassword);
                                                    Utility.getSnackbar(mActivity, getString(R.string.network_configuration_success)).show();
                                                    // The main fields are set first so that
                                                    // confirmConfiguration reads the new SSID and
                                                    // password before the activity saves and
                                                    // disconnects.
                                                    confirmConfiguration();
                                                    mActivity.saveConfigurationAndDisconnectFromCurrentWiFi();
                                                });
                                            }

                                            // The dialog is closed on both success and failure.
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();

        View view = mAdvancedDialog.getCustomView();
        if (view != null) {
            EditText editTextAdvancedConfigurationSsid = view.findViewById(R.id.editText_ssid);
            EditText editTextAdvancedConfigurationPassword = view.findViewById(R.id.editText_password);
            final CheckBox checkBoxAdvancedConfigurationPassword = view.findViewById(R.id.checkBox_showPassword);

            // Each remembered value is filled in only if it is non-empty, so the layout's own text
            // stays otherwise.
            if (!TextUtils.isEmpty(mAdvancedSsid) || !TextUtils.isEmpty(mAdvancedPassword)) {
                if (!TextUtils.isEmpty(mAdvancedSsid))
                    editTextAdvancedConfigurationSsid.setText(mAdvancedSsid);

                if (!TextUtils.isEmpty(mAdvancedPassword))
                    editTextAdvancedConfigurationPassword.setText(mAdvancedPassword);
            }

            // The dialog has its own show-password checkbox, separate from the one on the main
            // form.
            checkBoxAdvancedConfigurationPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b)
                        editTextAdvancedConfigurationPassword.setTransformationMethod(null);
                    else
                        editTextAdvancedConfigurationPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            });
        }

        mAdvancedDialog.show();
    }

    /**
     * The values are pushed into the manager before the activity is told, so the activity sees the
     * final form state.
     */
    public void confirmConfigurationAndFinishActivity() {
        confirmConfiguration();
        mActivity.onConfigurationConfirmed();
    }

    /**
     * Expects a JSON object with string keys "ssid" and "password". For example,
     * {"ssid":"Home","password":"abc"} fills both fields. Invalid JSON or a missing key throws
     * before either setText runs, so both fields stay unchanged and the error is only printed.
     */
    public void setScannedWifiParameters(String qrContent) {
        // ssid e password
        Log.d(TAG, "BarCode found");
        try {
            JSONObject jObject = new JSONObject(qrContent);
            String ssid = jObject.getString("ssid");
            String password = jObject.getString("password");
            mEditTextACSsid.setText(ssid);
            mEditTextACPassword.setText(password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions are stored as plain ints: an action spinner at position 2 becomes
     * setActionType(2). Without a manager, nothing is read or stored.
     */
    private void confirmConfiguration() {
        if (mConfigurationManager != null) {
            mActionType = mSpinnerActionType.getSelectedItemPosition();
            mAutomationType = mSpinnerAutomationType.getSelectedItemPosition();
            mChannel = mSpinnerChannels.getSelectedItemPosition();
            mAutomationName = mEditTextAutomationName.getText().toString();
            mPilotageType = mSpinnerPilotageType.getSelectedItemPosition();
            mAdvancedSsid = mEditTextACSsid.getText().toString().trim();
            mAdvancedPassword = mEditTextACPassword.getText().toString();

            mConfigurationManager.setActionType(mActionType);
            mConfigurationManager.setAutomationType(mAutomationType);
            mConfigurationManager.setWifiChannel(mChannel);
            mConfigurationManager.setAutomationName(mAutomationName);
            mConfigurationManager.setPilotageType(mPilotageType);
            mConfigurationManager.setWifiSsid(mAdvancedSsid);
            mConfigurationManager.setWifiPassword(mAdvancedPassword);
        }
    }

    /**
     * This only ever disables the import button; it never enables it. In create mode it checks
     * whether any button is stored, and in update mode whether any button other than the one being
     * edited is stored.
     */
    private void manageImportAvailability() {

        if (mControllerButton == null) {
            RealmResults<RealmControllerButton> controllerButtons = RealmOperations.getAllButtons(mActivity.getRealmInstance());
            if (controllerButtons == null || controllerButtons.size() == 0)
                mButtonImportConfiguration.setEnabled(false);
        } else {
            RealmResults<RealmControllerButton> otherControllerButtons = RealmOperations.getOtherButtons(mActivity.getRealmInstance(), mControllerButton);
            if (otherControllerButtons == null || otherControllerButtons.size() == 0)
                mButtonImportConfiguration.setEnabled(false);
        }
    }

    /**
     * Also serves imports. Only the SSID, password and channel are copied into fields; the other
     * values are set only as spinner positions.
     */
    private void populateFields() {
        int actionType = mControllerButton.getActionType();
        int automationType = mControllerButton.getAutomationType();
        String advancedSsid = mControllerButton.getWifiSsid();
        String advancedPassword = mControllerButton.getWifiPassword();
        int channel = mControllerButton.getWifiChannel();
        String automationName = mControllerButton.getAutomationName();
        int pilotageType = mControllerButton.getPilotageType();

        mAdvancedSsid = advancedSsid;
        mAdvancedPassword = advancedPassword;
        mChannel = channel;

        mSpinnerActionType.setSelection(actionType);
        // If the action listener later rebuilds the automation list, it restores this stored type,
        // provided it is non-zero.
        mSpinnerAutomationType.setSelection(automationType);
        mSpinnerChannels.setSelection(channel);
        mSpinnerPilotageType.setSelection(pilotageType);

        mEditTextAutomationName.setText(automationName);
        mEditTextACSsid.setText(advancedSsid);
        mEditTextACPassword.setText(advancedPassword);
    }

    private void openConfigurations() {
        // Buttons are listed relative to the manager's button, which imports do not replace, while
        // mControllerButton may already hold an imported one.
        RealmControllerButton controllerButton = mConfigurationManager.getControllerButton();

        ConfigurationsDialogFragment fragment =
                ConfigurationsDialogFragment.newInstance(
                        RealmOperations.getOtherButtons(mActivity.getRealmInstance(), controllerButton),
                        new ConfigurationsDialogListener() {
                            @Override
                            public void onDialogClosed() {
                                // Rechecked on close, since the set of stored buttons can differ
                                // from what it was when the fragment opened.
                                manageImportAvailability();
                            }

                            @Override
                            public void onConfigurationImported(RealmControllerButton controllerButton) {
                                // From here on, the imported button's values drive populateFields
                                // and the action listener's automation restore. Confirm still
                                // writes into the manager.
                                mControllerButton = controllerButton;
                                populateFields();
                            }
                        }
                );

        FragmentManager fm = mActivity.getSupportFragmentManager();
        fragment.show(fm, ConfigurationsDialogFragment.class.getSimpleName());
    }

    private void openDeleteConfirmDialog() {
        mDeleteDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.dialog_delete_title)
                .content(R.string.dialog_delete_message)
                .positiveText(R.string.dialog_delete_positive_button)
                .negativeText(R.string.dialog_delete_negative_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is closed before the activity removes the button being edited,
                        // which an import does not change.
                        dialog.dismiss();
                        mActivity.onControllerButtonToRemove(mConfigurationManager.getControllerButton());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        mDeleteDialog.show();
    }


    /**
     * Joins the network typed in the main fields. On success it opens the advanced dialog so the
     * board can be configured.
     */
    private void startAdvancedConfiguration() {

        if (mActivity == null) {
            return;
        }

        String ssid = mEditTextACSsid.getText().toString().trim();
        String password = mEditTextACPassword.getText().toString();

        // The snackbar names the target SSID before the connect attempt starts.
        Utility.getSnackbar(mActivity, getString(R.string.advanced_configuration_snackbar_message, ssid), Snackbar.LENGTH_LONG).show();
        mActivity.connect(ssid, password, connected -> {
            Log.v("TEST-LOG", "connected: " +connected);
            // On failure the form is left unchanged and only an error snackbar names the SSID.
            if (!connected) {
                String message = String.format(getString(R.string.advanced_configuration_snackbar_error), ssid);
                Utility.getSnackbar(mActivity, message).show();
            } else {
                // performClick goes through onClick, so the screen name switches to advanced
                // exactly as if the user had tapped the button.
                mActivity.runOnUiThread(() -> mButtonAdvancedConfigurationDialog.performClick());
            }
        });
    }

}
