/*
 * Static helpers used around the app: they build a position-indexed button map from a remote
 * controller, check the write-settings and fine-location permissions and GPS state, and return
 * preconfigured dialog builders and snackbars. updateSharedPreferences stores boolean flags in the
 * app's shared preferences, which canShowWifiPlusDialog reads back. File helpers resolve names
 * under the contents storage path, copy files through NIO channels and send a log archive by
 * e-mail through a FileProvider URI. The rest hides the soft keyboard, opens a browser and picks a
 * random local IP address, and no state is kept between calls.
 */
package it.welvatra.stsmartcontrol.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

import de.mateware.snacky.Snacky;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Random;

public class Utility
{

	/*Prepares the button list, sorting it based on its position, using a SparseArray*/
	static public SparseArray<RealmControllerButton> prepareList(RealmRemoteController rc)
	{
		// SparseArray keeps its keys sorted, so iterating it by index walks the buttons in
		// position order whatever order the controller stores them in. A null controller or button
		// list gives an empty array, not null.
		SparseArray<RealmControllerButton> btnlist = new SparseArray<>();

		if (rc != null && rc.getButtons() != null)
		{
			// append is cheap when positions arrive in increasing order and otherwise falls back
			// to put; two buttons with the same position leave only the later one, e.g. positions
			// 3, 1, 3 give two entries, with key 3 holding the second button at 3.
			for (RealmControllerButton button : rc.getButtons())
				btnlist.append(button.getPosition(), button);
		}

		return btnlist;
	}

	/**
	 * Quick check for the write settings permission (API 23 only)
	 * */
	static public boolean isSettingsPermissionRequired(@NonNull Context context)
	{
		// Only exactly API level 23 is checked, so on every other level this returns false whether
		// or not the app can write system settings.
		return Build.VERSION.SDK_INT == 23 && !Settings.System.canWrite(context);
	}
	/**
	 * Return whether the fine location runtime permission still has to be requested.
	 */
	static public boolean isRuntimePermissionsRequired(@NonNull Context context)
	{
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * This method returns whether the GPS provider is enabled
	 */
	static public boolean isGPSon(@NonNull Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service is treated the same as a disabled GPS provider and gives
		// false.
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Dialogs factory methods
	 */
	static public MaterialDialog.Builder getLocationPermissionDeniedDialog(@NonNull Context context)
	{
		return new MaterialDialog.Builder(context)
								 .title(R.string.app_name)
								 .content(R.string.location_permission_denied)
								 .positiveText(R.string.location_permission_denied_positive)
								 .negativeText(R.string.default_dialog_negative);
	}

	static public MaterialDialog.Builder getLocationOffDialog(@NonNull Context context)
	{
		// cancelable(false) stops the dialog from closing on back press or outside touch, so the
		// user must pick one of the two buttons; the settings and wifi-plus dialogs below do the
		// same, while the permission-denied dialog above does not.
		return new MaterialDialog.Builder(context)
								 .title(R.string.app_name)
								 .content(R.string.location_off)
								 .positiveText(R.string.location_off_positive)
								 .negativeText(R.string.default_dialog_negative)
								 .cancelable(false);
	}

	static public MaterialDialog.Builder getSettingsDialog(@NonNull Context context)
	{
		return new MaterialDialog.Builder(context)
								 .title(R.string.app_name)
								 .content(R.string.settings_dialog)
								 .positiveText(R.string.settings_dialog_positive)
								 .negativeText(R.string.default_dialog_negative)
								 .cancelable(false);
	}

	static public MaterialDialog.Builder getWifiPlusDialog(@NonNull Context context)
	{
		return new MaterialDialog.Builder(context)
								 .title(R.string.app_name)
								 .content(R.string.wifi_plus_dialog)
								 .positiveText(R.string.wifi_plus_dialog_positive)
								 .negativeText(R.string.wifi_plus_dialog_negative)
								 .cancelable(false);
	}

	static public void showWrongButtonToast(@NonNull MainActivity activity, String msg)
	{
		// Goes through the same Snacky styling as getSnackbar, with the long duration.
		getSnackbar(activity, msg, Snackbar.LENGTH_LONG).show();
	}

	/*Returns true for Huawei devices that are not Nexus models*/
	static public boolean isWifiPlusDevice()
	{
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// The manufacturer must equal the checked name exactly after lower-casing, while the model
		// only has to contain the excluded word anywhere.
		return (manufacturer.toLowerCase().equals("huawei") && !model.toLowerCase().contains("nexus"));
	}

	static public void updateSharedPreferences(String param, boolean value)
	{
		SharedPreferences sharedPreferences = App.getSharedPreferences();
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(param, value);
			// apply writes asynchronously; if the app's preferences are not available the value is
			// silently not stored.
			editor.apply();
		}
	}

	public static boolean canShowWifiPlusDialog()
	{
		boolean canShow = false;

		SharedPreferences sp = App.getSharedPreferences();

		if(sp != null)
		{
			// A missing key defaults to true, so the dialog may show until a false flag is saved
			// under this key through updateSharedPreferences; with no preferences at all it
			// returns false.
			canShow = sp.getBoolean(GlobalConstants.K_SP_CAN_SHOW_HUAWEI_DIALOG, true);
		}

		return canShow;
	}

	/**
	 * SNACKBAR FACTORY
	 */
	static public Snackbar getSnackbar(@NonNull Activity activity, @NonNull final String msg)
	{
		return getSnackbarBuilder(activity, msg).build();
	}
	static public Snackbar getSnackbar(@NonNull Activity activity, @NonNull final String msg, int showTime)
	{
		// Without this overload the duration is whatever Snacky.Builder uses by default.
		return getSnackbarBuilder(activity, msg).setDuration(showTime).build();
	}
	private static Snacky.Builder getSnackbarBuilder(@NonNull Activity activity, @NonNull final String msg)
	{
		// Shared styling for both getSnackbar overloads: centred bold 17sp black text on the
		// default grey background with the info icon.
		return Snacky.builder()
					 .setActivty(activity)
					 .setText(msg)
					 .centerText()
					 .setIcon(R.drawable.rc_ico_wifi_info_mini)
					 .setBackgroundColor(ContextCompat.getColor(activity, R.color.default_grey))
					 .setTextColor(ContextCompat.getColor(activity, android.R.color.black))
					 .setTextTypefaceStyle(Typeface.BOLD)
					 .setTextSize(17f);
	}

    public static void closeKeyboard(Activity cnt) throws Exception
    {
        InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cnt.getCurrentFocus().getWindowToken(), 0);
    }

    public static File getFile(String fileName)
    {
        // Null or empty names give null rather than a File for the contents folder itself.
        if(!TextUtils.isEmpty(fileName))
            return new File(Storage.getContentsPath(),fileName);
        else
            return  null;
    }

	public static void sendLogEmail(Context context, @NonNull File log)
	{
        Uri uri = null;

        try
        {
            // The authority must match a FileProvider declared for the app, and getUriForFile
            // throws IllegalArgumentException when the file is outside the provider's configured
            // paths; that case is only logged and no e-mail intent is sent.
            uri = FileProvider.getUriForFile(context, "it.welvatra.stsmartcontrol.provider", log);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("EMAIL-ATTACHMENT", "Err: " + e.getLocalizedMessage());
        }

		if(uri != null)
		{
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("application/zip");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.settings_email_log));
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			// Lets the receiving mail app read the content URI without any storage permission of
			// its own.
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(emailIntent);
		}
	}

    public static File copy(File src, File out)
    {
        FileChannel inChannel;
        FileChannel outChannel;

        try
        {
            // When the target already exists it is not recreated; opening the FileOutputStream
            // below truncates it before the copy.
            if(!out.exists())
            {
                out.createNewFile();
                out.setWritable(true);
            }

            inChannel 	= new FileInputStream(src)	.getChannel();
            outChannel 	= new FileOutputStream(out)	.getChannel();
            // Copies inChannel.size() bytes, read from the start of the source, into the target
            // starting at position 0.
            outChannel	.transferFrom(inChannel, 0, (inChannel.size()));
            inChannel	.close();
            outChannel	.close();
        }
        catch (IOException e) { e.printStackTrace(); }

        // The target is returned even when an IOException stopped the copy, so the caller cannot
        // tell a failed copy from a successful one.
        return out;
    }

	public static String getRandomIPAddress()
	{
		int ipend = 50;
		Random rand = new Random();
		while(ipend == 50) ipend = rand.nextInt(253) + 1;
		String ret = "192.168.0." + String.valueOf(ipend);
		Log.v("IP-ADDRESS", "new random ip: " + ret);
		return ret;
	}

	public static void hideKeyboardFromActivity(Activity activity)
	{
		View v = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if(v != null)
		{
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideKeyboardFromView(Context context, View view)
	{
		if(context != null && view != null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void openExternalBrowser(String link, Context context)
	{
		if(TextUtils.isEmpty(link))
		{
			return;
		}

		// No check is made that an activity can handle the parsed URI before it is started.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		context.startActivity(i);
	}
}
