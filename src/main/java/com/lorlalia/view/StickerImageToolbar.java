/*
 * Builds a toolbar panel for editing an image sticker layer and forwards user edits to one
 * listener. Its controls are an alpha slider from 0 to 255, a horizontal color list and an image
 * picker. The constructor inflates the layout and wires each control, and every control callback
 * forwards only once a listener has been set through setListener. setStickerType chooses which
 * asset set the picker shows, and updateView moves the slider to a given layer's alpha.
 */
package com.lorlalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorlalia.R;
import com.lorlalia.layers.StickerImageLayer;
import com.lorlalia.provider.AssetsProvider;

public class StickerImageToolbar extends LinearLayout {

    private onStickerImageChange mListener;
    /**
     * Built once from the context's assets; setStickerType takes either the shapes provider or the
     * overlays provider from it.
     */
    private AssetsProvider mAssetsProvider;
    StickerImageLayer stickerImageLayer;
    private SeekBar sbAlpha;
    private StickerImageLayer.StickerImageLayerType stickerType;

    public StickerImageToolbar(Context context) {
        this(context, null, 0);
    }

    public StickerImageToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAssetsProvider = new AssetsProvider(context.getAssets());
        View view = View.inflate(context, R.layout.toolbar_image_selected, this);
        sbAlpha = (SeekBar) view.findViewById(R.id.sb_alpha);
        // The range is 0 to 255 and the slider starts at the maximum, so a new toolbar shows full
        // opacity. No change listener is attached yet, so this starting value is not reported.
        sbAlpha.setMax(255);
        sbAlpha.setProgress(sbAlpha.getMax());
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    // Progress is forwarded unchanged and fromUser is ignored, so programmatic
                    // setProgress calls such as the one in updateView also reach the listener.
                    mListener.onAlphaChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        RecyclerView colorPickerView = (RecyclerView) findViewById(R.id.color_picker);
        // The colors scroll as a single horizontal row, not in reverse order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorPickerView.setLayoutManager(layoutManager);
        ColorAdapter colorAdapter = new ColorAdapter(getContext());
        colorAdapter.setListener(new ColorAdapter.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (mListener != null) {
                    mListener.onColorChanged(color);
                }
            }
        });
        colorPickerView.setAdapter(colorAdapter);

        ImagePicker shapePicker = (ImagePicker) findViewById(R.id.shape_picker);
        shapePicker.setListener(new ImagePicker.OnImageSelectedListener() {
            @Override
            public void onSelected(Bitmap bitmap, String asserPath) {
                if (mListener != null) {
                    // Only the bitmap is forwarded; the asset path the picker supplies is dropped
                    // here.
                    mListener.onShapeSelected(bitmap);
                }
            }
        });


    }

    public interface onStickerImageChange {

        void onColorChanged(int color);

        void onAlphaChanged(int alpha);

        void onShapeSelected(Bitmap bitmap);
    }

    public void setListener(onStickerImageChange listener) {
        this.mListener = listener;
    }


    /**
     * A null layer leaves the slider as it is. Otherwise the slider takes the layer's alpha, and
     * through the slider's change listener that value is also reported to mListener.
     */
    public void updateView(StickerImageLayer layer) {
        if (layer != null && layer != stickerImageLayer) {
            sbAlpha.setProgress(layer.getAlpha());
        }
    }

    /**
     * Only SHAPE and OVERLAY change the picker's image source. Any other value, null included, is
     * stored but leaves the picker showing whatever it had before.
     */
    public void setStickerType(StickerImageLayer.StickerImageLayerType stickerType) {
        this.stickerType = stickerType;
        if (stickerType == StickerImageLayer.StickerImageLayerType.SHAPE) {
            ((ImagePicker) findViewById(R.id.shape_picker)).setImageProvider(mAssetsProvider.getShapesProvider());
        } else if (stickerType == StickerImageLayer.StickerImageLayerType.OVERLAY) {
            ((ImagePicker) findViewById(R.id.shape_picker)).setImageProvider(mAssetsProvider.getOverlaysProvider());
        }
    }

    public StickerImageLayer.StickerImageLayerType getStickerType() {
        return stickerType;
    }
}
