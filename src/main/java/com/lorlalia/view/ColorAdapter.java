/*
 * Shows a fixed list of colours as round swatches in a RecyclerView and reports the tapped colour.
 * Each bound row gets an oval drawable from generateViewHolderDrawable and a click listener that
 * hands the bound colour to whatever listener setListener stored, if any.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlalia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of colour swatches; a tap reports the swatch's colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    /**
     * Protected and mutable, so a subclass may edit or replace it. getItemCount and binding read
     * it directly, so a change shows only after the adapter is notified.
     */
    protected List<Integer> mColors = new ArrayList<>(Arrays.asList(Color.BLACK, Color.WHITE, Color.GRAY,
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA));
    private Context mContext;
    private OnColorChangedListener mListener;

    public ColorAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is a square sized by the color_size dimension, and padding of one eighth on
        // each side shrinks the circle: 48 px gives 6 px padding and a 36 px circle.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.color_size);
        ImageView circleView = new ImageView(mContext);
        circleView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        circleView.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new ColorViewHolder(circleView);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        // The colour is captured at bind time and mListener is read at click time, so a listener
        // set after binding still receives taps.
        final int color = mColors.get(position);
        holder.mCircleView.setImageDrawable(generateViewHolderDrawable(holder, position, color));
        holder.mCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onColorChanged(color);
                }
            }
        });
    }

    /**
     * The holder and position are unused here but reach any override.
     */
    protected Drawable generateViewHolderDrawable(ColorViewHolder holder, int position, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(1, Color.LTGRAY);
        return circle;
    }

    @Override
    public int getItemCount() {
        return mColors.size();
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView mCircleView;

        public ColorViewHolder(ImageView view) {
            super(view);
            mCircleView = view;
        }
    }
}
