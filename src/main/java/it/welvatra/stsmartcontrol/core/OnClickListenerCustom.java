/*
 * Calls OnClick only after a run of maxClickNumber clicks, each within 300 ms of the previous one;
 * a longer gap restarts the count at one. With 2, clicks 200 ms apart fire once, while a 400 ms
 * gap does not. Firing resets the count, so a value of 1 fires on every click.
 */
package it.welvatra.stsmartcontrol.core;

import android.view.View;

public abstract class OnClickListenerCustom implements View.OnClickListener {
    private final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    private long mLastClickTime = 0;
    private int mMaxClickNumber = 1;
    private int mCurrentClickNumber = 0;

    public OnClickListenerCustom(int maxClickNumber) {
        mMaxClickNumber = maxClickNumber;
    }

    @Override
    public void onClick(View v) {

        long clickTime = System.currentTimeMillis();
        // On the first click the gap is zero, so it is counted.
        if (mLastClickTime == 0) {
            mLastClickTime = clickTime;
        }


        if (clickTime - mLastClickTime <= DOUBLE_CLICK_TIME_DELTA) {
            mCurrentClickNumber++;

            mLastClickTime = clickTime;
        } else {
            mCurrentClickNumber = 1;
            mLastClickTime = clickTime;
        }

        // A maximum of zero or less never matches, because the count is at least one here.
        if (mCurrentClickNumber == mMaxClickNumber) {
            mCurrentClickNumber = 0;
            mLastClickTime = 0;

            OnClick(v);
        }

    }

    abstract public void OnClick(View v);
}
