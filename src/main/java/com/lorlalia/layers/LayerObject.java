/*
 * Base for layers drawn on a shared canvas. Subclasses override the no-op draw, hit-test, position
 * and scale methods, and the base supplies the delete button. A subclass stores its last canvas
 * transform in matrix, and translatePoint inverts it so a screen touch can be compared with
 * untransformed rectangles. drawDeleteButton caches the button rectangle, so
 * isClickedOnDeleteButton can report a hit only after a draw.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lorlalia.gesture.MultiTouchController;

public abstract class LayerObject {


    protected Matrix matrix;

    protected Rect deleteButtonRect;
    protected Paint deleteButtonPaint = new Paint();
    protected Bitmap deleteBitmap;

    private int mZIndex = 600;

    public LayerObject(Bitmap deleteBitmap) {
        this.deleteBitmap = deleteBitmap;
    }

    public void draw(Canvas canvas) {
    }

    public void init(int width, int height) {
    }

    public void isSelected(boolean isSelected) {

    }

    public boolean containsPoint(float scrnX, float scrnY) {
        return false;
    }

    public float getCenterX() {
        return 0;
    }

    public float getCenterY() {
        return 0;
    }

    public float getScaleFactor() {
        return 0;
    }

    public void setScaleFactor(float scalef) {
    }

    public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale, int uiMode, int anisotropicBit, boolean isMultiTouch) {
        return false;
    }

    public float getAngle() {
        return 0;
    }

    public void setImage(Bitmap image) {

    }

    public void setZIndex(int zIndex) {
        this.mZIndex = zIndex;
    }


    /**
     * Maps a screen point through the inverse of matrix. For a matrix that only translates by
     * (100, 50), the point (130, 70) becomes (30, 20). When matrix is null the argument itself is
     * returned. A new Matrix starts as identity, so if invert fails the point passes through
     * unchanged.
     */
    protected Point translatePoint(Point point) {
        Point translatedPoint = point;
        if (this.matrix != null) {
            Matrix m = new Matrix();
            this.matrix.invert(m);

            float[] position = {point.x, point.y};
            m.mapPoints(position);

            int translatedX = Math.round(position[0]);
            int translatedY = Math.round(position[1]);
            translatedPoint = new Point(translatedX, translatedY);
        }
        return translatedPoint;
    }

    protected void drawDeleteButton(Canvas canvas, Rect boderRect) {
        if (isDeleteableLayer()) {
            deleteButtonRect = calculateDeleteButtonRect(boderRect);
            canvas.drawBitmap(deleteBitmap, null, deleteButtonRect, deleteButtonPaint);
        }
    }

    /**
     * A 64-pixel square centred on the border's top-left corner. For a border with left 100 and
     * top 200 this gives (68, 168, 132, 232).
     */
    protected Rect calculateDeleteButtonRect(Rect boderRect) {
        return new Rect(boderRect.left - 32, boderRect.top - 32,
                boderRect.left + 32, boderRect.top + 32);
    }

    /**
     * Tests against the rectangle cached by the last drawDeleteButton, which lives in
     * untransformed coordinates, so the touch is mapped first. The result is false before any
     * draw, or when no delete bitmap was given. Coordinates are truncated to int.
     */
    public boolean isClickedOnDeleteButton(float scrnX, float scrnY) {
        boolean result = false;
        if (isDeleteableLayer()) {
            Point clickTransform = translatePoint(new Point((int) scrnX, (int) scrnY));
            if (deleteButtonRect != null) {
                result = deleteButtonRect.contains(clickTransform.x, clickTransform.y);
            }
        }
        return result;
    }

    private boolean isDeleteableLayer() {
        return deleteBitmap != null;
    }

}
