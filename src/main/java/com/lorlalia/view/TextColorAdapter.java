/*
 * Extends the base color list with two marker entries placed ahead of the inherited colors, and
 * draws those markers with their own drawables instead of the parent's rendering.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lorlalia.R;

public class TextColorAdapter extends ColorAdapter{

    public TextColorAdapter(Context context) {
        super(context);
        // The inserts at index 0 and then 1 put the two markers at the head of the inherited
        // mColors list, in this order.
        mColors.add(0, -999);
        mColors.add(1, -1000);
    }

    @Override
    protected Drawable generateViewHolderDrawable(ColorViewHolder holder, int position, int color) {
        Drawable result = null;
        // The two marker values get the color_none and color_picker drawables; every other value
        // falls through to the parent's drawing.
        if (color == -999) {
            result = holder.mCircleView.getContext().getResources().getDrawable(R.drawable.color_none);
        } else if (color == -1000) {
            result = holder.mCircleView.getContext().getResources().getDrawable(R.drawable.color_picker);
        } else {
            result = super.generateViewHolderDrawable(holder, position, color);
        }
        return result;
    }
}
