/*
 * Draws the image as a silhouette filled with one colour. The overridden drawBitmap fills a fresh
 * bitmap the image's size with the colour. DST_IN then keeps that colour only where the image is
 * opaque, and the result is drawn with the layer's alpha. The layer type is stored and returned
 * but plays no part in drawing.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class StickerImageLayer extends ImageLayer {

    public enum StickerImageLayerType {
        SHAPE,
        OVERLAY
    }

    private StickerImageLayerType stickerImageLayerType;
    private int color = Color.WHITE;
    private Paint mMaskPaint;
    private int alpha = 0xFF;

    public StickerImageLayer(Bitmap bm, Bitmap deleteBitmap, StickerImageLayerType stickerImageLayerType) {
        super(bm, deleteBitmap);
        this.stickerImageLayerType = stickerImageLayerType;
        mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the destination, here the colour fill, scaled by the source image's alpha,
        // so the image's transparent parts stay transparent.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }


    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public StickerImageLayerType getSickerImageLayerType() {
        return stickerImageLayerType;
    }

    @Override
    protected void drawBitmap(Canvas canvas, Bitmap mImage, Rect mSrcRect, Rect mDstRect, Paint itemPaint) {
        Bitmap colorBitmap = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas colorCanvas = new Canvas(colorBitmap);
        colorCanvas.drawColor(color);
        colorCanvas.drawBitmap(mImage, 0f, 0f, mMaskPaint);

        // This changes the caller's paint, so the alpha stays set on it afterwards.
        itemPaint.setAlpha(alpha);
        canvas.drawBitmap(colorBitmap, mSrcRect, mDstRect, itemPaint);
        // A new offscreen bitmap is made on every draw and recycled once it has been drawn.
        colorBitmap.recycle();
    }
}
