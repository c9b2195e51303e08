/*
 * Draws a bitmap as a layer that can be moved, scaled and rotated. Its position is kept as a
 * center, a scale and an angle in radians. Most changes go through the private setPos, which
 * rebuilds mDstRect as the image size times the scale around that center. draw rotates the canvas
 * about that rectangle's middle and stores the canvas matrix in the inherited matrix field. init
 * must run before draw, since it creates the paint and places the layer, optionally after fitting
 * the image to the display.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lorlalia.gesture.MultiTouchController;

import org.json.JSONObject;

public class ImageLayer extends LayerObject {
    protected Bitmap mImage;

    protected Rect mSrcRect = new Rect();
    public Rect mDstRect = new Rect();

    protected boolean mIsSelect = false;

    /**
     * A zero on either axis is read by init as unplaced and replaced with the display middle.
     */
    private float mCenterX = 0f;// toa do
    private float mCenterY = 0f;
    protected float mScaleFactor = 1.0f;
    protected float mAngle = 0f;
    private JSONObject mPatternInfo = null;
    private float mScaleZoom = 1.0f;
    private float mDeviceRatio = 1f;
    private int displayWidth;
    private int displayHeight;
    /**
     * Fitted scale set by resetTransformToFitScreen; LayerManager's reset animation scales toward
     * it.
     */
    private float originalScale;
    protected Paint itemPaint;

    /**
     * @param bm
     * @param deleteBitmap
     */
    public ImageLayer(Bitmap bm, Bitmap deleteBitmap) {
        super(deleteBitmap);

        mImage = bm;

        // The source rectangle covers the whole bitmap, so bm must be non-null.
        mSrcRect.set(0, 0, mImage.getWidth(), mImage.getHeight());

    }


    public ImageLayer(Bitmap bm) {
        this(bm, null);
    }

    /**
     * Sets angle, center and scale directly, used for the reset animation; setting the scale
     * rebuilds the rectangle from the new center.
     */
    public void resetTransitionBy(float updatingAngel, float updatingScale, float updatingX, float updatingY) {
        mAngle = updatingAngel;
        mCenterX = updatingX;
        mCenterY = updatingY;
        setScaleFactor(updatingScale);
    }

    /**
     * Fits the image first when asked, then places the layer; a center coordinate of exactly 0
     * falls back to half the display size on that axis.
     */
    public void init(final int displayWidth, final int displayHeight, boolean isResetTransformValue) {
        if (isResetTransformValue) {
            resetTransformToFitScreen(displayWidth, displayHeight);
        }
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        setPos((mCenterX == 0) ? (displayWidth * 0.5f) : mCenterX,
                (mCenterY == 0) ? (displayHeight * 0.5f) : mCenterY,
                mScaleFactor, mScaleFactor, mAngle);
        itemPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);
        itemPaint.setDither(true);

    }

    /**
     * Takes the smaller axis ratio so the whole image fits: a 2000x1000 image on a 1000x1000
     * display gives 0.5 and 1.0, so 0.5. Zeroing the center lets init put the layer in the display
     * middle.
     */
    public void resetTransformToFitScreen(int displayWidth, int displayHeight) {
        float scaleX = (float) displayWidth / mImage.getWidth();
        float scaleY = (float) displayHeight / mImage.getHeight();
        mScaleFactor = scaleX > scaleY ? scaleY : scaleX;
        originalScale = mScaleFactor;
        mCenterX = 0f;
        mCenterY = 0f;
        mAngle = 0f;
    }

    @Override
    public boolean setPos(final MultiTouchController.PositionAndScale newImgPosAndScale,
                          final int uiMode, final int anisotropicBit,
                          boolean isMultiTouch) {
        float x = newImgPosAndScale.getXOff();
        float y = newImgPosAndScale.getYOff();
        // A two-finger gesture keeps the current center and only takes scale and angle from it.
        if (isMultiTouch) {
            x = mCenterX;
            y = mCenterY;
        }
        // When the UI mode has the anisotropic bit, separate X and Y scales are used;
        // otherwise the single scale is used on both.
        return setPos(
                x,
                y,
                (uiMode & anisotropicBit) != 0 ? newImgPosAndScale
                        .getScaleX() : newImgPosAndScale.getScale(),
                (uiMode & anisotropicBit) != 0 ? newImgPosAndScale
                        .getScaleY() : newImgPosAndScale.getScale(),
                newImgPosAndScale.getAngle());
    }

    /**
     * ws and hs are half the scaled size. A 400x200 bitmap at scale 0.5 centered at (500,500)
     * gives (400,450,600,550). Only scaleX is stored, so updatePos later reuses it for both axes.
     */
    private boolean setPos(float centerX, float centerY, float scaleX,
                           float scaleY, float angle) {
        float ws = (mImage.getWidth() * scaleX / 2);
        float hs = (mImage.getHeight() * scaleY / 2);
        final float newMinX = centerX - ws;
        final float newMinY = centerY - hs;
        final float newMaxX = centerX + ws;
        final float newMaxY = centerY + hs;

        mCenterX = centerX;
        mCenterY = centerY;
        mScaleFactor = scaleX;
        mAngle = angle;

        mDstRect.set((int) newMinX, (int) newMinY, (int) newMaxX,
                (int) newMaxY);

        return true;
    }

    private void updatePos() {
        setPos(mCenterX, mCenterY, mScaleFactor, mScaleFactor, mAngle);
    }

    @Override
    public boolean containsPoint(float scrnX, float scrnY) {
        // translatePoint from LayerObject maps the screen point first; the result is tested
        // against the unrotated mDstRect.
        Point translatePoint = translatePoint(new Point((int) scrnX, (int) scrnY));
        return mDstRect.contains(translatePoint.x, translatePoint.y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mImage != null) {
            float dx = (mDstRect.right + mDstRect.left) / 2f;
            float dy = (mDstRect.top + mDstRect.bottom) / 2f;

            canvas.save();
            canvas.translate(dx, dy);
            // mAngle is in radians while Canvas.rotate takes degrees.
            canvas.rotate(mAngle * 180 / (float) Math.PI);
            canvas.translate(-dx, -dy);
            drawBitmap(canvas, mImage, mSrcRect, mDstRect, itemPaint);
            if (mIsSelect) {
                Rect boderRect = new Rect(mDstRect.left, mDstRect.top,
                        mDstRect.right, mDstRect.bottom);
                drawDeleteButton(canvas, boderRect);
            }
            // Captured before restore, so it still includes the rotation applied above.
            matrix = canvas.getMatrix();
            canvas.restore();
        }
    }

    /**
     * Subclasses can override this to change how the bitmap is painted, keeping the rotation and
     * selection handling in draw.
     */
    protected void drawBitmap(Canvas canvas, Bitmap mImage, Rect mSrcRect, Rect mDstRect, Paint itemPaint) {
        canvas.drawBitmap(mImage, mSrcRect, mDstRect, itemPaint);
    }

    @Override
    public float getCenterX() {
        return mCenterX;
    }

    @Override
    public float getCenterY() {
        return mCenterY;
    }

    @Override
    public float getScaleFactor() {
        return mScaleFactor;
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        updatePos();
    }

    /**
     * Scale relative to the fitted scale, e.g. 2.0 once zoomed to double; originalScale stays 0
     * until a fit has run.
     */
    public float getStandarScaleFactor() {
        return mScaleFactor / originalScale;
    }

    @Override
    public float getAngle() {
        return mAngle;
    }

    @Override
    public void isSelected(boolean isSelect) {
        mIsSelect = isSelect;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Only the source rectangle follows the new bitmap; mDstRect keeps the old size until
        // setPos runs again, e.g. through init or setScaleFactor.
        mImage = bitmap;
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return mImage;
    }

    public int getCurrentWidth() {
        return (int) (mImage.getWidth() * mScaleFactor);
    }

    public int getCurrentHeight() {
        return (int) (mImage.getHeight() * mScaleFactor);
    }

    public float getScaleZoom() {
        return mScaleZoom;
    }

    public void setScaleZoom(float mScaleZoom) {
        this.mScaleZoom = mScaleZoom;
    }

    public float getDeviceRatio() {
        return mDeviceRatio;
    }

    public float getOriginalScale() {
        return originalScale;
    }

}
