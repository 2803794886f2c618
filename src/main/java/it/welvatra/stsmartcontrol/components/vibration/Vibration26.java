/*
 * Plays feedback through VibrationEffect, added in API 26: both waveforms are built once in the
 * constructor from the shared patterns and reused on every call.
 */
package it.welvatra.stsmartcontrol.components.vibration;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.support.annotation.NonNull;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.O)
public class Vibration26 extends Vibration {

    private static final String TAG = Vibration26.class.getSimpleName();

    private VibrationEffect mHapticFeedbackSuccess;
    private VibrationEffect mHapticFeedbackFailure;

    public Vibration26(Context context) {
        super(context);

        Log.d(TAG, "Initialize vibration for API 26 and below");

        // -1 as repeat index makes each waveform play once.
        mHapticFeedbackSuccess = VibrationEffect.createWaveform(VIBRATION_PATTERN_SUCCESS, -1);
        mHapticFeedbackFailure = VibrationEffect.createWaveform(VIBRATION_PATTERN_FAILURE, -1);
    }

    @Override
    public void vibrate(@NonNull Feedback feedback) {

        // The null checks on the effects keep a null effect from being passed to the Vibrator.
        if (!canVibrate() || mHapticFeedbackSuccess == null || mHapticFeedbackFailure == null) {
            return;
        }

        switch (feedback) {
            case SUCCESS:
                mVibrator.vibrate(mHapticFeedbackSuccess);
                break;
            // Only SUCCESS plays; FAILURE ends without vibrating.
            default:
                break;
        }

    }

}
