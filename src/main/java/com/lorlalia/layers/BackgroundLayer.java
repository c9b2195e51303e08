/*
 * Paints a backdrop over the whole canvas, then makes a centered rectangle of the given size
 * transparent so content beneath can show through. The with methods configure it in builder style
 * and return this. render picks one backdrop by priority: a tiled pattern first, then a non-white
 * color, then the photo stretched to fill. With none of these set, only the hole is drawn.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.lorlalia.util.Logger;

public class BackgroundLayer {

    private Bitmap pattern = null;
    private Bitmap photoBackground = null;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint clearPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * White doubles as "no color chosen", so withColor(Color.WHITE) cannot force a white fill over
     * a photo.
     */
    private int mColor = Color.WHITE;


    public BackgroundLayer withPhotoBackground(Bitmap bitmap) {
        photoBackground = bitmap;
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        return this;
    }

    public BackgroundLayer withPattern(Bitmap patternImage) {
        this.pattern = patternImage;
        // REPEAT on both axes tiles the pattern across whatever rectangle mPaint fills.
        BitmapShader shader = new BitmapShader(patternImage,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint.setShader(shader);
        return this;
    }

    public BackgroundLayer withColor(int color) {
        this.mColor = color;
        return this;
    }

    public void render(Canvas canvas, int width, int height) {
        // draw pattern
        if (this.pattern != null) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(),
                    mPaint);
        } else if (mColor != Color.WHITE) {
            canvas.drawColor(mColor);
        } else if (photoBackground != null) {
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(photoBackground, null, rect, mPaint);
        }

        // Centers the hole: a 1080-wide canvas with width 1000 gives clearRectLeft 40.
        int clearRectLeft = (canvas.getWidth() - width) / 2;
        int clearRectTop = (canvas.getHeight() - height) / 2;
        // The hole is inset by 3 pixels on an axis only when there is a margin on that axis, so a
        // hole reaching the canvas edges keeps its full size.
        int horizentalOffsetClearPixel = clearRectLeft == 0 ? 0 : 3;
        int verticalOffsetClearPixel = clearRectTop == 0 ? 0 : 3;
        Logger.logTCV("clearRectLeft :" + clearRectLeft);
        Logger.logTCV("horizentalOffsetClearPixel :" + horizentalOffsetClearPixel);
        Logger.logTCV("clearRectTop :" + clearRectTop);
        Logger.logTCV("verticalOffsetClearPixel :" + verticalOffsetClearPixel);
        clearPaint = new Paint();
        // CLEAR mode leaves the rectangle transparent, erasing the backdrop just drawn there.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(clearRectLeft + horizentalOffsetClearPixel, clearRectTop + verticalOffsetClearPixel, clearRectLeft + width - horizentalOffsetClearPixel,
                clearRectTop + height - verticalOffsetClearPixel, clearPaint);

    }
}
