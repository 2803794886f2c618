/*
 * Builds the settings screen: two switches saved to shared preferences, and buttons that open
 * configuration, skins, browser pages, the intro or a logout dialog. Clicks on the top logo, the
 * top name or the toolbar logo go to one counting listener that zips the logs folder and emails
 * it. MainActivity is told when this view is created and destroyed, and the toolbar logo listener
 * is set and cleared on the same schedule.
 */
package it.welvatra.stsmartcontrol.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseFragment;
import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.OnClickListenerCustom;
import it.welvatra.stsmartcontrol.core.Service;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.core.ZipUtils;
import it.welvatra.stsmartcontrol.ui.activities.ConfigurationActivity;
import it.welvatra.stsmartcontrol.ui.activities.IntroActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    // private member variables
    private MainActivity mActivity;
    /**
     * May be null; the switch states are only loaded from it when it is not.
     */
    private SharedPreferences mSharedPreferences;

    // STATIC METHODS ------------------------------------------------------------------------------
    public static SettingsFragment newInstance()
    {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    // ---------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mSharedPreferences = App.getSharedPreferences();
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        SwitchCompat networkInfo = rootView.findViewById(R.id.switch_network_info);
        SwitchCompat cancelNetwork = rootView.findViewById(R.id.switch_cancel_network);
        TextView appVersion = rootView.findViewById(R.id.textView_appVersion);
        Button manageButtons = rootView.findViewById(R.id.button_manageButtons);
        Button manageSkin = rootView.findViewById(R.id.button_manageSkin);
        Button privacyPolicy = rootView.findViewById(R.id.button_privacyPolicy);
        Button getHelp = rootView.findViewById(R.id.button_help);
        Button button_showIntro = rootView.findViewById(R.id.button_showIntro);
        Button clearLogs = rootView.findViewById(R.id.button_clearLog);
        Button sendLogs = rootView.findViewById(R.id.button_sendLog);
        Button logoutButton = rootView.findViewById(R.id.button_logout);
        ImageView settings_topLogo = rootView.findViewById(R.id.settings_topLogo);
        TextView settings_topName = rootView.findViewById(R.id.settings_topName);

        // The version label is built from a literal, prefixed with "v".
        appVersion.setText(String.format("v%s", "1.93"));
        // add click listeners on all the buttons
        manageButtons.setOnClickListener(this);
        manageSkin.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        getHelp.setOnClickListener(this);

        // add check listener on the switches
        networkInfo.setOnCheckedChangeListener(this);
        cancelNetwork.setOnCheckedChangeListener(this);
        logoutButton.setOnClickListener(this);
        button_showIntro.setOnClickListener(this);

        if(mSharedPreferences != null)
        {
            // Defaults true and false; ControllerFragment reads the network-info key with the same
            // true default.
            networkInfo.setChecked(mSharedPreferences.getBoolean(GlobalConstants.K_SP_SWITCH_BUTTONS_NETWORK_INFO, true));
            cancelNetwork.setChecked(mSharedPreferences.getBoolean(GlobalConstants.K_SP_DELETE_NETWORKS_INFO_ON_STARTUP, false));
        }

        // send custom logs if user clicks 5 times
        OnClickListenerCustom logClick = new OnClickListenerCustom(5)
        {
            @Override public void OnClick(View v)
            {
                sendLogs();
            }
        };

        settings_topLogo.setOnClickListener(logClick);
        settings_topName.setOnClickListener(logClick);
        // The same listener instance goes to the logo, the name and the toolbar logo.
        mActivity.setToolbarLogoListener(logClick);

        // These buttons are hidden and get no listener here, so logs are sent only through the
        // logo clicks.
        sendLogs.setVisibility(View.GONE);
        clearLogs.setVisibility(View.GONE);

        mActivity.onSettingsFragmentViewCreated();
        mActivity.updateSettings(settings_topLogo, settings_topName);
        return rootView;
    }

    @Override public void onResume()
    {
        super.onResume();
        setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_SETTINGS);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        mActivity.onSettingsFragmentViewDestroyed();
        mActivity.setToolbarLogoListener(null);
    }

    @Override public void onClick(View v)
    {
        // Views not listed are ignored; the last case has no break, which is harmless because it
        // ends the switch.
        switch (v.getId())
        {
            case R.id.button_manageButtons:
                Intent i = new Intent(mActivity, ConfigurationActivity.class);
                mActivity.startActivity(i);
                break;
            case R.id.button_manageSkin:
                mActivity.replaceFragment(SkinFragment.newInstance());
                break;
            case R.id.button_privacyPolicy:
                Utility.openExternalBrowser(getString(R.string.url_privacy), mActivity);
                break;
            case R.id.button_help:
                Utility.openExternalBrowser(getString(R.string.url_support), mActivity);
                break;
            case R.id.button_logout:
                startLogout();
                break;
            case R.id.button_showIntro:
                Intent start = new Intent(getActivity(), IntroActivity.class);
                // Marks the launch with from_settings set to true.
                start.putExtra("from_settings", true);
                startActivity(start);

        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Stays empty for any other switch, and the isEmpty check then skips the preference write.
        String preference = "";

        if(buttonView.getId() == R.id.switch_network_info)
            preference = GlobalConstants.K_SP_SWITCH_BUTTONS_NETWORK_INFO;

        else if(buttonView.getId() == R.id.switch_cancel_network)
            preference = GlobalConstants.K_SP_DELETE_NETWORKS_INFO_ON_STARTUP;

        if(!preference.isEmpty())
            Utility.updateSharedPreferences(preference, isChecked);
    }

    private void startLogout()
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        builder.title(R.string.dialog_disable_license_title);
        builder.content(R.string.dialog_disable_license_content);
        builder.positiveText(R.string.dialog_disable_license_button_positive);
        builder.negativeText(R.string.dialog_disable_license_button_negative);

        // when user clicks "cancel", we have to close the current dialog
        builder.onNegative((dialog, which) -> dialog.dismiss());

        // when user "clicks" yes, we have to logout
        builder.onPositive((dialog, which) ->
                           {
                               // Order matters: the dialog is closed, the user is logged out
                               // through Service, then the login screen opens.
                               dialog.dismiss();
                               Service.getInstance().logoutUser();
                               mActivity.openLoginActivity();
                           });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    // collect and send logs
    private void sendLogs()
    {
        // get current date-time
        String date = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());

        String logsFolder = App.getLogger().getLogsFolder();
        // The archive is written inside the logs folder it is built from.
        String zipFile = logsFolder + "/SmartControlLogs_" + date + ".zip";

        // Create email attachment zip file
        boolean noLogFile = false;
        File folder = new File(logsFolder);
        // A missing or empty folder sets the flag that shows the snackbar, and nothing is emailed.
        if(!folder.exists() || folder.listFiles().length<=0)
            noLogFile = true;

        else
        {
            File[] files = folder.listFiles();
            for (File file : files)
            {
                // Earlier archives are deleted so only the new .zip remains among the folder's zip
                // files.
                if(file.getName().endsWith(".zip"))
                    file.delete();
            }

            ZipUtils zipUtils = new ZipUtils(logsFolder, zipFile);
            zipUtils.createZip();
            // Opens the email sender with the new zip attached.
            Utility.sendLogEmail(mActivity, new File(zipFile));
        }

        if(noLogFile == true)
            Utility.getSnackbar(getActivity(), "No Log File Found", Snackbar.LENGTH_LONG).show();
    }
}
