/*
 * Draws a remote controller: it inflates the controller layout, swaps in the skin images, lays the
 * buttons out in a two-column grid and flashes a status LED. render must run first; it stores the
 * model and button array, then waits for the first global layout so grid cells can be sized from
 * the RecyclerView's measured size. updateButtonsLayout repeats that sizing on demand and reads
 * the model stored by render. Both LED methods share one Handler, so the latest flash of either
 * kind decides when the LED goes off.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;

public class RemoteControllerView extends RelativeLayout {

    private static final String TAG = RemoteControllerView.class.getSimpleName();
    /**
     * Milliseconds the LED keeps its success or error image before the posted reset switches it to
     * the off image.
     */
    private static final int LED_DURATION = 3000;
    /**
     * Created in init with the no-argument constructor, so it posts to the Looper of the thread
     * that built the view; it carries only the LED reset runnables, so clearing all its messages
     * touches nothing else.
     */
    private Handler mHandler;
    /**
     * Context kept for building the adapter and GridLayoutManager inside the deferred layout
     * callback.
     */
    private Context mContext;

    // Layout
    private ImageView mImageViewControllerThickness;
    private ImageView mImageViewControllerSkin;
    private ImageView mImageViewControllerLed;
    private RecyclerView mRecyclerViewControllerButtons;
    /**
     * Container around the buttons; render gives it new layout params when the controller has
     * fewer than 8 buttons.
     */
    private LinearLayout mButtonsContainer;

    /**
     * Kept so the layout callback and updateButtonsLayout, which run after render returns, can
     * read getMaxButtons.
     */
    private RealmRemoteController mRealmRemoteController;
    private SparseArray<RealmControllerButton> mControllerButtons;

    // Adapter
    private ButtonsAdapter mButtonsAdapter;

    public RemoteControllerView(Context context) {
        super(context);
    }

    /**
     * Builds the child views through init; the other methods read fields that init sets.
     */
    public RemoteControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setAttributes(context, attrs);
    }

    public RemoteControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RemoteControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context) {
        // inflate with this as root attaches the layout to this view, so the findViewById calls
        // below search its children.
        inflate(context, R.layout.remote_controller, this);

        mContext = context;
        mHandler = new Handler();

        mImageViewControllerThickness = findViewById(R.id.imageView_controllerThickness);
        mImageViewControllerSkin = findViewById(R.id.imageView_controllerSkin);
        mImageViewControllerLed = findViewById(R.id.imageView_controllerLed);
        mRecyclerViewControllerButtons = findViewById(R.id.recyclerView_controllerButtons);
        mButtonsContainer = findViewById(R.id.button_container);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RemoteControllerView, 0, 0);
        typedArray.recycle();
    }

    /**
     * Sizing is deferred because measured width and height are still zero while the view is being
     * set up; the adapter and grid appear only once the RecyclerView has been laid out.
     */
    public void render(RealmRemoteController realmRemoteController,
                       final SparseArray<RealmControllerButton> controllerButtons,
                       final RecyclerViewClickListener clickListener) {

        mRealmRemoteController = realmRemoteController;
        mControllerButtons = controllerButtons;
        setSkin(realmRemoteController);

        // With fewer than 8 buttons the container takes the full parent width and a height that
        // wraps its rows, replacing the params it had from the layout.
        if (realmRemoteController.getMaxButtons() < 8) {
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mButtonsContainer.setLayoutParams(relativeLayoutParams);
        }

        // Add a listener to get the measured width of the button's container
        ViewTreeObserver viewTreeObserver = mRecyclerViewControllerButtons.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener (we need this event once)
                mRecyclerViewControllerButtons.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

                // Each cell gets half the measured width, for the two columns, and the measured
                // height split over maxButtons / 2 rows. Example: 600 x 800 pixels with 8 buttons
                // gives 300 x 200 cells; with 7 buttons integer division gives 3 rows, so 800 / 3
                // = 266.
                int maxButtons = mRealmRemoteController.getMaxButtons();
                int maxRecyclerViewWidth = mRecyclerViewControllerButtons.getMeasuredWidth() / 2;
                int maxRecyclerViewHeight = mRecyclerViewControllerButtons.getMeasuredHeight() / (maxButtons / 2);
                // A dimension resource id, not pixels; it and the network info flag come from the
                // same preference.
                @DimenRes int margin = getButtonMargin();

                mButtonsAdapter = new ButtonsAdapter(mContext, maxButtons, mControllerButtons,
                        maxRecyclerViewWidth, maxRecyclerViewHeight, margin, isNetworkInfoVisible());
                int numberOfColumns = 2;
                mRecyclerViewControllerButtons.setLayoutManager(
                        new GridLayoutManager(mContext, numberOfColumns, GridLayoutManager.VERTICAL, false));
                mRecyclerViewControllerButtons.setAdapter(mButtonsAdapter);

                // The click listener is optional; it is attached as an item touch listener on the
                // RecyclerView.
                if(clickListener != null) {
                    mRecyclerViewControllerButtons.addOnItemTouchListener(clickListener);
                }
            }
        });

    }

    /**
     * Notify the adapter in order to update the button status (indicator of network instruction sent)
     */
    public void updateButtonsStatus() {

        // Before the first layout after render there is no adapter, so the call does nothing.
        if (mButtonsAdapter != null) {
            mButtonsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the adapter right away from the current measured size and preferences, for example
     * after the network info setting changes. It needs render to have run, since it reads
     * mRealmRemoteController, and a laid-out RecyclerView, or the cell sizes come out as zero. The
     * touch listener added by render stays in place.
     */
    public void updateButtonsLayout() {

        int maxButtons = mRealmRemoteController.getMaxButtons();
        int maxRecyclerViewWidth = mRecyclerViewControllerButtons.getMeasuredWidth() / 2;
        int maxRecyclerViewHeight = mRecyclerViewControllerButtons.getMeasuredHeight() / (maxButtons / 2);
        @DimenRes int margin = getButtonMargin();

        mButtonsAdapter = new ButtonsAdapter(mContext, maxButtons, mControllerButtons,
                maxRecyclerViewWidth, maxRecyclerViewHeight, margin, isNetworkInfoVisible());
        int numberOfColumns = 2;

        mRecyclerViewControllerButtons.setLayoutManager(
                new GridLayoutManager(mContext, numberOfColumns, GridLayoutManager.VERTICAL, false));

        mRecyclerViewControllerButtons.setAdapter(mButtonsAdapter);
    }

    /**
     * Briefly turn on the LED to indicate the action is successfully
     */
    public void showSuccessLed() {

        // Each call replaces any pending reset with its own, after LED_DURATION (3000 ms), so a
        // second flash inside that window stays on for its full time.
        mImageViewControllerLed.setImageResource(R.drawable.rc_led_ok);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageViewControllerLed.setImageResource(R.drawable.rc_led_off);
            }
        }, LED_DURATION);

    }

    /**
     * Briefly turn on the LED to indicate an error occurred
     */
    public void showErrorLed() {

        mImageViewControllerLed.setImageResource(R.drawable.rc_led_ko);
        // Shares mHandler with showSuccessLed, so an error flash also cancels a pending success
        // reset and the LED turns off LED_DURATION after the latest flash of either kind.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageViewControllerLed.setImageResource(R.drawable.rc_led_off);
            }
        }, LED_DURATION);

    }

    /********************************* Utils ***********************************/

    /**
     * Get the appropriate button margin according to the network info visibility settings
     *
     * @return the button margin
     */
    private @DimenRes int getButtonMargin() {
        // Defaults to the margin with channel; only an explicit false for the network info switch
        // selects the margin without channel. A missing key reads as true, and a missing
        // SharedPreferences object keeps the default.
        @DimenRes int margin = R.dimen.button_margin_with_channel;

        SharedPreferences sharedPreferences = App.getSharedPreferences();

        if (sharedPreferences != null && !sharedPreferences.getBoolean(
                GlobalConstants.K_SP_SWITCH_BUTTONS_NETWORK_INFO, true)) {
            margin = R.dimen.button_margin_without_channel;
        }

        return margin;
    }

    /**
     * Set the appropriate background (skin) for the controller
     *
     * @param realmRemoteController The model that contains all of the informations about controller
     */
    private void setSkin(@NonNull RealmRemoteController realmRemoteController) {
        int backgroundSkin;
        int backgroundThickness;

        // Switching on a null skin throws NullPointerException, so getSkin must return a value.
        RealmRemoteController.Skin skin = realmRemoteController.getSkin();
        switch (skin) {
            // Listed first but taken only for values that no case below names; it uses the 02
            // black texture and base.
            default:
                backgroundSkin = R.drawable.rc_black_texture_02;
                backgroundThickness = R.drawable.rc_black_base_02;
                break;
            case STANDARD_BLACK:
                // Returning here leaves both images as the inflated layout set them.
                return; // do nothing, the standard layout uses this skin
            case LEATHER_BLACK:
                backgroundSkin = R.drawable.rc_black_texture_03;
                backgroundThickness = R.drawable.rc_black_base_03;
                break;
            case GRAY:
                backgroundSkin = R.drawable.rc_black_texture_04;
                backgroundThickness = R.drawable.rc_black_base_04;
                break;
            case WHITE:
                backgroundSkin = R.drawable.rc_white_texture_01;
                backgroundThickness = R.drawable.rc_white_base_01;
                break;
        }

        mImageViewControllerSkin.setImageResource(backgroundSkin);
        mImageViewControllerThickness.setImageResource(backgroundThickness);

    }

    /**
     * Get the network info visibility settings
     *
     * @return true if network info is visible, false otherwise
     */
    private boolean isNetworkInfoVisible() {
        // Uses the same key and default as getButtonMargin, so the flag is false exactly when the
        // margin without channel was chosen.
        boolean isNetworkInfoVisible = true;
        SharedPreferences sharedPreferences = App.getSharedPreferences();

        if (sharedPreferences != null) {
            isNetworkInfoVisible = sharedPreferences.getBoolean(GlobalConstants.K_SP_SWITCH_BUTTONS_NETWORK_INFO, true);
        }

        return isNetworkInfoVisible;
    }

}
