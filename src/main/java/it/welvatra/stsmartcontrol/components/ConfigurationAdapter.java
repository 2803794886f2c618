/*
 * Lists controller buttons from a live Realm collection, one row per button showing its automation
 * name, action label, automation label and Wi-Fi SSID, with a checkbox. Ticked rows are tracked by
 * button id in a set that outlives row recycling, so each bind restores the row's tick from that
 * set. Ticking, unticking or tapping anywhere on a row updates the set first and then passes the
 * row's button to the ConfigurationClickListener.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;

public class ConfigurationAdapter extends
        RealmRecyclerViewAdapter<RealmControllerButton, ConfigurationAdapter.ConfigurationViewHolder> {

    private Context mContext;
    private ConfigurationClickListener mListener;

    // Ids of the buttons whose rows are ticked
    private Set<Integer> mCheckedButtonIds = new HashSet<>();

    // Configuration settings
    private String[] mActionTypes;
    /**
     * Display label arrays, separate from the icon label arrays that ButtonsAdapter compares
     * against.
     */
    private String[] mAutomationTypes;

    public ConfigurationAdapter(Context context,
                                OrderedRealmCollection<RealmControllerButton> data,
                                ConfigurationClickListener listener) {
        // autoUpdate and updateOnModification are both true, so the list refreshes itself when the
        // Realm results change; getData() below returns that collection.
        super(data, true, true);
        mContext = context;
        mListener = listener;

        mActionTypes = mContext.getResources().getStringArray(R.array.action_types);
        mAutomationTypes = mContext.getResources().getStringArray(R.array.automation_types);
    }

    @Override
    public ConfigurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.dialog_configurations_row, parent, false);

        return new ConfigurationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ConfigurationViewHolder holder, int position) {

        final RealmControllerButton button = getData().get(position);

        // For a null entry nothing is bound, so the row keeps whatever it showed before.
        if (button != null) {

            String buttonName = button.getAutomationName();
            String buttonNetwork = button.getWifiSsid();

            String action = mActionTypes[button.getActionType()];
            String automation;

            // Action 4 reads the automation label one index later, e.g. automation type 1 shows
            // label 2, the same shift ButtonsAdapter applies.
            if (button.getActionType() == 4) {

                // Pedestrian
                automation = mAutomationTypes[button.getAutomationType() + 1];
            } else {

                // Other actions
                automation = mAutomationTypes[button.getAutomationType()];
            }

            // TextUtils.isEmpty is true for null as well as empty, so both show the placeholder
            // string.
            if (!TextUtils.isEmpty(buttonName)) {
                holder.mTextViewAutomationName.setText(buttonName);
            } else {
                holder.mTextViewAutomationName.setText(mContext.getString(R.string.automation_name_not_available));
            }

            // Action and automation texts are set only when non-empty; otherwise the view keeps
            // its current text.
            if (!TextUtils.isEmpty(action)) {
                holder.mTextViewAction.setText(action);
            }

            if (!TextUtils.isEmpty(automation)) {
                holder.mTextViewAutomation.setText(automation);
            }

            if (!TextUtils.isEmpty(buttonNetwork)) {
                holder.mTextViewNetwork.setText(buttonNetwork);
            } else {
                holder.mTextViewNetwork.setText(mContext.getString(R.string.default_value));
            }

            // The listener is replaced on every bind, so a recycled row reports its current
            // button. It fires on both check and uncheck, and the checked state is not passed on.
            // The tick shown is the one of this row's button.
            holder.mCheckbox.setOnCheckedChangeListener(null);
            // Clearing the listener first means this programmatic setChecked neither edits the set
            // nor reports the button the row showed before.
            holder.mCheckbox.setChecked(mCheckedButtonIds.contains(button.getId()));
            holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // The set holds ids, so ticks follow the button rather than the row
                        // position and survive reordering of the Realm results.
                        mCheckedButtonIds.add(button.getId());
                    } else {
                        mCheckedButtonIds.remove(button.getId());
                    }

                    if (mListener != null) {
                        mListener.onConfigurationClicked(button);
                    }
                }
            });

            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // performClick toggles the checkbox, which runs the listener above, so tapping
                    // the row and tapping the box have the same effect.
                    holder.mCheckbox.performClick();
                }
            });
        }
    }

    /**
     * Class that manages a single view holder for a {@link ConfigurationAdapter}
     */
    public class ConfigurationViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mContainer;

        private CheckBox mCheckbox;

        private TextView mTextViewAutomationName;
        private TextView mTextViewAction;
        private TextView mTextViewAutomation;
        private TextView mTextViewNetwork;

        public ConfigurationViewHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.container);

            mCheckbox = itemView.findViewById(R.id.checkbox);

            mTextViewAutomationName = itemView.findViewById(R.id.textView_automationName);
            mTextViewAction = itemView.findViewById(R.id.textView_action);
            mTextViewAutomation = itemView.findViewById(R.id.textView_automation);
            mTextViewNetwork = itemView.findViewById(R.id.textView_network);
        }
    }

    /**
     * Interface used to notify item view clicks
     */
    public interface ConfigurationClickListener {

        void onConfigurationClicked(RealmControllerButton button);
    }
}
