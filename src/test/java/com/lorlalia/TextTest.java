/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, for the text layer of
 * the main screen. Before each test, setUp starts a fresh MainActivity, picks a red photo and
 * presses the text button, and stores the activity, canvas and new layer in fields for that test.
 * Tests drive the UI through seek bars, list item clicks, taps, dialogs and camera or gallery
 * results. They then check either the layer's getters or its rendered bitmap, comparing bitmaps
 * with sameAs.
 */
package com.lorlalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lorlalia.layers.TextLayer;
import com.lorlalia.view.ImageShowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
    private MainActivity main;
    private ImageShowView canvas;
    private TextLayer text;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        canvas = TestSupport.canvas(main);
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        // The photo is picked before the text button is pressed, and the cast on the next line
        // throws ClassCastException if the selected layer is not a TextLayer.
        TestSupport.click(main, R.id.textButton);
        text = (TextLayer) canvas.getCurrentSelectedLayer();
    }

    private void clickItem(int listId, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        // This is null when the row at that position is not bound, and the click below then throws
        // a NullPointerException. Rows holding a tv_font view (the font list) are clicked on that
        // view; others are clicked on the whole row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder.itemView.findViewById(R.id.tv_font) != null ? holder.itemView.findViewById(R.id.tv_font) : holder.itemView).performClick();
        TestSupport.idleFor(300);
    }

    /**
     * A SeekBar's setProgress from code still calls its listener's onProgressChanged, with
     * fromUser false.
     */
    private void setProgress(int seekBarId, int progress) {
        ((SeekBar) main.findViewById(seekBarId)).setProgress(progress);
    }

    /**
     * The colour of the first fully opaque pixel of the layer's text.
     */
    private int textColor() {
        Bitmap bitmap = text.createImageText();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Pixels are scanned row by row, and >>> 24 keeps the alpha byte: 0xFFFF0000 >>>
                // 24 is 0xFF. With no opaque pixel, for example when nothing is drawn, the method
                // falls through and returns 0.
                if (bitmap.getPixel(x, y) >>> 24 == 0xFF) {
                    return bitmap.getPixel(x, y);
                }
            }
        }
        return 0;
    }

    @Test
    public void textButtonAddsAHintLayerAndDoubleTapEditsIt() {
        // setUp added a photo and then a text layer, and the list holds both.
        assertEquals(2, canvas.getLayerList().size());
        assertEquals("", text.getContent());
        assertTrue(main.findViewById(R.id.sb_fontsize).isShown());

        // Two down and up pairs at one point make a double tap on the selected layer.
        for (int i = 0; i < 2; i++) {
            TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 540, 540);
            TestSupport.touch(canvas, MotionEvent.ACTION_UP, 540, 540);
        }
        EditText editor = (EditText) main.findViewById(R.id.editText_input_text);
        assertTrue(editor.isShown());
        editor.setText("Hello");
        assertEquals("Hello", text.getContent());
        TestSupport.click(main, R.id.btn_done_editing);
        assertFalse(editor.isShown());
        assertTrue(main.findViewById(R.id.sb_fontsize).isShown());
    }

    @Test
    public void slidersChangeTheActiveLayer() {
        setProgress(R.id.sb_alpha, 100);
        setProgress(R.id.sb_fontsize, 60);
        setProgress(R.id.sb_letterspacing, 3);
        setProgress(R.id.sb_lineheight, 3);
        setProgress(R.id.sb_3d, 30);
        assertEquals(100, text.getAlpha());
        assertEquals(60, text.getTextSize());
        assertEquals(3, text.getLetterSpacing());
        // A line-height progress of 3 reads back as 4.0, while letter spacing reads back
        // unchanged. The delta of 0 asks for an exact float.
        assertEquals(4, text.getLineHeight(), 0);
        assertEquals(30, text.getRoateDegree3D());
    }

    @Test
    public void distortionFiltersTheLayerBitmap() {
        Bitmap plain = text.createImageText();
        setProgress(R.id.sb_distortion, 5);
        assertEquals(5, text.getDistortionLevel());
        assertFalse(plain.sameAs(text.createImageText()));
    }

    /**
     * The layer as the canvas draws it.
     */
    private Bitmap drawnLayer() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void distortionTurnedOffDuringItsRenderLeavesThePlainText() throws Exception {
        // Twenty lines of text give the distortion worker a tall layer to render.
        text.setContentText(String.join("\n", Collections.nCopies(20, "Hello")));
        Bitmap plain = drawnLayer();
        setProgress(R.id.sb_distortion, 5);
        // Distortion goes off while the worker still renders; then the worker is let finish.
        Thread.sleep(300);
        setProgress(R.id.sb_distortion, 0);
        TestSupport.idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(TextLayer.class.getName() + "$")));
        // The wait above ends once no thread's stack holds a frame of TextLayer's nested or
        // anonymous classes (names beginning TextLayer$). This extra idle then lets the main
        // looper run anything the worker posted before the final draw.
        TestSupport.idleFor(100);
        assertTrue(plain.sameAs(drawnLayer()));
    }

    @Test
    public void colourAndAlignmentChangeTheText() {
        // Item 5 of the colour list gives red. Items 0 and 1 open the camera and the gallery in
        // the tests below.
        clickItem(R.id.color_picker, 5);
        assertEquals(0xFFFF0000, textColor());
        Bitmap centred = text.createImageText();
        // Left alignment changes the pixels relative to the layer's alignment before the click.
        TestSupport.click(main, R.id.iv_align_left);
        assertFalse(centred.sameAs(text.createImageText()));
    }

    @Test
    public void proFontNeedsThePurchaseAndFreeFontApplies() {
        Bitmap before = text.createImageText();
        clickItem(R.id.font_picker, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(before.sameAs(text.createImageText()));
        // The dialog is dismissed before the free font, item 0, is clicked.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        clickItem(R.id.font_picker, 0);
        assertFalse(before.sameAs(text.createImageText()));
    }

    @Test
    public void cameraPhotoFillsTheText() throws Exception {
        TestSupport.installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        clickItem(R.id.color_picker, 0);
        // shoot answers the camera request with the blue photo. The request code must be the
        // fragment's text-photo constant.
        assertEquals(MainFragment.REQUEST_TAKE_TEXT_PHOTO_BG, TestSupport.shoot(main, TestSupport.photoFile("photo_blue.png")).requestCode);
        // The idle gives the photo time to load into the layer before the pixel is read.
        TestSupport.idleFor(300);
        assertEquals(0xFF1E88E5, textColor());
    }

    @Test
    public void galleryPhotoFillsTheText() throws Exception {
        clickItem(R.id.color_picker, 1);
        Intent data = new Intent().setData(Uri.fromFile(TestSupport.photoFile("photo_blue.png")));
        // The gallery request is checked against the literal code 7, not a named constant.
        assertEquals(7, TestSupport.answer(main, Activity.RESULT_OK, data).requestCode);
        TestSupport.idleFor(300);
        assertEquals(0xFF1E88E5, textColor());
    }
}
