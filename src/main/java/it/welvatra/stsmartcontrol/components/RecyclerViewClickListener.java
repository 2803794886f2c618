/*
 * Turns taps on a RecyclerView into item clicks. Every touch event passes through
 * onInterceptTouchEvent, which finds the cell under the finger and feeds the event to a gesture
 * detector. When the detector reports a completed single tap, the listener gets that cell and its
 * adapter position. Events over empty space never reach the detector.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item touch listener that reports a tap on a RecyclerView cell with that cell's adapter position.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerViewClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true from onSingleTapUp makes the detector's onTouchEvent return true for the
        // up event of a tap, and that is the event that fires the click.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

        if (child != null && mGestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a cell being
            // removed, and that value is passed on unchanged.
            mListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }

        // Returning false only observes the event, so the children and the scrolling still receive
        // it.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
