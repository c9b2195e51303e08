/*
 * Renders the text settings into a bitmap, places it by centre, scale and angle in mDstRect, and
 * draws it with rotation and an optional 3D tilt. Each setter calls refreshLayer. With distortion
 * at 0, the bitmap is rebuilt at once. Above 0, the bitmap is rendered on a worker thread and
 * handed to refreshLayerHandler, which starts one more render if settings changed meanwhile. init
 * must run first, since it sets the layout width and display size. draw saves its full canvas
 * matrix so touches can be mapped back through translatePoint.
 */
package com.lorlalia.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;
import android.view.View;

import com.jabistudio.androidjhlabs.filter.SphereFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.lorlalia.gesture.MultiTouchController;

public class TextLayer extends LayerObject {

    private View parentView;
    private Bitmap mImage;
    private int mWidth;
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
    private int degree3D=0;

    private Paint itemPaint;
    private Paint itemPaintBorder;

    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();

    private boolean mIsSelect = false;

    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mScaleFactor = 1.0f;
    private float mAngle = 0;
    /*
    **Variables for initializing data
     */
    private Typeface mTypeface = null;
    private int mColor = 0xFF000000;
    private String contentText = "";
    private int textSize = 40;
    private int letterSpacing = 0;
    private float lineHeight = 1;
    private int alpha = 0xFF;
    private int distrortionLevel=0;

    private String bitmapTextBackgroundPath;
    private Bitmap bitmapTextBackground;

    /**
     * Set and cleared on the main thread: set when a worker starts, cleared when its image arrives.
     */
    private boolean isDrawing=false;
    private boolean isChangedValue=true;

    private int displayWidth;
    private int displayHeight;

    /**
     * Handling when filter doing on the background thread
     */
    Handler refreshLayerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isDrawing = false;
            // isChangedValue is set by every refreshLayer and cleared when a worker starts. A
            // setter called while a worker was busy starts no worker but leaves it true, so one
            // more render begins here.
            if(isChangedValue && distrortionLevel!=0){
                //re-check for refresh layer
                refreshLayer();
            }
            // The worker's image is placed here, on the main thread, and dropped once distortion
            // is off, since the plain image is already in place then.
            if(distrortionLevel!=0) {
                // The image just delivered is shown now, even if a newer render was started above;
                // that one replaces it when it arrives.
                mImage = (Bitmap) msg.obj;
                mSrcRect.set(0, 0, mImage.getWidth(), mImage.getHeight());
                setPos(mCenterX, mCenterY, mScaleFactor, mScaleFactor, mAngle);
                parentView.invalidate();
            }
            return true;
        }
    });

    public TextLayer(Bitmap deleteBitmap, View parentView) {
        super(deleteBitmap);
        this.parentView=parentView;
    }

    @Override
    public void init(int displayWidth, int displayHeight) {
        // The text layout width is 90% of the display width; for 1080 pixels that is 972.
        mWidth=Math.round((0.9f)*displayWidth);
        this.displayWidth=displayWidth;
        this.displayHeight=displayHeight;
        refreshLayer();
        initPaint();
    }

    private void initPaint() {
    }


    private void refreshLayer(){
        isChangedValue=true;
        if (distrortionLevel > 0) {
            if (!isDrawing) {
                doRefreshLayerOnThread();
            }
        } else {
            doRefreshLayer();
        }
    }

    /**
     * Started only from refreshLayer when distortion is above 0 and no worker is running.
     */
    private void doRefreshLayerOnThread(){
        // Set before the worker starts, so a second setter right after this one starts no other.
        isDrawing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isChangedValue = false;
                // The worker only renders; the handler places the image.
                refreshLayerHandler.obtainMessage(0, createImageText()).sendToTarget();
            }
        }).start();
    }

    /**
     * A centre of exactly 0 counts as unset and falls back to the display middle. On a 1080 by
     * 1920 display that is (540, 960). The paints are rebuilt on each synchronous refresh.
     */
    private void doRefreshLayer(){
        generateTextBitmap();
        float centerX = mCenterX;
        if (centerX == 0) {
            centerX = displayWidth * 0.5f;
        }
        float centerY = mCenterY;
        if (centerY == 0) {
            centerY = displayHeight * 0.5f;
        }
        setPos(centerX, centerY, mScaleFactor, mScaleFactor, mAngle);
        itemPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);
        itemPaint.setDither(true);

        itemPaintBorder=new Paint();
        itemPaintBorder.setStyle(Paint.Style.STROKE);
        itemPaintBorder.setStrokeWidth(2);
        itemPaintBorder.setColor(Color.GRAY);
        // The border is dashed: 10 pixels on, 10 off, starting 5 pixels into the pattern.
        itemPaintBorder.setPathEffect(new DashPathEffect(new float[]{10, 10}, 5));
    }

    private void generateTextBitmap() {
        mImage = createImageText();
        mSrcRect.set(0, 0, mImage.getWidth(), mImage.getHeight());
    }

    @Override
    public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale, int uiMode, int anisotropicBit, boolean isMultiTouch) {
        float x = newImgPosAndScale.getXOff();
        float y = newImgPosAndScale.getYOff();
        // During multi-touch the centre is held, so a pinch only scales and rotates the text in
        // place.
        if (isMultiTouch) {
            x = mCenterX;
            y = mCenterY;
        }
        // Non-uniform scale is used only when the UI mode has the anisotropic bit; otherwise the
        // single uniform scale applies to both axes.
        return setPos(x, y, (uiMode & anisotropicBit) != 0
                ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                (uiMode & anisotropicBit) != 0
                        ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                newImgPosAndScale.getAngle());
    }

    /**
     * Centres the scaled image size on the given point; mImage must already exist. Image 972 by
     * 300, scale 0.5 and centre (540, 960) give half sizes 243 and 75, so the rectangle is (297,
     * 885, 783, 1035). Only scaleX is kept as mScaleFactor.
     */
    private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

        final float ws = (mImage.getWidth() * scaleX) / 2;
        final float hs = (mImage.getHeight() * scaleY) / 2;
        float newMinX = centerX - ws;
        float newMinY = centerY - hs;
        float newMaxX = centerX + ws;
        float newMaxY = centerY + hs;

        mCenterX = centerX;
        mCenterY = centerY;
        mScaleFactor = scaleX;
        mAngle = angle;


        mDstRect.set((int) (newMinX), (int) (newMinY), (int) (newMaxX), (int) (newMaxY));
        return true;
    }

    public Rect getTextLayerRect() {
        return mDstRect;
    }

    /**
     * The touch goes through the inverse of the matrix saved by the last draw, so a hit on rotated
     * or tilted text is tested against the unrotated mDstRect.
     */
    public boolean containsPoint(float scrnX, float scrnY) {
        Point clickTransform = translatePoint(new Point((int) scrnX, (int) scrnY));
        return mDstRect.contains(clickTransform.x, clickTransform.y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mImage != null) {
            // Translate, scale and rotate in the overall image's space
            float px = (mDstRect.right + mDstRect.left) / 2.0f;
            float py = (mDstRect.top + mDstRect.bottom) / 2.0f;

            canvas.save();
            canvas.translate(px, py);     // From this point forward, there are no absolute coordinates.
            canvas.rotate(mAngle * 180.0f / (float) Math.PI);   // y-axis points down resulting in clockwise rotation.


            // Translating to the centre, rotating and translating back makes the rotation pivot on
            // the rectangle's centre.
            canvas.translate(-px, -py);

            // The field matrix is used here as scratch space for the camera tilt. The pre- and
            // post-translations move the tilt's pivot from the origin to the rectangle's centre,
            // so the text tilts about its own middle.
            if (degree3D > 0) {
                Camera camera = new Camera();
                camera.save();
                if (matrix == null) {
                    matrix = new Matrix();
                }
                camera.rotateX(degree3D);
                camera.getMatrix(matrix);
                matrix.preTranslate((mDstRect.left + mDstRect.width() / 2) * -1, (mDstRect.top + mDstRect.height() / 2) * -1);
                matrix.postTranslate(mDstRect.left + mDstRect.width() / 2, mDstRect.top + mDstRect.height() / 2);
                canvas.concat(matrix);

                camera.restore();
            }

            canvas.drawBitmap(mImage, mSrcRect, mDstRect, itemPaint);
            // The border and delete button are drawn under the same transform, so they rotate and
            // tilt with the text. The cached delete rectangle is therefore in the same local
            // coordinates that translatePoint produces.
            if (mIsSelect) {
                Rect boderRect = new Rect(mDstRect.left, mDstRect.top, mDstRect.right, mDstRect.bottom);
                canvas.drawRect(boderRect, itemPaintBorder);
                drawDeleteButton(canvas, boderRect);
            }

            // Taken before restore, so it holds the rotation and tilt that containsPoint and
            // isClickedOnDeleteButton must invert.
            matrix = canvas.getMatrix();

            canvas.restore();
        }
    }


    /*
    * Generate image for drawing
     */
    public Bitmap createImageText() {

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(mTypeface);
        // The drawn size is the setting plus 80, so the default of 40 renders at 120 pixels.
        textPaint.setTextSize(textSize + 80);
        textPaint.setAntiAlias(true);
        // A background photo is tiled across the glyphs through a repeating shader; otherwise the
        // solid colour is used.
        if (bitmapTextBackground != null) {
            Shader textShader = new BitmapShader(bitmapTextBackground, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            textPaint.setShader(textShader);
        } else {
            textPaint.setColor(mColor);
        }
        // Set after setColor, because setColor also replaces the paint's alpha.
        textPaint.setAlpha(alpha);
        String renderText;
        if (contentText == null || contentText.isEmpty()) {
            renderText = "DOUBLE TAP TO EDIT TEXT";
        } else {
            renderText = contentText;
        }

        //Generate spanable string with letter spacing
        SpannableString finalText = applyLetterSpacing(renderText);

        //Lay out the text with the current alignment and line height
        int layoutWidth = mWidth;
        // Line height up to 1 keeps normal spacing; above 1 the multiplier grows by an eighth of
        // it, so 4 gives 1.5.
        float lineSpacingMultiplier = lineHeight > 1 ? 1 + (lineHeight / 8) : 1;

        StaticLayout mTextLayout = new StaticLayout(finalText, textPaint,
                layoutWidth, textAlignment, lineSpacingMultiplier, 1.0f, false);
        int textWidth = mTextLayout.getWidth() ;
        int textHeight = mTextLayout.getHeight() ;

        // The bitmap is as wide as the layout, not the text, and as tall as its lines; a zero
        // mWidth before init would make createBitmap throw.
        Bitmap image = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        c.setDensity(40);
        mTextLayout.draw(c);
        // On the worker thread the slow distortion filter runs here too, off the caller's thread.
        if (distrortionLevel > 0) {
            image = filterDistortion(image);
        }
        return image;
    }

    /**
     * With spacing, each character is upper-cased and separated by a non-breaking space. Each
     * space, at an odd index, is then widened by (letterSpacing + 1) / 2 in integer division. So
     * "ab" becomes "A", space, "B" with a span on index 1, and spacing 3 scales spaces by 2. With
     * spacing 0 the text keeps its case and gets no spaces.
     */
    private SpannableString applyLetterSpacing(String renderText) {
        SpannableString finalText = null;
        if (letterSpacing == 0) {
            finalText = new SpannableString(renderText);

        } else {
            int scaleXBySpaceRate = (letterSpacing + 1) / 2;
            if (renderText == null) {
                finalText = null;
            } else {
                StringBuilder builderText = new StringBuilder();
                for (int i = 0; i < renderText.length(); i++) {
                    String item = "" + renderText.charAt(i);
                    builderText.append(item.toUpperCase());
                    if (i + 1 < renderText.length()) builderText.append("\u00a0");//to space
                }

                finalText = new SpannableString(builderText.toString());
                if (builderText.toString().length() > 1) {
                    for (int i = 1; i < builderText.toString().length(); i = i + 2) {
                        finalText.setSpan(new ScaleXSpan(scaleXBySpaceRate), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return finalText;
    }


    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Only the field changes; mDstRect follows at the next setPos.
     */
    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    public float getAngle() {
        return mAngle;
    }

    public void isSelected(boolean selected) {
        mIsSelect = selected;
    }

    public String getContent() {
        return contentText;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
        // Clearing the photo makes the solid colour take effect instead of the shader.
        bitmapTextBackground = null;
        refreshLayer();
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        refreshLayer();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        refreshLayer();
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        refreshLayer();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        refreshLayer();
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        refreshLayer();
    }

    public void setTypeface(Typeface mTypeface) {
        this.mTypeface = mTypeface;
        refreshLayer();
    }

    public void setTextAlignment(Layout.Alignment textAlignment) {
        this.textAlignment = textAlignment;
        refreshLayer();
    }

    /**
     * No refresh is needed, because draw reads degree3D directly; the view still has to be
     * redrawn.
     */
    public void setRoate3D(int degree) {
        degree3D=degree;
    }

    public int getRoateDegree3D(){
        return degree3D;
    }

    /**
     * A null photo is ignored. The stored path is cleared, since it no longer describes the photo
     * in use.
     */
    public void setBackgroundPhoto(Bitmap backgroundPhoto) {
        if (backgroundPhoto != null) {
            this.bitmapTextBackground = backgroundPhoto;
            bitmapTextBackgroundPath=null;
            refreshLayer();
        }
    }

    /**
     * Only records the path; the rendered text is not changed.
     */
    public void setBackgroundPhoto(String backgroundPhotoPath) {
        bitmapTextBackgroundPath = backgroundPhotoPath;
    }

    public String getBackgroundPhotoPath(){
        return bitmapTextBackgroundPath;
    }

    public void setDistortionLevel(int distortionLevel){
        this.distrortionLevel=distortionLevel;
        refreshLayer();
    }

    public int getDistortionLevel(){
        return this.distrortionLevel;
    }

    private int [] mColors;
    /**
     * Applies a sphere filter centred in the image. The radius is min(width, height) / 25, in
     * integer division, times the level. For 972 by 300 at level 3 that is 12 * 3 = 36. A new
     * bitmap is built from the filtered pixels.
     */
    public Bitmap filterDistortion(Bitmap filterImage){
        int h=filterImage.getHeight();
        int w=filterImage.getWidth();

        int defaultDistortion=w<h?w:h;

        mColors= AndroidUtils.bitmapToIntArray(filterImage);

        SphereFilter filterObj=new SphereFilter();
        filterObj.setCentreX(.5f);
        filterObj.setCentreY(.5f);
        filterObj.setRadius(defaultDistortion/25*distrortionLevel);
        filterObj.setRefractionIndex(1.5f);
        mColors=filterObj.filter(mColors,w,h);

        return Bitmap.createBitmap(mColors,0,w,w,h,Bitmap.Config.ARGB_8888);
    }
}
