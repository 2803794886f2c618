/*
 * Adds supplier branding and license checks on top of BaseActivity, all read from the App's shared
 * preferences. updateLogo loads the stored supplier logo URL into the toolbar image with Picasso.
 * updateSettings shows a stored supplier description in place of an image, and
 * isLicenseDistributor tests the stored license type. Each method does nothing, or returns false,
 * when preferences are unavailable.
 */
package it.welvatra.stsmartcontrol.base;

import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.core.App;

public class BaseLicenseActivity extends BaseActivity {

    private static final String LICENSE_TYPE_DISTRIBUTOR = "CUST-DISTRIBUTOR";

    public void updateLogo(Toolbar toolbar)
    {
        if (toolbar == null || App.getSharedPreferences() == null) {
            return;
        }

        ImageView logoImageView = toolbar.findViewById(R.id.imageView_logo);
        String logoUrl = App.getSharedPreferences().getString("user_supplier_logo", null);

        // A toolbar without the logo view, or a null or empty URL, leaves the current image
        // untouched.
        if (logoImageView == null || TextUtils.isEmpty(logoUrl)) {
            return;
        }

        Picasso.get()
                .load(logoUrl)
                .into(logoImageView);
    }

    public void updateSettings(ImageView imageView, TextView alternativeTextView)
    {
        if (imageView == null || alternativeTextView == null || App.getSharedPreferences() == null) {
            return;
        }

        String supplierDescription = App.getSharedPreferences().getString("user_supplier_description", null);

        // With a description the text replaces the image; otherwise the image is shown and the
        // text hidden, so after this call exactly one of the two views is visible.
        if (!TextUtils.isEmpty(supplierDescription)) {
            imageView.setVisibility(View.GONE);
            alternativeTextView.setVisibility(View.VISIBLE);
            alternativeTextView.setText(supplierDescription);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            alternativeTextView.setVisibility(View.GONE);
        }
    }

    public boolean isLicenseDistributor()
    {
        SharedPreferences preferences = App.getSharedPreferences();
        String licenseUserType = null;

        if (preferences != null) {
            licenseUserType = preferences.getString("user_license_type", null);
        }

        // Missing preferences or a missing or empty type all yield false; only an exact match with
        // CUST-DISTRIBUTOR yields true.
        return !TextUtils.isEmpty(licenseUserType) ? licenseUserType.equals(LICENSE_TYPE_DISTRIBUTOR) : false;
    }

}
