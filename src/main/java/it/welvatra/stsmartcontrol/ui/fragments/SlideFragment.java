/*
 * Shows one drawable as the whole page. newInstance keeps the resource id in the fragment's
 * arguments and onCreateView reads it back from there, so a fragment rebuilt from saved state
 * shows the same image.
 */
package it.welvatra.stsmartcontrol.ui.fragments;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.welvatra.stsmartcontrol.R;

/**
 * One intro slide: shows the slide image passed to newInstance.
 */
public class SlideFragment extends Fragment {

    private static final String ARG_SLIDE = "slide";

    public static SlideFragment newInstance(@DrawableRes int slide) {
        Bundle args = new Bundle();
        args.putInt(ARG_SLIDE, slide);
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ImageView, because the inflated view is cast to it and
        // returned as the fragment's whole view.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_slide, container, false);
        imageView.setImageResource(getArguments().getInt(ARG_SLIDE));
        return imageView;
    }
}
