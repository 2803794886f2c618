// Stand-in for the Snacky library (not served): builds a styled design Snackbar on the activity's
// content view.
package de.mateware.snacky;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Snacky {

    private Snacky() {}

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Activity mActivity;
        private String mText = "";
        private boolean mCenterText;
        private int mIcon;
        private Integer mBackgroundColor;
        private Integer mTextColor;
        private Integer mTypefaceStyle;
        private Float mTextSize;
        private int mDuration = Snackbar.LENGTH_SHORT;

        public Builder setActivty(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder centerText() {
            mCenterText = true;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            mIcon = drawableRes;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder setTextTypefaceStyle(int style) {
            mTypefaceStyle = style;
            return this;
        }

        public Builder setTextSize(float size) {
            mTextSize = size;
            return this;
        }

        public Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        /**
         * Only a plain build exists here; the library's Builder also offers success, error, info
         * and warning, which preset colours and an icon.
         */
        public Snackbar build() {
            // The bar always hangs on the activity's content view, whereas the library's Builder
            // can also take a view through setView.
            View content = mActivity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(content, mText, mDuration);
            TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            if (mCenterText) {
                textView.setGravity(Gravity.CENTER);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            if (mIcon != 0)
                textView.setCompoundDrawablesWithIntrinsicBounds(mIcon, 0, 0, 0);
            if (mBackgroundColor != null)
                snackbar.getView().setBackgroundColor(mBackgroundColor);
            if (mTextColor != null)
                textView.setTextColor(mTextColor);
            if (mTypefaceStyle != null)
                textView.setTypeface(textView.getTypeface(), mTypefaceStyle);
            if (mTextSize != null)
                textView.setTextSize(mTextSize);
            return snackbar;
        }
    }
}
