/*
 * Pages through intro slides: each position builds a new SlideFragment from the matching int in
 * the slides array, and the page count is the array's length, so valid positions run from 0 to
 * length minus 1.
 */
package it.welvatra.stsmartcontrol.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.welvatra.stsmartcontrol.ui.fragments.SlideFragment;

public class IntroAdapter extends FragmentStatePagerAdapter {

    private int[] mSlides;

    public IntroAdapter(FragmentManager fragmentManager, int[] slides) {
        super(fragmentManager);

        mSlides = slides;
    }

    @Override
    public Fragment getItem(int position) {

        return SlideFragment.newInstance(mSlides[position]);
    }

    @Override
    public int getCount() {
        return mSlides.length;
    }
}
