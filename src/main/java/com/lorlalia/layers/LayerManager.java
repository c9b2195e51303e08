/*
 * Owns the ordered stack of layers for an editing view, alongside lists of text layers, shape
 * stickers and overlay stickers. Call onSizeChanged before adding layers, because each new layer
 * is initialised from mWidth and mHeight. Selection lives in currentSelectedLayer. Selecting any
 * layer except the main one moves it to the end of the list, which findTouchedLayer treats as the
 * top. Most changes end in the OnLayerDataChanged callback. resetMainLayer animates the main layer
 * back to its fitted state through a Handler that reposts itself.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalia.R;
import com.lorlalia.gesture.MultiTouchController;
import com.lorlalia.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LayerManager {
    /**
     * Later entries are on top. Each text or sticker layer is also held in one of the kind lists
     * below; the main layer is only here.
     */
    private List<LayerObject> layers = new ArrayList<>();
    private List<TextLayer> textLayers = new ArrayList<>();
    private List<StickerImageLayer> shapeLayers = new ArrayList<>();
    private List<StickerImageLayer> overlayLayers = new ArrayList<>();
    ImageLayer mainLayer;
    LayerObject currentSelectedLayer;
    private OnLayerDataChanged onLayerDataChanged;
    int mWidth;
    int mHeight;
    private View parrentView;
    private Bitmap deleteBitmap;
    /**
     * Main-layer transform captured when the reset animation starts; each step interpolates from
     * these values.
     */
    float currentAngel = 0f;
    float currentScale = 1f;
    float currentOriginalScale = 1f;
    float currentX;
    float currentY;
    /**
     * The reset finishes on the 20th message, with messages posted 5 ms apart.
     */
    int ANIMATION_TIME = 20;
    int ANIMATION_INTERVAL = 5;
    int currentIntervalTime = 0;


    public LayerManager(View parrentView, OnLayerDataChanged onLayerDataChanged) {
        this.onLayerDataChanged = onLayerDataChanged;
        this.parrentView = parrentView;
        // One delete icon, decoded once and shared by every text and sticker layer this manager
        // creates.
        deleteBitmap = BitmapFactory.decodeResource(parrentView.getResources(), R.drawable.textlayer_delete);


    }

    /**
     * layer must be non-null. The main layer keeps its place in the stack; any other selected
     * layer is moved to the top.
     */
    public void updateCurrentSelectedLayer(LayerObject layer) {
        if (currentSelectedLayer != null) {
            currentSelectedLayer.isSelected(false);
        }
        layer.isSelected(true);
        currentSelectedLayer = layer;
        if (currentSelectedLayer == mainLayer) {
            notifyDataChanged();
        } else {
            orderListLayer(currentSelectedLayer);
            notifyDataChanged();
        }
    }

    public LayerObject getCurrentSelectedLayer() {
        return currentSelectedLayer;
    }


    public void addMainLayer(ImageLayer imageLayer) {
        mainLayer = imageLayer;
        mainLayer.init(mWidth, mHeight, true);
        layers.add(mainLayer);
        notifyDataChanged();

    }

    public void updateMainLayer(Bitmap bitmap, boolean resetLayer) {
        mainLayer.setImage(bitmap);
        if (resetLayer) {
            mainLayer.init(mWidth, mHeight, resetLayer);
        }
        notifyDataChanged();
    }

    /**
     * Renumbers the remaining layers from 700 in steps of 100, keeping their order, then appends
     * layer with the next value: with three others they get 700, 800 and 900, and layer gets 1000.
     */
    private void orderListLayer(LayerObject layer) {
        List<LayerObject> tempLayers = new ArrayList<>();
        layers.remove(layer);
        int zIndex = 500 + 100;

        for (LayerObject curlayer : layers) {
            zIndex += 100;
            curlayer.setZIndex(zIndex);
            tempLayers.add(curlayer);
        }
        layers.clear();
        layers.addAll(tempLayers);
        layer.setZIndex(zIndex + 100);
        layers.add(layer);
    }

    public List<LayerObject> getLayerList() {
        return layers;
    }


    /**
     * Only stores the size; layers already placed are not re-initialised here.
     */
    public void onSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Removing from all four lists is harmless, since a list that doesn't hold the layer is left
     * unchanged.
     */
    public void removeCurrentSelectedLayer() {
        if (currentSelectedLayer == null) {
            Log.e("XXX", "Not selected");
        } else {
            Log.e("XXX", "Remove layer");
            layers.remove(currentSelectedLayer);
            textLayers.remove(currentSelectedLayer);
            shapeLayers.remove(currentSelectedLayer);
            overlayLayers.remove(currentSelectedLayer);
            currentSelectedLayer = null;
            notifyDataChanged();
        }
    }

    public boolean hasMainLayer() {
        return mainLayer != null;
    }

    public ImageLayer getMainLayer() {
        return mainLayer;
    }

    /**
     * Returns the selected text layer. Otherwise it selects the newest text layer, or creates one
     * and calls itself again, where the new layer is found and selected. Every text update method
     * below goes through this, so an edit with no text layer selected goes to the newest one.
     */
    public TextLayer getActiveTextLayer() {
        TextLayer textLayer;
        if (currentSelectedLayer instanceof TextLayer) {
            textLayer = (TextLayer) currentSelectedLayer;
        } else {
            if (textLayers.size() > 0) {
                updateCurrentSelectedLayer(textLayers.get(textLayers.size() - 1));
                textLayer = (TextLayer) currentSelectedLayer;
            } else {
                generateNewTextLayer();
                textLayer = getActiveTextLayer();

            }
        }
        return textLayer;
    }

    private void generateNewTextLayer() {
        TextLayer textLayer = new TextLayer(deleteBitmap, parrentView);
        textLayer.init(mWidth, mHeight);
        textLayers.add(textLayer);
        layers.add(textLayer);
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        onLayerDataChanged.onLayerDataChanged();
    }

    public void updateTextColor(int color) {
        getActiveTextLayer().setColor(color);
        notifyDataChanged();
    }

    public void updateTextAlpha(int alpha) {
        getActiveTextLayer().setAlpha(alpha);
        notifyDataChanged();
    }

    public void updateRoate3D(int roate) {
        getActiveTextLayer().setRoate3D(roate);
        notifyDataChanged();
    }

    public void updateTextFont(Typeface typeface) {
        getActiveTextLayer().setTypeface(typeface);
        notifyDataChanged();
    }

    public void updateDistortionLevel(int level) {
        getActiveTextLayer().setDistortionLevel(level);
        notifyDataChanged();
    }

    public void updateTextFontSize(int size) {
        getActiveTextLayer().setTextSize(size);
        notifyDataChanged();
    }

    public void updateTextLetterSpacing(int spacing) {
        getActiveTextLayer().setLetterSpacing(spacing);
        notifyDataChanged();
    }

    public void updateTextLineHeight(int lineHeight) {
        getActiveTextLayer().setLineHeight(lineHeight);
        notifyDataChanged();
    }

    public void updateTextAligentMent(Layout.Alignment align) {
        getActiveTextLayer().setTextAlignment(align);
        notifyDataChanged();
    }

    public void updateTextContent(String content) {
        getActiveTextLayer().setContentText(content);
        notifyDataChanged();
    }

    public void updateTextLayerBackgroundPhoto(Bitmap bitmap) {
        getActiveTextLayer().setBackgroundPhoto(bitmap);
        notifyDataChanged();
    }

    public void updateTextLayerBackgroundPhoto(String imageUrl) {
        getActiveTextLayer().setBackgroundPhoto(imageUrl);
    }

    /**
     * Checks only whether the event position lies inside any text layer's rectangle; no timing is
     * examined here.
     */
    public boolean isDoubleClickOnTextLayer(MotionEvent ev) {
        boolean isDoubleClickOnTextLayer = false;
        for (TextLayer textLayer : textLayers) {
            if (textLayer.getTextLayerRect().contains((int) ev.getX(), (int) ev.getY())) {
                isDoubleClickOnTextLayer = true;
                break;
            }
        }
        return isDoubleClickOnTextLayer;

    }

    /**
     * Only the selected layer's delete button is tested; a hit removes that layer and returns
     * true.
     */
    public boolean checkDeletingLayer(float x, float y) {
        boolean isClickedOnDeleteLayerButton = false;
        if (currentSelectedLayer != null && currentSelectedLayer.isClickedOnDeleteButton(x, y)) {
            removeCurrentSelectedLayer();
            isClickedOnDeleteLayerButton = true;
        }
        return isClickedOnDeleteLayerButton;
    }

    public boolean isMainLayerSelected() {
        return currentSelectedLayer == mainLayer;
    }

    /**
     * Adds a layer of the selected kind: a new text layer, or a sticker with the selected
     * sticker's bitmap and type. With the main layer or nothing selected, nothing happens.
     */
    public void addNewLayer() {
        if (currentSelectedLayer instanceof TextLayer) {
            generateNewTextLayer();
        } else if (currentSelectedLayer instanceof StickerImageLayer) {
            StickerImageLayer stickerImageLayer = (StickerImageLayer) currentSelectedLayer;
            addNewStickerImageLayer(stickerImageLayer.getBitmap(), stickerImageLayer.getSickerImageLayerType());
        }
    }

    /**
     * Input to the view stays disabled until the handler's last step. The main layer's transform
     * is captured first, so each step can interpolate from it.
     */
    public void resetMainLayer() {
        parrentView.setEnabled(false);
        currentAngel = mainLayer.getAngle();

        Logger.logTCV("currentAngel " + currentAngel * 180 / (float) Math.PI);

        currentScale = mainLayer.getScaleFactor();
        currentOriginalScale = mainLayer.getOriginalScale();
        currentX = mainLayer.getCenterX();
        currentY = mainLayer.getCenterY();
        resetTransfromAnimationHandler.sendEmptyMessageDelayed(0, ANIMATION_INTERVAL);
    }

    public void scaleMainLayer(float progress) {
        mainLayer.setScaleFactor(progress);
        notifyDataChanged();
    }


    /**
     * Returns the selected sticker if its type matches, else selects and returns the newest
     * sticker of that type, or null when there is none. Any type other than OVERLAY is looked up
     * in shapeLayers.
     */
    public StickerImageLayer getActiveStickerLayerLayer(StickerImageLayer.StickerImageLayerType stickerImageLayerType) {
        StickerImageLayer stickerLayer;
        if (currentSelectedLayer instanceof StickerImageLayer && ((StickerImageLayer) currentSelectedLayer).getSickerImageLayerType() == stickerImageLayerType) {
            stickerLayer = (StickerImageLayer) currentSelectedLayer;
        } else {
            List<StickerImageLayer> checkingList = stickerImageLayerType == StickerImageLayer.StickerImageLayerType.OVERLAY ? overlayLayers : shapeLayers;
            if (checkingList.size() > 0) {
                updateCurrentSelectedLayer(checkingList.get(checkingList.size() - 1));
                stickerLayer = (StickerImageLayer) currentSelectedLayer;
            } else {
                stickerLayer = null;
            }
        }
        return stickerLayer;
    }

    /**
     * A null lookup means no sticker of this type exists yet, so one is created; otherwise the
     * existing one gets the new bitmap and init with false keeps its transform.
     */
    public void updateStickerImageLayer(Bitmap imageBitmap, StickerImageLayer.StickerImageLayerType stickerImageLayerType) {
        StickerImageLayer stickerImageLayer = getActiveStickerLayerLayer(stickerImageLayerType);
        if (stickerImageLayer == null) {
            addNewStickerImageLayer(imageBitmap, stickerImageLayerType);
            notifyDataChanged();
        } else {
            stickerImageLayer.setImage(imageBitmap);
            stickerImageLayer.init(mWidth, mHeight, false);
            notifyDataChanged();

        }
    }

    private void addNewStickerImageLayer(Bitmap imageBitmap, StickerImageLayer.StickerImageLayerType stickerImageLayerType) {
        StickerImageLayer stickerImageLayer = new StickerImageLayer(imageBitmap, deleteBitmap, stickerImageLayerType);
        if (stickerImageLayerType == StickerImageLayer.StickerImageLayerType.OVERLAY) {
            // Overlays are fitted to the display when created; shapes keep scale 1 and are
            // centered because their center starts at zero.
            stickerImageLayer.init(mWidth, mHeight, true);
            overlayLayers.add(stickerImageLayer);
        } else {
            stickerImageLayer.init(mWidth, mHeight, false);
            shapeLayers.add(stickerImageLayer);
        }
        layers.add(stickerImageLayer);
        updateCurrentSelectedLayer(stickerImageLayer);
        notifyDataChanged();
    }

    /**
     * Walks from top to bottom, clearing every layer's selection flag and setting it only on the
     * first hit, so the topmost layer under the point wins. currentSelectedLayer is left
     * unchanged.
     */
    public LayerObject findTouchedLayer(MultiTouchController.PointInfo touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        LayerObject touchLayer = null;
        for (int i = getLayerList().size() - 1; i >= 0; --i) {
            LayerObject layer = getLayerList().get(i);
            layer.isSelected(false);
            if (layer.containsPoint(x, y) && touchLayer == null) {
                layer.isSelected(true);
                touchLayer = layer;
            }
        }
        return touchLayer;
    }

    public interface OnLayerDataChanged {
        void onLayerDataChanged();
    }


    /**
     * Each message advances one step. Steps 1 to 19 move linearly toward the target: at step 10
     * the angle is half its start, and a center X of 100 in a 1000-wide view becomes 300. Step 20
     * snaps the layer to its fitted state with init and re-enables the view.
     */
    Handler resetTransfromAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currentIntervalTime++;
            if (currentIntervalTime > ANIMATION_TIME) {
                currentIntervalTime = 0;
            } else if (currentIntervalTime == ANIMATION_TIME) {
                mainLayer.init(mWidth, mHeight, true);
                currentIntervalTime = 0;
                notifyDataChanged();
                parrentView.setEnabled(true);
            } else {
                float updatingAngel = currentAngel - (currentAngel / ANIMATION_TIME * currentIntervalTime);
                float updatingScale = currentScale + (currentOriginalScale - currentScale) / ANIMATION_TIME * currentIntervalTime;
                float updatingX = currentX + (mWidth / 2 - currentX) / ANIMATION_TIME * currentIntervalTime;
                float updatingY = currentY + (mHeight / 2 - currentY) / ANIMATION_TIME * currentIntervalTime;
                Logger.logTCV("updatingAngel " + updatingAngel * 180 / (float) Math.PI);
                mainLayer.resetTransitionBy(updatingAngel, updatingScale, updatingX, updatingY);
                notifyDataChanged();
                resetTransfromAnimationHandler.sendEmptyMessageDelayed(0, ANIMATION_INTERVAL);
            }
            // Returning false lets the Handler also call its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });


}
