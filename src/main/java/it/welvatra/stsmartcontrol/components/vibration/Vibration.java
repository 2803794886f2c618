/*
 * Base for the vibration helpers: it looks up the system Vibrator once and holds the shared timing
 * patterns, while subclasses implement vibrate for their API level and call canVibrate before
 * touching mVibrator.
 */
package it.welvatra.stsmartcontrol.components.vibration;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public abstract class Vibration implements VibrationImpl {

    private static final String TAG = Vibration.class.getSimpleName();

    protected Vibrator mVibrator;

    /**
     * Patterns alternate off and on durations in milliseconds, starting with off: success is two
     * 100 ms pulses over 300 ms, failure four pulses over 700 ms.
     */
    protected static final long VIBRATION_DURATION = 100;
    protected static final long[] VIBRATION_PATTERN_SUCCESS = {0, VIBRATION_DURATION,
            VIBRATION_DURATION, VIBRATION_DURATION}; // pause, vibrate, pause, vibrate
    protected static final long[] VIBRATION_PATTERN_FAILURE = {0, VIBRATION_DURATION,
            VIBRATION_DURATION, VIBRATION_DURATION,
            VIBRATION_DURATION, VIBRATION_DURATION,
            VIBRATION_DURATION, VIBRATION_DURATION}; // pause, vibrate, pause, vibrate, pause, vibrate, pause , vibrate

    public Vibration(Context context) {
        // A null context leaves mVibrator null, and canVibrate then returns false.
        if (context == null) {
            return;
        }

        mVibrator = (Vibrator)
                context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void cancel() {
        // Anyway we can't check whether we are currently vibrating

        if (canVibrate()) {
            mVibrator.cancel();
        }

    }

    public boolean canVibrate() {

        if (mVibrator == null) {
            Log.e(TAG, "Vibrator service must not be NULL");
            return false;
        } else if (!mVibrator.hasVibrator()) {
            Log.e(TAG, "Hardware must have a vibrator");
            return false;
        }

        return true;
    }

}
