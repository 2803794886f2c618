/*
 * Renders a fixed grid of mMaxButtons controller buttons in a RecyclerView, looking up each slot
 * by its position in a sparse array, so a slot with no entry shows as an unconfigured black
 * button. The constructor reads the margin, the two icon paddings and the two label arrays once.
 * onBindViewHolder then sizes the container and the image from the button count and from whether
 * network info is shown. It picks a background from the button's last Wi-Fi strength and its
 * active flag, blinks queued buttons, and asks getIcon for the icon. getIcon turns the action and
 * automation labels into drawables by comparing them as strings with fixed indices of the same
 * arrays.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;

public class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder> {

    private static final String TAG = ButtonsAdapter.class.getSimpleName();

    private Context mContext;

    // Buttons management
    private int mMaxButtons;
    /**
     * Buttons keyed by grid position; a position with no entry reads as null and is drawn
     * unconfigured.
     */
    private SparseArray<RealmControllerButton> mButtons;

    // UI data
    private int mButtonWidth;
    private int mButtonHeight;
    /**
     * Chooses which of the two sizing tables onBindViewHolder applies to the container.
     */
    private boolean mNetworkInfoVisible;
    /**
     * Pixel size resolved from the dimension resource passed to the constructor, not a raw pixel
     * count.
     */
    private int mButtonMargin;

    // Action and automation type labels
    private String[] mActionTypes;
    /**
     * getIcon matches these labels by string equality, so the order of entries fixes what each
     * stored type index means.
     */
    private String[] mAutomationTypes;

    // Icons padding
    private int mButtonIconPaddingDefault;
    private int mButtonIconPaddingMini;

    /**
     * buttonWidth and buttonHeight are used directly as pixels, while margin is a resource id
     * resolved here; the sparse array is stored, not copied, so later edits to it show on the next
     * bind.
     */
    public ButtonsAdapter(Context context, int maxButtons,
                          SparseArray<RealmControllerButton> buttons,
                          int buttonWidth, int buttonHeight,
                          @DimenRes int margin, boolean networkInfoVisible) {
        mContext = context;
        mMaxButtons = maxButtons;
        mButtons = buttons;

        mButtonWidth = buttonWidth;
        mButtonHeight = buttonHeight;
        mButtonMargin = context.getResources().getDimensionPixelSize(margin);
        mNetworkInfoVisible = networkInfoVisible;

        // getIcon reads indices 1 to 4 of both arrays, so each must hold at least five entries.
        mActionTypes = mContext.getResources().getStringArray(R.array.action_types_icons);
        mAutomationTypes = mContext.getResources().getStringArray(R.array.automation_types_icons);

        mButtonIconPaddingDefault = mContext.getResources()
                .getDimensionPixelSize(R.dimen.button_icon_padding_default);
        mButtonIconPaddingMini = mContext.getResources()
                .getDimensionPixelSize(R.dimen.button_icon_padding_mini);
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches item views itself; the parent is
        // passed only so the layout params resolve.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.controller_button, parent, false);

        return new ButtonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {

        // Returns null for any position without an entry, which selects the unconfigured branch
        // further down.
        RealmControllerButton buttonEntity = mButtons.get(position);

        // A new params object on each bind, so margins from an earlier bind of a recycled holder
        // never carry over.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Buttons spacing
        if (mMaxButtons > 8) {
            imageLayoutParams.setMargins(mButtonMargin, 0, mButtonMargin, 0);
            holder.mImageButtonIcon.setPadding(mButtonIconPaddingMini, mButtonIconPaddingMini,
                    mButtonIconPaddingMini, mButtonIconPaddingMini);
        } else {
            imageLayoutParams.setMargins(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
            holder.mImageButtonIcon.setPadding(mButtonIconPaddingDefault, mButtonIconPaddingDefault,
                    mButtonIconPaddingDefault, mButtonIconPaddingDefault);
        }

        // Dimensions of buttons in the main container
        if (mNetworkInfoVisible) {

            // With network info shown, 6 buttons wrap their height, while exactly 8 buttons or
            // more take the fixed mButtonHeight, unlike the > 8 test above.
            if (mMaxButtons < 8) {
                holder.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        mButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                holder.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        mButtonWidth, mButtonHeight));
            }
        } else {

            // Without network info, 4 buttons wrap their height and 6 buttons are half as tall as
            // they are wide, e.g. width 300 gives height 150; any other count uses mButtonHeight.
            if (mMaxButtons == 4) {
                holder.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        mButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (mMaxButtons == 6) {
                holder.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        mButtonWidth, mButtonWidth / 2));
            } else {
                holder.mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        mButtonWidth, mButtonHeight));
            }
        }

        // Setting buttons' layout params
        holder.mImageButton.setLayoutParams(imageLayoutParams);

        // Setting buttons' content
        if (buttonEntity != null) {

            // Getting action type label
            String actionType = mActionTypes[buttonEntity.getActionType()];

            // Getting automation type label
            String automationType;

            // Action 4 reads the automation label one index later, so automation type 1 reads
            // label 2, which getIcon matches as automationCancelloScorrevole; stored types must
            // stay inside the array bounds.
            if (buttonEntity.getActionType() == 4) {

                // Pedestrian
                automationType = mAutomationTypes[buttonEntity.getAutomationType() + 1];
            } else {

                // Other actions
                automationType = mAutomationTypes[buttonEntity.getAutomationType()];
            }

            // Blinking the button while its command is queued
            if (buttonEntity.isInQueue()) {
                // Each bind either starts or clears the animation, because a recycled holder would
                // otherwise keep blinking for a different button.
                holder.mImageButton.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.alpha_animation));
            } else {
                holder.mImageButton.clearAnimation();
            }

            // Setting buttons backgrounds and icons
            if (buttonEntity.getLastWifiStrength() != 0) {

                // Active and inactive reachable buttons get the same icon from getIcon; only the
                // background selector differs.
                if (buttonEntity.isActive()) {

                    // The button is in use
                    holder.mImageButton.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.configured_button_selector_default));
                    holder.mImageButtonIcon.setImageResource(getIcon(actionType, automationType, false));
                } else {

                    // The button is inactive
                    holder.mImageButton.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.configured_button_selector_reachable));
                    holder.mImageButtonIcon.setImageResource(getIcon(actionType, automationType, false));
                }
            } else {

                // The button was never used or the related signal is unreachable
                holder.mImageButton.setImageDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.configured_button_selector_unreachable));
                // A last strength of 0 selects the unreachable background together with the off
                // variant of the icon.
                holder.mImageButtonIcon.setImageResource(getIcon(actionType, automationType, true));
            }
        } else {

            // The button is not configured
            holder.mImageButton.setImageResource(R.drawable.rc_black_btn_default);
            // Clearing the icon and the animation keeps a recycled holder from showing the
            // previous button's state.
            holder.mImageButtonIcon.setImageDrawable(null);
            holder.mImageButton.clearAnimation();
        }
    }

    @Override
    public int getItemCount() {
        // The slot total, not the number of configured buttons, so empty slots still render.
        return mMaxButtons;
    }

    /**
     * Class that manages a single view holder for a {@link ButtonsAdapter}
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mContainer;
        private ImageView mImageButton;
        private ImageView mImageButtonIcon;

        /**
         * These ids must exist with these view types in the controller_button layout.
         */
        public ButtonViewHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.linearLayout_container);
            mImageButton = itemView.findViewById(R.id.imageView_button);
            mImageButtonIcon = itemView.findViewById(R.id.imageView_buttonIcon);
        }
    }

    /**
     * Private method that returns a drawable icon value for a button icon
     *
     * @param action Action type configured for a selected button
     * @param automation Automation type configured for a selected button
     * @param off Whether the disabled variant of the icon is needed
     * @return icon Drawable resource
     */
    @DrawableRes
    private int getIcon(@NonNull String action, @NonNull String automation, boolean off) {

        @DrawableRes
        int icon;

        // Index 0 of the action array is never compared, so an action label from index 0, or any
        // label that matches none of start, open or close, falls into the pedestrian branch.
        String actionStart = mActionTypes[1];
        String actionOpen = mActionTypes[2];
        String actionClose = mActionTypes[3];
        String actionPedestrian = mActionTypes[4];

        String automationGarage = mAutomationTypes[1];
        String automationCancelloScorrevole = mAutomationTypes[2];
        String automationCancello2Ante = mAutomationTypes[3];
        // Never compared: it is what remains when the first three labels fail, so any unmatched
        // automation gets these icons for start and close, and for open once garage and both gate
        // labels fail.
        String automationSbarraAutomatica = mAutomationTypes[4];

        // The off set is for unreachable buttons and the other set for reachable ones; in both,
        // the pedestrian case separates only automationCancelloScorrevole, and every other
        // automation, garage included, gets the cancello2ante pedestrian icon.
        if (off) {

            // Setting icon for unreachable and switched off buttons
            if (action.equals(actionStart)) {

                // Setting disabled buttons for the START action
                icon = automation.equals(automationGarage)
                        ? R.drawable.rc_btn_start_garage_off
                        : automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_start_cancelloscorrevole_off
                        : automation.equals(automationCancello2Ante)
                        ? R.drawable.rc_btn_start_cancello2ante_off
                        : R.drawable.rc_btn_start_sbarraautomatica_off;
            } else if (action.equals(actionOpen)) {

                // Setting disabled buttons for the OPEN action
                if (automation.equals(automationGarage)) {
                    icon = R.drawable.rc_btn_open_garage_off;
                } else if (automation.equals(automationCancelloScorrevole) || automation.equals(automationCancello2Ante)) {
                    // The open action shares one icon between automationCancelloScorrevole and
                    // automationCancello2Ante, here and in the reachable branch.
                    icon = R.drawable.rc_btn_open_cancelloscorrevole_off;
                } else {
                    icon = R.drawable.rc_btn_open_sbarraautomatica_off;
                }
            } else if (action.equals(actionClose)) {

                // Setting disabled buttons for the CLOSE action
                icon = automation.equals(automationGarage)
                        ? R.drawable.rc_btn_close_garage_off
                        : automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_close_cancelloscorrevole_off
                        : automation.equals(automationCancello2Ante)
                        ? R.drawable.rc_btn_close_cancello2ante_off
                        : R.drawable.rc_btn_close_sbarraautomatica_off;
            } else {

                // Setting disabled buttons for the PEDESTRIAN action
                icon = automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_pedonale_cancelloscorrevole_off
                        : R.drawable.rc_btn_pedonale_cancello2ante_off;
            }
        } else {

            // Setting icon for reachable buttons
            if (action.equals(actionStart)) {

                // Setting reachable buttons for the START action
                icon = automation.equals(automationGarage)
                        ? R.drawable.rc_btn_start_garage
                        : automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_start_cancelloscorrevole
                        : automation.equals(automationCancello2Ante)
                        ? R.drawable.rc_btn_start_cancello2ante
                        : R.drawable.rc_btn_start_sbarraautomatica;
            } else if (action.equals(actionOpen)) {

                // Setting reachable buttons for the OPEN action
                icon = automation.equals(automationGarage)
                        ? R.drawable.rc_btn_open_garage
                        : automation.equals(automationCancelloScorrevole) || automation.equals(automationCancello2Ante)
                        ? R.drawable.rc_btn_open_cancelloscorrevole
                        : R.drawable.rc_btn_open_sbarraautomatica;
            } else if (action.equals(actionClose)) {

                // Setting reachable buttons for the CLOSE action
                icon = automation.equals(automationGarage)
                        ? R.drawable.rc_btn_close_garage
                        : automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_close_cancelloscorrevole
                        : automation.equals(automationCancello2Ante)
                        ? R.drawable.rc_btn_close_cancello2ante
                        : R.drawable.rc_btn_close_sbarraautomatica;
            } else {

                // Setting reachable buttons for the PEDESTRIAN action
                icon = automation.equals(automationCancelloScorrevole)
                        ? R.drawable.rc_btn_pedonale_cancelloscorrevole
                        : R.drawable.rc_btn_pedonale_cancello2ante;
            }
        }

        // Every path above assigns icon, so a drawable id is returned even for labels that match
        // nothing.
        return icon;
    }
}
