/*
 * Inflates a row of five photo-source buttons and reports the id of whichever is clicked to one
 * OnPhotoPickerSelected listener.
 */
package com.lorlalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlalia.R;

public class PickPhotoToolbar extends LinearLayout implements View.OnClickListener {
    public PickPhotoToolbar(Context context) {
        this(context, null, 0);
    }

    public PickPhotoToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.layout_take_photo_toolbar, this);
        view.findViewById(R.id.ibtnOpenAlbum).setOnClickListener(this);
        view.findViewById(R.id.ibtnTakePhoto).setOnClickListener(this);
        view.findViewById(R.id.ibtnTakeVideo).setOnClickListener(this);
        view.findViewById(R.id.ibtnOpenGallery).setOnClickListener(this);
        view.findViewById(R.id.ibtnOpenFacebook).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks with no listener set are dropped; the listener tells the buttons apart by their
        // view ids.
        if (mListener != null) {
            mListener.onSelected(view.getId());
        }
    }

    private OnPhotoPickerSelected mListener;

    public void setListener(OnPhotoPickerSelected listener) {
        mListener = listener;
    }

    public interface OnPhotoPickerSelected {
        void onSelected(int viewId);
    }
}
