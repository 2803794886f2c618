/*
 * Plays feedback through the array-based Vibrator.vibrate call, which predates VibrationEffect;
 * only SUCCESS triggers a pattern.
 */
package it.welvatra.stsmartcontrol.components.vibration;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class Vibration25 extends Vibration {

    private static final String TAG = Vibration25.class.getSimpleName();

    public Vibration25(Context context) {
        super(context);

        Log.d(TAG, "Initialize vibration for API 25 and below");
    }

    @Override
    public void vibrate(@NonNull Feedback feedback) {

        if (!canVibrate()) {
            return;
        }

        switch (feedback) {
            case SUCCESS:
                // A repeat index of -1 plays the pattern once instead of looping.
                mVibrator.vibrate(VIBRATION_PATTERN_SUCCESS, -1);
                break;
            // FAILURE and any other value end without vibrating.
            default:
                break;
        }

    }

}
