/*
 * Lets the user enter a license serial, typed or filled in from a scanned QR code, and passes it
 * to LicenseManager for validation. The login button reads the text field. The QR button launches
 * the barcode scanner under REQ_CODE, and onActivityResult copies the scanned value into that same
 * field, so the user still presses login to validate it.
 */
package it.welvatra.stsmartcontrol.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.vision.barcode.Barcode;

import devliving.online.mvbarcodereader.MVBarcodeScanner;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.core.LicenseManager;

import java.util.List;

public class LoginActivity extends AppCompatActivity
{
    private EditText mEtLicense;
    private LicenseManager mLicenseManager;

    /**
     * Request code passed to launchScanner; onActivityResult ignores any result whose requestCode
     * differs, so both uses must stay on this one constant.
     */
    private final int REQ_CODE = 9999;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLicenseManager = new LicenseManager(this);

        mEtLicense = findViewById(R.id.activityLogin_etSerial);
        Button btnLogin = findViewById(R.id.activityLogin_btnLogin);
        ImageButton btnQRCode = findViewById(R.id.activityLogin_btnQRCode);
        // when user clicks on "Login" button
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                String serialNumber = mEtLicense.getText().toString();
                // The serial is sent exactly as typed, with no trimming or empty check here, so an
                // empty field reaches validateLicense as an empty string; the three flags are
                // fixed values whose meaning lies in LicenseManager.
                mLicenseManager.validateLicense(serialNumber, false, true, true);
            }
        });

        // when user clicks on "QRCode" button
        btnQRCode.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Scanner limited to QR codes in SINGLE_AUTO mode; its result comes back through
                // onActivityResult with REQ_CODE.
                new MVBarcodeScanner.Builder()
                        .setScanningMode(MVBarcodeScanner.ScanningMode.SINGLE_AUTO)
                        .setFormats(Barcode.QR_CODE).build().launchScanner(LoginActivity.this, REQ_CODE);
            }
        });
    }

    // when MVBarcodeScanner activity ends
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // validate return codes
        if(requestCode == REQ_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            // get scanned barcode
            if (data.getExtras().containsKey("Barcode"))
            {
                // Single-result case: the "Barcode" extra holds one parcelable, and its
                // displayValue replaces whatever is in the license field.
                Barcode value = data.getParcelableExtra("Barcode");
                Log.v("BARCODE-TEST", "BarCode FOUND: " + value.displayValue);
                mEtLicense.setText(value.displayValue);
            }
            // otherwise take the first barcode of the returned list
            else if (data.getExtras().containsKey("Barcodes"))
            {
                List<Barcode> barcodes = data.getParcelableArrayListExtra("Barcodes");
                if(barcodes != null)
                {
                    // The break ends the loop after one pass, so only the first barcode of the
                    // list fills the field; an empty list leaves the field unchanged.
                    for (Barcode value : barcodes)
                    {
                        Log.v("BARCODE-TEST", "BarCode FOUND: " + value.displayValue);
                        mEtLicense.setText(value.displayValue);
                        break;
                    }
                }

            }
        }
    }
}
