/*
 * Adds vertical gaps between configuration rows: every item gets the full spacing below it, and
 * only the item at adapter position 0 also gets half the spacing above. With 16 px spacing, the
 * list starts 8 px down and rows sit 16 px apart.
 */
package it.welvatra.stsmartcontrol.components;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.welvatra.stsmartcontrol.R;

public class ConfigurationsVerticalSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mVerticalSpace;

    public ConfigurationsVerticalSpacingDecoration(Context context) {

        mVerticalSpace = (int) context.getResources().getDimension(R.dimen.configurations_vertical_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mVerticalSpace / 2;
        }

        outRect.bottom = mVerticalSpace;
    }
}
