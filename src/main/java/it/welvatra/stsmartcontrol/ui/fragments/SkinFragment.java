/*
 * Lets the user choose how many buttons the default remote controller has and which skin it uses,
 * then saves both through RealmOperations.update and goes back. onCreate resolves the hosting
 * activity, its Realm, the default controller and that controller's current button count, and each
 * step runs only if the previous one produced a value. onCreateView fills two spinners from
 * string-array resources and wires their listeners and the confirm button only when a controller
 * was found. The button-count listener shows or hides an alert, and the skin listener swaps a
 * preview image. Skin spinner positions are mapped to Skin constants in three places (the preview
 * switch, getSkinItemPosition and getSelectedSkin), which must agree with each other and with the
 * order of R.array.skins.
 */
package it.welvatra.stsmartcontrol.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseFragment;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;
import it.welvatra.stsmartcontrol.model.RealmRemoteController.Skin;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

public class SkinFragment extends BaseFragment {
    private MainActivity mActivity;
    private Realm mRealm;
    private RealmRemoteController mRemoteController;
    private AppCompatSpinner mSpinnerButtonsNumber;
    private AppCompatSpinner mSpinnerSkins;
    private TextView mTextViewButtonsNumberAlert;
    private ArrayAdapter<CharSequence> mButtonsNumberAdapter;
    private ArrayAdapter<CharSequence> mSkinAdapter;
    private ImageView mImageViewSkinPreview;
    private Button mButtonConfirm;

    /**
     * Button count stored on the controller when the fragment was created, or 0 if no controller
     * was found; it preselects the count spinner and is passed as the current count when checking
     * a new selection.
     */
    private int mControllerMaxButtons;
    /**
     * Stays false until the count spinner's listener has run once, so that first callback is
     * ignored.
     */
    private boolean isNewMaxButtonsSelected;

    public static SkinFragment newInstance() {
        Bundle bundle = new Bundle();

        SkinFragment fragment = new SkinFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public SkinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast means this fragment can only be hosted by MainActivity; any other activity
        // throws ClassCastException here.
        mActivity = (MainActivity) getActivity();

        if(mActivity != null) {
            mRealm = mActivity.getRealmInstance();
        }

        if (mRealm != null) {
            mRemoteController = RealmOperations.getDefaultController(mRealm);
        }

        if (mRemoteController != null) {
            mControllerMaxButtons = mRemoteController.getMaxButtons();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin, container, false);

        mActivity.onSettingsFragmentViewCreated();
        mSpinnerButtonsNumber = view.findViewById(R.id.spinner_buttonsNumber);
        mSpinnerSkins = view.findViewById(R.id.spinner_skins);
        mTextViewButtonsNumberAlert = view.findViewById(R.id.textView_alert);
        mImageViewSkinPreview = view.findViewById(R.id.imageView_skinPreview);
        mButtonConfirm = view.findViewById(R.id.button_confirm);

        if (mRemoteController != null) {
            // Every entry of R.array.buttonsNumber must be an integer string, because both this
            // listener and confirm() pass the selected text to Integer.parseInt, which throws
            // NumberFormatException otherwise.
            mButtonsNumberAdapter = ArrayAdapter.createFromResource(mActivity, R.array.buttonsNumber, android.R.layout.simple_spinner_item);
            mButtonsNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerButtonsNumber.setAdapter(mButtonsNumberAdapter);

            mSpinnerButtonsNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The first call comes from the initial selection, not from the user
                    if (isNewMaxButtonsSelected) {
                        String spinnerText = mButtonsNumberAdapter.getItem(position).toString();
                        int selectedButtonsNumber = Integer.parseInt(spinnerText);

                        // The alert is shown when RealmOperations reports true for the stored
                        // count and the newly selected one, and hidden otherwise.
                        if (RealmOperations.areThereValidButtons(mRemoteController, mControllerMaxButtons, selectedButtonsNumber)) {
                            mTextViewButtonsNumberAlert.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewButtonsNumberAlert.setVisibility(View.GONE);
                        }
                    }

                    // Set after the check, so only the callback caused by the initial selection is
                    // skipped and every later one is evaluated.
                    isNewMaxButtonsSelected = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Preselects the entry whose text equals the stored count; for example, a stored 6
            // selects the item "6".
            mSpinnerButtonsNumber.setSelection(mButtonsNumberAdapter.getPosition(String.valueOf(mControllerMaxButtons)));

            mSkinAdapter = ArrayAdapter.createFromResource(mActivity, R.array.skins, android.R.layout.simple_spinner_item);
            mSkinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSkins.setAdapter(mSkinAdapter);

            mSpinnerSkins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    int skinImageId;

                    // Positions 0 to 3 must follow the order of R.array.skins; any other position
                    // falls back to the first preview.
                    switch (position) {
                        case 0:
                        default:
                            skinImageId = R.drawable.rc_black_texture_02_preview;
                            break;

                        case 1:
                            skinImageId = R.drawable.rc_white_texture_01_preview;
                            break;

                        case 2:
                            skinImageId = R.drawable.rc_black_texture_04_preview;
                            break;

                        case 3:
                            skinImageId = R.drawable.rc_black_texture_03_preview;
                            break;
                    }

                    mImageViewSkinPreview.setImageResource(skinImageId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Restoring the saved skin also triggers the listener above, so the preview shows the
            // current skin as soon as the view is shown.
            mSpinnerSkins.setSelection(getSkinItemPosition(mRemoteController));

            mButtonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        setFragmentScreenName(GlobalConstants.K_FA_SCREENNAME_REMOTE_CONTROLLER_CUSTOMIZATION);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Converts the stored skin into a spinner position in the same order used by getSelectedSkin;
     * a null skin or an unlisted constant gives position 0.
     */
    private int getSkinItemPosition(@NonNull RealmRemoteController realmRemoteController) {
        Skin skin = realmRemoteController.getSkin();

        int position = 0;
        if (skin != null) {
            switch (skin) {
                case STANDARD_BLACK:
                default:
                    position = 0;
                    break;

                case WHITE:
                    position = 1;
                    break;

                case GRAY:
                    position = 2;
                    break;

                case LEATHER_BLACK:
                    position = 3;
                    break;
            }
        }

        return position;
    }

    /**
     * Does the reverse of getSkinItemPosition: position 2 gives GRAY, and any position outside 0
     * to 3 gives STANDARD_BLACK.
     */
    private Skin getSelectedSkin() {
        int position = mSpinnerSkins.getSelectedItemPosition();
        Skin skin;

        switch (position) {
            case 0:
            default:
                skin = Skin.STANDARD_BLACK;
                break;

            case 1:
                skin = Skin.WHITE;
                break;

            case 2:
                skin = Skin.GRAY;
                break;

            case 3:
                skin = Skin.LEATHER_BLACK;
                break;
        }

        return skin;
    }

    /**
     * Reads both spinners at the moment of the click, saves them in one call, then leaves the
     * screen. For example, "8" with the second skin selected calls update with 8 and Skin.WHITE's
     * string form.
     */
    private void confirm() {
        String spinnerText = mSpinnerButtonsNumber.getSelectedItem().toString();
        int numberOfButtons = Integer.parseInt(spinnerText);
        Skin skin = getSelectedSkin();

        RealmOperations.update(mRealm, mRemoteController, numberOfButtons, skin.toString());
        mActivity.onBackPressed();
    }
}
