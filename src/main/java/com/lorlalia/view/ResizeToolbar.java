/*
 * Wraps a seek bar that reports a scale as a whole percentage to one OnScaleFactorChanged
 * listener.
 */
package com.lorlalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorlalia.R;

public class ResizeToolbar extends LinearLayout {
    SeekBar seekBar;

    public ResizeToolbar(Context context) {
        this(context, null, 0);
    }

    public ResizeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.layout_resize_toolbar, this);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // The range 0 to 200 with progress 100 places the neutral value of 100 percent in the
        // middle; this runs before the listener exists, so no change is reported.
        seekBar.setMax(200);
        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser flag is not checked, so progress set from code is reported just
                // like a drag.
                if (mListener != null) {
                    mListener.onScaleFactorChanged(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Callback
     */
    private OnScaleFactorChanged mListener;

    public void setListener(OnScaleFactorChanged listener) {
        mListener = listener;
    }

    public interface OnScaleFactorChanged {
        void onScaleFactorChanged(int scaleFactor);
    }


    public void updateScaleProgressValue(float originalScale) {
        // The scale becomes a truncated percentage that is placed in the middle of the range: 1.5
        // gives progress 150 out of 300, and 0.757 gives 75 out of 150. Because setProgress may
        // fire onProgressChanged, the listener can hear the new value.
        int currentScale = (int) (100 * originalScale);
        seekBar.setMax(currentScale * 2);
        seekBar.setProgress(currentScale);
    }
}
