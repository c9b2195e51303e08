/*
 * Lays out text tabs in an equal-width horizontal row. Tapping one fills its background with an
 * indicator colour, clears the others and reports its position to the listener.
 */
package com.lorlalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of text tabs; the tapped tab takes the indicator colour and is reported by position.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Needs at least one colour, because selectTab takes the position modulo this array's length.
     */
    private int[] mIndicatorColors = {Color.WHITE};
    private OnTabClickListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(String[] titles) {
        // Calling again replaces all the tabs, and the new ones start with no selection shown.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            // Converts 12 dp to pixels, e.g. 24 px at density 2.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    if (mListener != null) {
                        mListener.onTabClick(position);
                    }
                }
            });
            // Zero width with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Colours repeat by position: with two colours, tab 3 gets the second one because 3 %
            // 2 = 1.
            getChildAt(i).setBackgroundColor(i == position ? mIndicatorColors[position % mIndicatorColors.length] : Color.TRANSPARENT);
        }
    }

    public void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
    }

    public void setListener(OnTabClickListener listener) {
        mListener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
