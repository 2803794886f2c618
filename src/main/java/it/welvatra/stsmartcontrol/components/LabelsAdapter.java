/*
 * Shows one column of button labels for either the left or the right side of a two-column remote
 * layout, with half the remote's max buttons as rows. Left row p reads button key 2p and right row
 * p reads key 2p+1 from a shared sparse array. A row with a button shows its automation name or a
 * placeholder, "Ch" plus its Wi-Fi channel, and a signal icon for strengths 0 to 4; a missing
 * button blanks all three. The row size is captured from the parent's measured size whenever a
 * holder is created, and it is applied to every bound row.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;

public class LabelsAdapter extends RecyclerView.Adapter<LabelsAdapter.ButtonLabelViewHolder> {

    private static final String TAG = LabelsAdapter.class.getSimpleName();

    private Context mContext;

    private RealmRemoteController mRemoteController;
    /**
     * Keys are button indexes across both sides; each adapter reads only the keys of its own side.
     */
    private SparseArray<RealmControllerButton> mButtons;
    private Side mSide;

    /**
     * The number of left-side buttons skipped by the right-side row being bound, set on each bind.
     */
    private int mRightStep;
    private int mCount;
    /**
     * Set in onCreateViewHolder and 0 until the first holder is created; all rows share them.
     */
    private int mLabelWidth;
    private int mLabelHeight;

    public LabelsAdapter(Context context,
                         RealmRemoteController remoteController,
                         SparseArray<RealmControllerButton> buttons, Side side) {
        mContext = context;
        mRemoteController = remoteController;
        mButtons = buttons;
        mSide = side;

        // Integer division: 8 buttons give 4 rows per side.
        mCount = remoteController.getMaxButtons() / 2;
    }

    @Override
    public ButtonLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each holder creation recomputes the shared size from measured dimensions, so the parent
        // must already be measured; e.g. a 400 px tall parent with 8 buttons gives 100 px rows.
        mLabelWidth = parent.getMeasuredWidth();
        mLabelHeight = parent.getMeasuredHeight() / (mRemoteController.getMaxButtons() / 2);

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.button_label, parent, false);

        return new ButtonLabelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ButtonLabelViewHolder holder, int position) {

        // Building view params
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                mLabelWidth, mLabelHeight);

        // Setting params to holder
        holder.mContainer.setLayoutParams(layoutParams);

        RealmControllerButton buttonEntity;
        // Left row p shows key 2p: row 0 reads key 0 and row 3 reads key 6.
        switch (mSide) {
            case LEFT:

                if (position == 0) {
                    buttonEntity = mButtons.get(position);
                } else {
                    buttonEntity = mButtons.get(position * 2);
                }
                break;
            case RIGHT:

                if (position == 0) {

                    buttonEntity = mButtons.get(position + 1);
                } else {

                    // Rows 0 to 3 map to buttons 1, 3, 5 and 7, in whatever order they are bound.
                    position = position + 2;

                    // Rows after the second one skip the buttons of the left side
                    if (position > 3) {
                        // Row 1 stays at 3 and reads key 3; row 2 becomes 4, step 1, key 5; row 5
                        // becomes 7, step 4, key 11. Every row reads 2p+1.
                        mRightStep = position - 3;
                        position += mRightStep;
                    }

                    buttonEntity = mButtons.get(position);
                }
                break;
            default:
                buttonEntity = null;
        }

        // A side with no button at that key takes the else branch and blanks the row.
        if (buttonEntity != null) {

            String automationName = buttonEntity.getAutomationName();

            if (!TextUtils.isEmpty(automationName)) {
                holder.mTextViewWifiName.setText(automationName);
            } else {
                holder.mTextViewWifiName.setText(mContext.getString(R.string.automation_name_not_available));
            }

            // %s formats the int channel, e.g. channel 6 shows "Ch 6".
            holder.mTextViewWifiChannel.setText(String.format("Ch %s",
                    buttonEntity.getWifiChannel()));

            // Strengths outside 0 to 4 match no case and leave whatever image the recycled row
            // already had.
            switch (buttonEntity.getLastWifiStrength()) {

                case 0:
                    holder.mImageViewWifiIndicator.setImageResource(R.drawable.rc_ico_wifi_0);
                    break;
                case 1:
                    holder.mImageViewWifiIndicator.setImageResource(R.drawable.rc_ico_wifi_1);
                    break;
                case 2:
                    holder.mImageViewWifiIndicator.setImageResource(R.drawable.rc_ico_wifi_2);
                    break;
                case 3:
                    holder.mImageViewWifiIndicator.setImageResource(R.drawable.rc_ico_wifi_3);
                    break;
                case 4:
                    holder.mImageViewWifiIndicator.setImageResource(R.drawable.rc_ico_wifi_4);
                    break;
            }
        } else {

            // All three views are blanked so a recycled row does not keep another button's data;
            // resource id 0 clears the image.
            holder.mTextViewWifiName.setText("");
            holder.mTextViewWifiChannel.setText("");
            holder.mImageViewWifiIndicator.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Setting labels side
     */
    public enum Side {
        LEFT, RIGHT
    }

    /**
     * Class that manages a single view holder for a {@link LabelsAdapter}
     */
    public class ButtonLabelViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mContainer;
        private TextView mTextViewWifiName;
        private TextView mTextViewWifiChannel;
        private ImageView mImageViewWifiIndicator;

        public ButtonLabelViewHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.linearLayout_container);

            mTextViewWifiName = itemView.findViewById(R.id.textView_wifiName);
            mTextViewWifiChannel = itemView.findViewById(R.id.textView_wifiChannel);
            mImageViewWifiIndicator = itemView.findViewById(R.id.imageView_wifiSignal);
        }
    }

    /**
     * Clears the step; each bind sets it again from its row.
     */
    public void resetIndexes() {
        // Resetting right step to align indexes correctly to adapter
        mRightStep = 0;
    }
}
