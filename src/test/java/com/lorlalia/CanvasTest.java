/*
 * Robolectric tests of touch handling on MainActivity's ImageShowView. Each test starts with a
 * picked photo as the main layer plus a text layer that the text button adds and selects. The
 * coordinates used put the text layer's centre at 540, 540 and reach the main layer alone at 540,
 * 240.
 */
package com.lorlalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lorlalia.layers.ImageLayer;
import com.lorlalia.layers.LayerObject;
import com.lorlalia.layers.TextLayer;
import com.lorlalia.view.ImageShowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    private MainActivity main;
    private ImageShowView canvas;
    private TextLayer text;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        canvas = TestSupport.canvas(main);
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        TestSupport.click(main, R.id.textButton);
        text = (TextLayer) canvas.getCurrentSelectedLayer();
    }

    /**
     * Performs a one-finger drag as down, a single move, then up, all in canvas coordinates.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, fromX, fromY);
        TestSupport.touch(canvas, MotionEvent.ACTION_MOVE, toX, toY);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void touchSelectsTheTopLayerUnderTheFinger() {
        View addButton = main.findViewById(R.id.btn_adding);
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 540, 240);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 540, 240);
        TestSupport.idleFor(500);
        // Tapping outside the text layer selects the main layer, which hides the font-size slider
        // and the add button.
        assertSame(canvas.getMainLayer(), canvas.getCurrentSelectedLayer());
        assertFalse(main.findViewById(R.id.sb_fontsize).isShown());
        assertEquals(View.GONE, addButton.getVisibility());

        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 540, 540);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 540, 540);
        TestSupport.idleFor(500);
        assertSame(text, canvas.getCurrentSelectedLayer());
        assertTrue(main.findViewById(R.id.sb_fontsize).isShown());
        assertEquals(View.VISIBLE, addButton.getVisibility());
    }

    @Test
    public void oneFingerMovesTheLayer() {
        // Moving by (100, 50) shifts the centre from 540, 540 to 640, 590.
        drag(540, 540, 640, 590);
        assertEquals(640, text.getCenterX(), 0.5);
        assertEquals(590, text.getCenterY(), 0.5);
    }

    @Test
    public void twoFingersScaleAndTurnTheLayer() {
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 440, 540);
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits.
        TestSupport.touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 440, 540, 640, 540);
        TestSupport.touch(canvas, MotionEvent.ACTION_MOVE, 340, 540, 740, 540);
        // The gap between the fingers grows from 640 − 440 = 200 to 740 − 340 = 400, so the scale
        // doubles.
        assertEquals(2, text.getScaleFactor(), 0.01);
        TestSupport.touch(canvas, MotionEvent.ACTION_MOVE, 540, 340, 540, 740);
        // Turning the line between the fingers from horizontal to vertical rotates the layer by
        // π/2, while the midpoint's x stays at 540.
        assertEquals(Math.PI / 2, text.getAngle(), 0.01);
        assertEquals(540, text.getCenterX(), 0.5);
    }

    @Test
    public void addButtonAddsATextLayer() {
        TestSupport.click(main, R.id.btn_adding);
        // The add button appends a second, distinct TextLayer as the third layer.
        assertEquals(3, canvas.getLayerList().size());
        LayerObject added = canvas.getLayerList().get(2);
        assertTrue(added instanceof TextLayer);
        assertNotSame(text, added);
    }

    @Test
    public void deleteButtonRemovesTheLayer() {
        // Draws once into an offscreen bitmap before reading the text layer's rect, which the tap
        // below targets.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        android.graphics.Rect rect = text.getTextLayerRect();
        // A tap on the rect's top-left corner is expected to delete the layer and hide the add
        // button.
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, rect.left, rect.top);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, rect.left, rect.top);
        TestSupport.idleFor(500);
        assertFalse(canvas.getLayerList().contains(text));
        assertEquals(View.GONE, main.findViewById(R.id.btn_adding).getVisibility());
    }

    @Test
    public void videoModeKeepsTheMainLayerInPlace() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        TestSupport.registerVideo(video, 64, 48, 5000);
        TestSupport.pickFromGallery(main, video);
        // The video loads asynchronously, so the test waits for video mode and then for the
        // 64-pixel thumbnail.
        TestSupport.idleUntil(canvas::isVideoMode);
        TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 64);
        drag(540, 240, 600, 300);
        // In video mode, a drag that starts on the main layer leaves its centre at 540, 540.
        assertEquals(540, canvas.getMainLayer().getCenterX(), 0.5);
        assertEquals(540, canvas.getMainLayer().getCenterY(), 0.5);
    }

    @Test
    public void resizeAnimatesTheMainLayerBackThenTheSliderScalesIt() {
        ImageLayer mainLayer = canvas.getMainLayer();
        // This is the scale chosen to fit the photo, which the resize button later restores.
        float fitScale = mainLayer.getScaleFactor();
        drag(540, 240, 600, 300);
        assertEquals(600, mainLayer.getCenterX(), 0.5);

        TestSupport.click(main, R.id.resizeButton);
        TestSupport.idleFor(300);
        // Within 300 ms the resize animation brings the main layer back to the centre 540, 540 and
        // to its fit scale.
        assertEquals(540, mainLayer.getCenterX(), 0.5);
        assertEquals(540, mainLayer.getCenterY(), 0.5);
        assertEquals(fitScale, mainLayer.getScaleFactor(), 0.001);

        ((SeekBar) main.findViewById(R.id.seekbar)).setProgress(150);
        // Slider progress 150 is expected to give a scale factor of 1.5.
        assertEquals(1.5, mainLayer.getScaleFactor(), 0.001);
    }
}
