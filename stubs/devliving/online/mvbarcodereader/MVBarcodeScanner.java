// Stand-in for the MVBarcodeScanner library (camera scanner, not served): the camera is a device,
// so launchScanner only asks for a scan with an implicit intent for result. Whoever plays the
// device answers it with the extra "Barcode" (a Barcode) or "Barcodes" (an ArrayList of them).
package devliving.online.mvbarcodereader;

import android.app.Activity;
import android.content.Intent;

public class MVBarcodeScanner {

    public static final String ACTION_SCAN = "devliving.online.mvbarcodereader.SCAN";
    public static final String EXTRA_SCANNING_MODE = "scanningMode";
    public static final String EXTRA_FORMATS = "formats";

    public enum ScanningMode { SINGLE_AUTO }

    private final ScanningMode mScanningMode;
    private final int[] mFormats;

    private MVBarcodeScanner(Builder builder) {
        mScanningMode = builder.mScanningMode;
        mFormats = builder.mFormats;
    }

    public void launchScanner(Activity activity, int requestCode) {
        Intent intent = new Intent(ACTION_SCAN)
                .putExtra(EXTRA_SCANNING_MODE, mScanningMode.name())
                .putExtra(EXTRA_FORMATS, mFormats);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {

        private ScanningMode mScanningMode = ScanningMode.SINGLE_AUTO;
        private int[] mFormats = new int[0];

        public Builder setScanningMode(ScanningMode scanningMode) {
            mScanningMode = scanningMode;
            return this;
        }

        public Builder setFormats(int... formats) {
            mFormats = formats;
            return this;
        }

        public MVBarcodeScanner build() {
            return new MVBarcodeScanner(this);
        }
    }
}
