package it.welvatra.stsmartcontrol.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseActivity;
import it.welvatra.stsmartcontrol.components.IntroAdapter;
import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.GlobalConstants;

/**
 * Swipeable intro slides with one dot per slide. On the last slide, the button records
 * "intro_shown" and then closes or opens the next screen.
 */
public class IntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The slide count drives both the last-page check and how many dots are updated. With 13
     * slides the last index is 12.
     */
    @DrawableRes
    private int[] mSlides = {R.drawable.help_welvatra_00, R.drawable.help_welvatra_01, R.drawable.help_welvatra_02, R.drawable.help_welvatra_03, R.drawable.help_welvatra_04,
            R.drawable.help_welvatra_05, R.drawable.help_welvatra_06, R.drawable.help_welvatra_07, R.drawable.help_welvatra_08,
            R.drawable.help_welvatra_09, R.drawable.help_welvatra_10, R.drawable.help_welvatra_11, R.drawable.help_welvatra_12};
    private ViewPager mViewPagerSlides;
    private LinearLayout mLinearLayoutDotsContainer;
    private Button mButtonNext;
    /**
     * Stays false when the "from_settings" extra is absent, so the end of the intro then routes by
     * login state.
     */
    private boolean mFromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        //get the intent
        Intent intent = getIntent();
        //if there is an intent with extra
        if (intent != null && intent.getExtras() != null) {
            //if from the settings is called
            if (intent.getExtras().containsKey("from_settings")) {
                mFromSettings = intent.getExtras().getBoolean("from_settings");
            }
        }

        //getting the ViewPager slides
        mViewPagerSlides = findViewById(R.id.viewPager_slide);
        //getting the dots container
        mLinearLayoutDotsContainer = findViewById(R.id.linearLayout_dotsContainer);
        //getting the buttonNext button
        mButtonNext = findViewById(R.id.button_next);
        //set the slides adapter
        IntroAdapter adapter = new IntroAdapter(getSupportFragmentManager(), mSlides);
        mViewPagerSlides.setAdapter(adapter);
        //add the current activity as page change listener
        mViewPagerSlides.addOnPageChangeListener(this);

        //set the listener for the next button
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get the current shown page
                int currentPage = mViewPagerSlides.getCurrentItem();
                //if the currentPage is the last one
                if (currentPage == mSlides.length - 1) {
                    //save the preference
                    SharedPreferences.Editor editor = App.getSharedPreferences().edit();
                    //put true to "intro_shown"
                    editor.putBoolean(GlobalConstants.K_SP_INTRO_SHOWN, true);
                    //apply the edits!
                    editor.apply();
                    //if this activity has been opened from settings
                    if (mFromSettings) {
                        //close the activity
                        finish();
                    }
                    //otherwise
                    else {
                        //checking the logged user
                        boolean isUserLogged = App.getSharedPreferences().getBoolean("is_user_logged", false);
                        //if the user is logged in, we can go to the main activity
                        if (isUserLogged) {
                            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                            //remove the Intro activity from stack
                            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            //start the MainActivity
                            startActivity(mainActivityIntent);
                        }
                        //the user is not logged -> show the login activity instead of the main activity
                        else {
                            Intent loginActivityIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            //remove the Intro activity from stack
                            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            //start the LoginActivity
                            startActivity(loginActivityIntent);
                        }
                    }
                }
                //otherwise, continue with the next page
                else {
                    // Changing the page fires onPageSelected, which updates the dots and the
                    // button text.
                    mViewPagerSlides.setCurrentItem(currentPage + 1);
                }
            }
        });

    }

    @Override
    public void onPageSelected(int position) {
        //loop on each slide
        for (int i = 0; i < mSlides.length; i++) {
            try {
                //getting a dot
                ImageView dotSlides = (ImageView) mLinearLayoutDotsContainer.getChildAt(i);
                //if the slide is the active one
                if (position == i) {
                    dotSlides.setImageResource(R.drawable.intro_dot_selected);
                }
                //otherwise
                else {
                    dotSlides.setImageResource(R.drawable.intro_dot_unselected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //change the text of the buttonNext button in the last slide
        if (position == mSlides.length - 1) {
            mButtonNext.setText(R.string.intro_end);
        }
        //all the other slides show the "next" text
        else {
            mButtonNext.setText(R.string.intro_next);
        }
    }

    /**
     * Required by OnPageChangeListener; nothing is needed on scroll state changes.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Required by OnPageChangeListener; nothing is needed while scrolling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
