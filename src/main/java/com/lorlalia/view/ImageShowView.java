/*
 * Shows an editable picture as a stack of layers kept by a LayerManager, drawn over the view's own
 * image, and exports it as a bitmap. Touches go first to a gesture detector, which reports taps,
 * double taps and delete hits, and then to a MultiTouchController. That controller uses this view
 * as its canvas to hit-test, read and write layer positions and pick the selected layer. A
 * ShowViewGestureCallback is told about selection, deletion, double taps on text and touches, and
 * a photo or video mode flag decides whether the main layer can be dragged. Export deselects the
 * current layer, paints the background saved in shared preferences, then the layers and a
 * watermark.
 */
package com.lorlalia.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.R;
import com.lorlalia.gesture.MultiTouchController;
import com.lorlalia.helper.PhotoHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.layers.BackgroundLayer;
import com.lorlalia.layers.ImageLayer;
import com.lorlalia.layers.LayerManager;
import com.lorlalia.layers.LayerObject;
import com.lorlalia.layers.StickerImageLayer;
import com.lorlalia.layers.TextLayer;
import com.lorlalia.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageShowView extends ImageView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        MultiTouchController.MultiTouchObjectCanvas<LayerObject> {
    private Context mContext;
    private GestureDetectorCompat mDetector;
    private ShowViewGestureCallback showViewGestureCallback;
    // bit 1: rotate, bit 2: anisotropic scale
    private int mUIMode = 1;
    /**
     * Passing this makes the view the controller's canvas, so the controller calls
     * getDraggableObjectAtPoint, getPositionAndScale, setPositionAndScale and selectObject below.
     */
    private MultiTouchController<LayerObject> mMultiTouchController = new MultiTouchController<LayerObject>(this);
    private int mColorBG = Color.WHITE;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * When true, onTouchEvent returns false before the detector or controller sees the event, so
     * the layers ignore touches.
     */
    private boolean isSkipTouch = false;

    /**
     * Created in init; the listener below redraws the view whenever the manager reports a data
     * change.
     */
    LayerManager layerManager;
    LayerManager.OnLayerDataChanged onLayerDataChanged = new LayerManager.OnLayerDataChanged() {
        @Override
        public void onLayerDataChanged() {
            invalidate();
        }
    };
    private String backgroundPhotoPath;
    private String mainPhotoPath;
    private String enhancedBackgroundPhotoPath;
    private String enhancedMainPhotoPath;

    /**
     * Set by onDoubleTap on a text layer, then read and cleared by the next selectObject call, so
     * that call leaves the selection as it is and fires no onSelectedLayer.
     */
    boolean isDoubleTapOnTextLayer = false;

    /**
     * Only the three-argument constructor calls init; a view built with this or the two-argument
     * one needs setContext before any layer or touch method, since the detector and layerManager
     * exist only after init.
     */
    public ImageShowView(Context context) {
        super(context, null);
    }

    public ImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ImageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setContext(Context context) {
        init(context);
    }

    public void setSkipTouch(boolean sTouch) {
        isSkipTouch = sTouch;
    }

    /**
     * Calling it again, as setContext does, builds a new detector and a new LayerManager, so the
     * layers held by the old manager are no longer drawn.
     */
    private void init(Context context) {
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
        mContext = context;
        setScaleType(ScaleType.CENTER_CROP);
        layerManager = new LayerManager(this, onLayerDataChanged);
    }

    public void addMainLayer(ImageLayer imageLayer) {
        layerManager.addMainLayer(imageLayer);
    }


    public void updateMainLayer(Bitmap bitmap, boolean center) {
        layerManager.updateMainLayer(bitmap, center);
    }

    public boolean isMainLayerSelected() {
        return layerManager.isMainLayerSelected();
    }


    /**
     * LayerObject - Multi Touch Control
     */

    public List<LayerObject> getLayerList() {
        return layerManager.getLayerList();
    }

    public LayerObject getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {
        LayerObject layer = layerManager.findTouchedLayer(pt);
        // In video mode a hit on the main layer counts as no hit, so it cannot be dragged, while
        // other layers still can.
        if (layer == getMainLayer() && isVideoMode) layer = null;
        return layer;
    }

    public void selectObject(LayerObject currentSelectedLayer, MultiTouchController.PointInfo touchPoint) {
        // A new layer is selected only on a down event with a callback set and no pending text
        // double tap; any other call just clears the double-tap flag.
        if (touchPoint.isDown() && showViewGestureCallback != null && !isDoubleTapOnTextLayer) {
            layerManager.updateCurrentSelectedLayer(currentSelectedLayer);
            showViewGestureCallback.onSelectedLayer(layerManager.getCurrentSelectedLayer());
        } else {
            isDoubleTapOnTextLayer = false;
        }
    }

    public void getPositionAndScale(LayerObject textObject, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // With mUIMode 1 the flags come out as uniform scale on, separate x/y scale off and
        // rotation on; the uniform scale is the average of two equal factors, so a factor of 1.5
        // gives 1.5.
        objPosAndScaleOut.set(textObject.getCenterX(), textObject.getCenterY(),
                (mUIMode & 2) == 0,
                (textObject.getScaleFactor() + textObject.getScaleFactor()) / 2, (mUIMode
                & 2) != 0,
                textObject.getScaleFactor(), textObject.getScaleFactor(),
                (mUIMode & 1) != 0,
                textObject.getAngle());
    }

    public boolean setPositionAndScale(LayerObject textObject, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        // The mode and the constant 2 pass through to the layer, which decides whether to accept
        // the move; only an accepted move triggers a redraw.
        boolean ok = textObject.setPos(newImgPosAndScale, mUIMode, 2, touchPoint.isMultiTouch());
        if (ok) {
            invalidate();
        }
        return ok;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is stored and passed on so the layer manager can lay out against the new
        // bounds.
        mWidth = w;
        mHeight = h;
        layerManager.onSizeChanged(w, h);
    }


    public void setColor(int color) {
        mColorBG = color;
    }

    public int getColor() {
        return mColorBG;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ImageView draws its own drawable first, then each layer in list order, so later
        // layers are painted on top.
        super.onDraw(canvas);

        for (LayerObject showView : layerManager.getLayerList()) {
            showView.draw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retVal = false;

        // Disabled views, and views told to skip touches, swallow nothing: returning false lets the
        // event pass to parents.
        if (!isEnabled() || isSkipTouch) return retVal;
        // The detector runs before the multi-touch controller, so gesture handlers such as
        // onDoubleTap change state before the controller handles the same event; only the
        // controller's result is returned.
        mDetector.onTouchEvent(ev);
        // No null check here: the gesture callback must be set before touches reach an enabled
        // view.
        showViewGestureCallback.onTouchMainFrame();
        return mMultiTouchController.onTouchEvent(ev);
    }


    @Override
    public boolean onDown(MotionEvent event) {
        if (isEnabled()) {
            // Every down on an enabled view asks the manager whether it hit a delete target; the
            // callback hears about it only if a layer was removed.
            boolean isDeleted = layerManager.checkDeletingLayer(event.getX(), event.getY());
            if (isDeleted && showViewGestureCallback != null) {
                showViewGestureCallback.onDeleteSelectedLayer();
            }

        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("TCV", "onFling");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap inside the already selected layer reports that layer again; the callback must be
        // set, as it is not null-checked here.
        LayerObject currentSelected = layerManager.getCurrentSelectedLayer();
        if (currentSelected != null && currentSelected.containsPoint(e.getX(), e.getY())) {
            showViewGestureCallback.onSelectedLayer(layerManager.getCurrentSelectedLayer());
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The callback gets the text only if the tap hit a text layer and the current selection is
        // a TextLayer; the flag then keeps the following selectObject from changing the selection.
        boolean isClickedOnText = layerManager.isDoubleClickOnTextLayer(event);
        if (isClickedOnText && showViewGestureCallback != null && getCurrentSelectedLayer() instanceof TextLayer) {
            showViewGestureCallback.onDoubleClickOnTextLayer(((TextLayer) getCurrentSelectedLayer()).getContent());
            isDoubleTapOnTextLayer = true;
        }
        Log.i("TCV", "onDoubleTap " + isClickedOnText);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Log.i("TCV", "onDoubleTapEvent");

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        return false;
    }

    public interface ShowViewGestureCallback {
        void onSelectedLayer(LayerObject currentSelectedLayer);

        void onDeleteSelectedLayer();

        void onDoubleClickOnTextLayer(String content);

        void onShowAddingButton();

        void onTouchMainFrame();
    }

    public LayerObject getCurrentSelectedLayer() {
        return layerManager.getCurrentSelectedLayer();
    }

    public boolean hasMainLayer() {
        return layerManager.hasMainLayer();
    }

    public void setBackgroundPhotoPath(String backgroundPhotoPath) {
        this.backgroundPhotoPath = backgroundPhotoPath;
    }

    public String getBackgroundPhotoPath() {
        return backgroundPhotoPath;
    }

    public void setMainPhotoPath(String mainPhotoPath) {
        // Storing a main photo switches to photo mode and storing a video switches to video mode,
        // so the latest call decides whether the main layer can be dragged.
        updatePhotoMode();
        this.mainPhotoPath = mainPhotoPath;
    }

    public String getMainPhotoPath() {
        return mainPhotoPath;
    }

    private String mainVideoPath;

    public void setMainVideoPath(String mainVideoPath) {
        updateVideoMode();
        this.mainVideoPath = mainVideoPath;
    }

    public String getMainVideoPath() {
        return mainVideoPath;
    }

    public void setEnhancedBackgroundPhotoPath(String enhancedBackgroundPhotoPath) {
        this.enhancedBackgroundPhotoPath = enhancedBackgroundPhotoPath;
    }

    /**
     * Starts false, so the view is in photo mode until setMainVideoPath is called.
     */
    private boolean isVideoMode;

    private void updateVideoMode() {
        isVideoMode = true;
    }

    private void updatePhotoMode() {
        isVideoMode = false;
    }

    public boolean isVideoMode() {
        return isVideoMode;
    }

    public String getEnhancedBackgroundPhotoPath() {
        return enhancedBackgroundPhotoPath;
    }

    public void setEnhancedMainPhotoPath(String enhancedMainPhotoPath) {
        this.enhancedMainPhotoPath = enhancedMainPhotoPath;
    }

    public String getEnhancedMainPhotoPath() {
        return enhancedMainPhotoPath;
    }

    public TextLayer getActiveTextLayer() {
        TextLayer layer = layerManager.getActiveTextLayer();
        // Fires onShowAddingButton even when the manager returns null, unlike
        // getActiveStickerLayerLayer, which fires it only for a found layer.
        showViewGestureCallback.onShowAddingButton();
        return layer;
    }

    public void updateTextColor(int color) {
        layerManager.updateTextColor(color);
    }

    public void updateTextAlpha(int alpha) {
        layerManager.updateTextAlpha(alpha);
    }

    public void updateRoate3D(int degree) {
        layerManager.updateRoate3D(degree);
    }

    public void updateTextFont(Typeface typeface) {
        layerManager.updateTextFont(typeface);
    }

    public void updateTextLayerBackgroundPhoto(Bitmap bitmap) {
        layerManager.updateTextLayerBackgroundPhoto(bitmap);
    }

    public void updateTextLayerBackgroundPhoto(String imagePath) {
        layerManager.updateTextLayerBackgroundPhoto(imagePath);
    }

    public void updateTextFontSize(int textSize) {
        layerManager.updateTextFontSize(textSize);
    }

    public void updateTextLetterSpacing(int value) {
        layerManager.updateTextLetterSpacing(value);
    }

    public void updateDistortionLevel(int value) {
        layerManager.updateDistortionLevel(value);
    }

    public void updateTextLineHeight(int value) {
        layerManager.updateTextLineHeight(value);
    }

    public void updateTextAligentMent(Layout.Alignment alignment) {
        layerManager.updateTextAligentMent(alignment);
    }

    public void updateTextContent(String content) {
        layerManager.updateTextContent(content);
    }



    public void setParttern(Drawable pattern) {
        // Clearing the image drawable first leaves the pattern, set as the view background, as the
        // only thing behind the layers.
        setImageDrawable(null);
        setBackgroundDrawable(pattern);
    }

    public void setShowViewGestureCallback(ShowViewGestureCallback showViewGestureCallback) {
        this.showViewGestureCallback = showViewGestureCallback;
    }

    public void addNewLayer() {
        layerManager.addNewLayer();
    }

    public void resetMainLayer() {
        layerManager.resetMainLayer();
    }

    public void scaleMainLayer(float value) {
        layerManager.scaleMainLayer(value);
    }

    public ImageLayer getMainLayer() {
        return layerManager.getMainLayer();
    }

    public void updateStickerImageLayer(Bitmap bitmap, StickerImageLayer.StickerImageLayerType stickerType) {
        layerManager.updateStickerImageLayer(bitmap, stickerType);
        showViewGestureCallback.onShowAddingButton();
    }

    public StickerImageLayer getActiveStickerLayerLayer(StickerImageLayer.StickerImageLayerType stickerType) {
        StickerImageLayer layer = layerManager.getActiveStickerLayerLayer(stickerType);
        if (layer != null) {
            showViewGestureCallback.onShowAddingButton();
        }

        return layer;
    }


    /**
     * Marks the current layer unselected and redraws, so export draws it in its unselected state.
     */
    public void prepareToExport() {
        if (getCurrentSelectedLayer() != null) {
            getCurrentSelectedLayer().isSelected(false);
            invalidate();

        }
    }

    public Bitmap renderOverlayImage() {
        prepareToExport();

        // The export has the view's current size in pixels, so it must be called after layout,
        // when both sizes are non-zero.
        Bitmap mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mBitmap);
        renderBackground(canvas);

        for (LayerObject layer : layerManager.getLayerList()) {
            // The first layer in the list is skipped because renderBackground has already painted
            // the background; the check runs only inside the loop, so an empty list never calls
            // get(0).
            if (layer == layerManager.getLayerList().get(0)) continue;
            layer.draw(canvas);
        }

        // The parent must be a FrameLayout holding a view with id txt_water_mark; the watermark is
        // drawn into the bottom right corner.
        TextView txtWaterMark = (TextView) ((FrameLayout) getParent()).findViewById(R.id.txt_water_mark);
        // Moving the origin by canvas size minus label size puts the label's top left corner
        // there; for a 1080 by 1080 canvas and a 200 by 50 label that is 880, 1030.
        canvas.translate(canvas.getWidth() - txtWaterMark.getWidth(), canvas.getHeight() - txtWaterMark.getHeight());
        canvas.scale(1, 1);
        txtWaterMark.draw(canvas);


        return mBitmap;
    }

    private void renderBackground(Canvas canvas) {
        // Only one source is used, in this order: a saved photo path, else an asset path, else a
        // color other than -1; if none is set nothing is painted under the layers.
        SSSharePreference sp = new SSSharePreference(getContext());
        String photoPath = sp.getCurrentBackgroundPhoto();
        Log.i("TCV", "photoPath " + photoPath);

        BackgroundLayer bgLayer = null;

        String bgAssert = sp.getCurrentBackgroundAssert();
        int bgColor = sp.getCurrentBackgroundColor();
        if (photoPath != null) {
            // The photo is loaded with screen width as both bounds, a square limit.
            Bitmap bgPhoto = new PhotoHelper(getContext()).loadPhoto(photoPath, Constants.SCREEN_WIDTH(getContext()), Constants.SCREEN_WIDTH(getContext()));
            bgLayer = new BackgroundLayer().withPhotoBackground(bgPhoto);
        } else if (bgAssert != null) {
            AssetManager assetManager = getContext().getAssets();
            InputStream is;

            try {
                is = assetManager.open(bgAssert);
                Bitmap pattern = BitmapFactory.decodeStream(is);
                is.close();
                bgLayer = new BackgroundLayer().withPattern(pattern);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (bgColor != -1) {
            bgLayer = new BackgroundLayer().withColor(bgColor);
        }

        // The background is sized from the main layer's current width and height, so a main layer
        // must exist whenever a background source is saved.
        if (bgLayer != null)
            bgLayer.render(canvas, getMainLayer().getCurrentWidth(), getMainLayer().getCurrentHeight());


        Log.i("TCV", "bgAssert " + bgAssert);
    }
}
