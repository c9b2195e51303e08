/*
 * Shows four tabs (color, line, pattern, photo) and builds the matching picker above the tab strip
 * when a tab is clicked. Each picker saves its choice in shared preferences, where
 * ImageShowView.renderBackground reads it back for export, and passes a Drawable of it to an
 * OnPatternSelectedListener. The photo tab builds no picker and only asks the listener to start
 * picking the user's own photo.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlalia.R;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.provider.AssetsProvider;
import com.lorlalia.widget.ColorPickerView;
import com.lorlalia.widget.SlidingTabLayout;

public class PatternsToolbar extends LinearLayout implements SlidingTabLayout.OnTabClickListener {
    private AssetsProvider mAssetsProvider;
    private View mSubToolbar;

    public PatternsToolbar(Context context) {
        this(context, null, 0);
    }

    public PatternsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with this view as its root; the tab titles are set in the order
        // that fixes positions 0 to 3 used by onTabClick.
        inflate(context, R.layout.layout_patterns_toolbar, this);
        setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout patternsToolbar = (SlidingTabLayout) findViewById(R.id.slider);
        patternsToolbar.setTabs(new String[] {getResources().getString(R.string.color), getResources().getString(R.string.line), getResources().getString(R.string.patterns), getResources().getString(R.string.photo)});
        patternsToolbar.setBackgroundColor(getResources().getColor(R.color.dark_light));
        patternsToolbar.setSelectedIndicatorColors(getResources().getColor(R.color.pink));
        patternsToolbar.setListener(this);
    }

    public void setAssetsProvider(AssetsProvider assetsProvider) {
        mAssetsProvider = assetsProvider;
    }

    /**
     * Starts at -1 so the first click on any tab builds its picker.
     */
    private int mCurrentTab = -1;

    @Override
    public void onTabClick(int position) {
        // Clicking the shown tab again does nothing, except tab 3, which raises the photo request
        // on every click.
        if (mCurrentTab != position || mCurrentTab == 3) {
            if (mSubToolbar != null) {
                // The previous picker is removed before a new one is added, so at most one picker
                // is shown at a time.
                removeView(mSubToolbar);
            }
            mCurrentTab = position;
            switch (mCurrentTab) {
                case 0:
                    mSubToolbar = showColorPicker();
                    break;
                case 1:
                    mSubToolbar = showLinePicker();
                    break;
                case 2:
                    mSubToolbar = showPatternsPicker();
                    break;
                case 3:
                    // No picker is kept for tab 3, so the next tab change has nothing to remove.
                    mSubToolbar = null;
                    startTakeYourOwnPhotoActivity();
                    break;
                default:
                    mSubToolbar = null;
                    break;
            }
        }
    }

    private void showToolbar(View toolbar, LayoutParams params) {
        // Index 0 puts the picker before the inflated tab strip, so in this vertical layout it
        // sits above the tabs.
        addView(toolbar, 0, params);
    }

    private View showColorPicker(){
        ColorPickerView colorPickerView = new ColorPickerView(getContext());
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                // The color is saved before the listener hears of it, so a later export finds the
                // same choice.
                SSSharePreference sp = new SSSharePreference(getContext());
                sp.setCurrentBackgroundColor(newColor);
                ColorDrawable drawable = new ColorDrawable(newColor);
                onPatternSelected(drawable);
            }
        });
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_color_picker), LayoutParams.WRAP_CONTENT);
        showToolbar(colorPickerView, params);
        return colorPickerView;
    }
    private View showLinePicker() {
        ImagePicker patternPicker = new ImagePicker(getContext());
        // setAssetsProvider must be called before the line or pattern tab is clicked, since both
        // pickers read their images from it.
        patternPicker.setImageProvider(mAssetsProvider.getLinesProvider());
        patternPicker.setListener(new ImagePicker.OnImageSelectedListener() {
            @Override
            public void onSelected(Bitmap bitmap, String assertPath) {
                SSSharePreference sp = new SSSharePreference(getContext());
                sp.setCurrentBackgroundAssert(assertPath);
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                onPatternSelected(d);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        showToolbar(patternPicker, params);
        return patternPicker;
    }
    private View showPatternsPicker(){
        ImagePicker patternPicker = new ImagePicker(getContext());
        patternPicker.setImageProvider(mAssetsProvider.getPatternsProvider());
        patternPicker.setListener(new ImagePicker.OnImageSelectedListener() {
            @Override
            public void onSelected(Bitmap bitmap, String assertPath) {
                SSSharePreference sp = new SSSharePreference(getContext());
                sp.setCurrentBackgroundAssert(assertPath);
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                // Repeating on both axes tiles the pattern over the whole area, while the line
                // picker's drawable is not tiled.
                d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                onPatternSelected(d);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        showToolbar(patternPicker, params);
        return patternPicker;
    }

    private void startTakeYourOwnPhotoActivity(){
        if (mListener != null) {
            mListener.onYourOwnPhotoSelected();
        }
    }

    /**
     * Callback
     */
    private OnPatternSelectedListener mListener;

    public void setListener(OnPatternSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing when no listener is set, as does startTakeYourOwnPhotoActivity.
     */
    public void onPatternSelected(Drawable pattern) {
        if (mListener != null) {
            mListener.onPatternSelected(pattern);
        }
    }

    public interface OnPatternSelectedListener {
        void onPatternSelected(Drawable pattern);
        void onYourOwnPhotoSelected();
    }
}
