/*
 * Robolectric tests, run with native graphics, for the background tools and the sticker and shape
 * layers on MainActivity's ImageShowView canvas. Each test starts the activity with a picked
 * photo, drives the real buttons, tabs and lists, and checks the results in SSSharePreference and
 * on the canvas.
 */
package com.lorlalia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.layers.StickerImageLayer;
import com.lorlalia.view.ImageShowView;
import com.lorlalia.widget.ColorPickerView;
import com.lorlalia.widget.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    private MainActivity main;
    private ImageShowView canvas;
    private SSSharePreference preference;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        canvas = TestSupport.canvas(main);
        preference = new SSSharePreference(main);
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
    }

    /**
     * Opens the background tools, taps the tab at the given position, then waits 300 ms for the UI
     * to settle.
     */
    private void openTab(int position) {
        TestSupport.click(main, R.id.patternButton);
        ((SlidingTabLayout) main.findViewById(R.id.slider)).getChildAt(position).performClick();
        TestSupport.idleFor(300);
    }

    private void clickItem(RecyclerView list, int position) {
        // Throws if the row at that position isn't laid out yet, since
        // findViewHolderForAdapterPosition then returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idleFor(300);
    }

    private RecyclerView pickerAbove(int tabsId) {
        // Relies on the layout placing the item list as the first child of the tabs' parent.
        ViewGroup toolbar = (ViewGroup) main.findViewById(tabsId).getParent();
        return (RecyclerView) toolbar.getChildAt(0);
    }

    @Test
    public void colourTabPaintsTheBackground() {
        openTab(0);
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) main.findViewById(R.id.slider).getParent()).getChildAt(0);
        // The centre maps through ColorPickerView.colorAt to hue 0.5 × 360 = 180, and y = 0.5
        // gives saturation 1 and value (1 − 0.5) × 2 = 1, which is cyan 0xFF00FFFF.
        TestSupport.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f);
        assertEquals(0xFF00FFFF, preference.getCurrentBackgroundColor());
        assertEquals(0xFF00FFFF, ((ColorDrawable) canvas.getBackground()).getColor());

        SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.slider);
        // The tabs must be laid out for the window-level taps below to land on tab 2.
        assertTrue(tabs.getHeight() > 0);
        int[] tab = new int[2];
        tabs.getChildAt(2).getLocationInWindow(tab);
        View window = main.getWindow().getDecorView();
        // Goes through the window's touch dispatch rather than performClick, so hit testing at tab
        // 2's on-screen position, 5 px inside its corner, is exercised.
        TestSupport.touch(window, MotionEvent.ACTION_DOWN, tab[0] + 5, tab[1] + 5);
        TestSupport.touch(window, MotionEvent.ACTION_UP, tab[0] + 5, tab[1] + 5);
        clickItem(pickerAbove(R.id.slider), 1);
        // Adapter position 1 of the pattern list is expected to store the asset pattern_2.png.
        assertEquals("patterns/pattern_2.png", preference.getCurrentBackgroundAssert());
    }

    @Test
    public void lineAndPatternTabsSetAnAssetBackground() {
        openTab(1);
        clickItem(pickerAbove(R.id.slider), 0);
        // The line tab's first item stores its asset path, and the canvas background becomes a
        // bitmap.
        assertEquals("lines/line_1.png", preference.getCurrentBackgroundAssert());
        assertNotNull(((BitmapDrawable) canvas.getBackground()).getBitmap());

        ((SlidingTabLayout) main.findViewById(R.id.slider)).getChildAt(2).performClick();
        TestSupport.idleFor(300);
        clickItem(pickerAbove(R.id.slider), 1);
        assertEquals("patterns/pattern_2.png", preference.getCurrentBackgroundAssert());
        // Patterns are expected to tile horizontally rather than stretch.
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) canvas.getBackground()).getTileModeX());
    }

    @Test
    public void photoTabShootsThenEditsTheBackground() throws Exception {
        TestSupport.installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        openTab(3);
        // The capture request uses code 4; the editor request that follows uses 5.
        assertEquals(4, TestSupport.shoot(main, TestSupport.photoFile("photo_blue.png")).requestCode);
        TestSupport.idleFor(300);
        String photo = canvas.getBackgroundPhotoPath();
        ShadowActivity.IntentForResult editor = TestSupport.writeOutput(main, "output", TestSupport.photoFile("photo_blue.png"));
        assertEquals(5, editor.requestCode);
        // The editor is given the shot photo's own path as its input.
        assertEquals(photo, editor.intent.getData().getPath());
        TestSupport.idleUntil(() -> canvas.getDrawable() != null);
        // After editing, the saved background photo is the editor's output path, and the shown
        // bitmap is the 80-pixel-wide test photo.
        assertEquals(((Uri) editor.intent.getParcelableExtra("output")).getPath(), preference.getCurrentBackgroundPhoto());
        assertEquals(80, ((BitmapDrawable) canvas.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void stickerIsAddedReplacedTintedFadedAndCopied() {
        TestSupport.click(main, R.id.stickerButton);
        RecyclerView stickers = (RecyclerView) main.findViewById(R.id.shape_picker);
        clickItem(stickers, 0);
        StickerImageLayer sticker = (StickerImageLayer) canvas.getCurrentSelectedLayer();
        // The first shape_picker item under the sticker button adds a selected OVERLAY layer.
        assertEquals(StickerImageLayer.StickerImageLayerType.OVERLAY, sticker.getSickerImageLayerType());
        Bitmap first = sticker.getBitmap();
        clickItem(stickers, 1);
        // Tapping another item replaces the selected sticker's bitmap instead of adding a layer.
        assertSame(sticker, canvas.getCurrentSelectedLayer());
        assertNotSame(first, sticker.getBitmap());

        clickItem((RecyclerView) main.findViewById(R.id.color_picker), 3);
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // Samples a point inside the sticker near its top and expects pure red, the colour at
        // index 3 in ColorAdapter's default swatches.
        assertEquals(0xFFFF0000, drawn.getPixel(sticker.mDstRect.centerX(), sticker.mDstRect.top + sticker.mDstRect.height() / 12));
        ((SeekBar) main.findViewById(R.id.sb_alpha)).setProgress(128);
        assertEquals(128, sticker.getAlpha());

        TestSupport.click(main, R.id.btn_adding);
        // The add button appends a third layer, with a StickerImageLayer at index 2.
        assertEquals(3, canvas.getLayerList().size());
        assertTrue(canvas.getLayerList().get(2) instanceof StickerImageLayer);
    }

    @Test
    public void shapeIsAdded() {
        TestSupport.click(main, R.id.shapeButton);
        clickItem((RecyclerView) main.findViewById(R.id.shape_picker), 0);
        StickerImageLayer shape = (StickerImageLayer) canvas.getCurrentSelectedLayer();
        // The same shape_picker list, opened from the shape button, adds SHAPE layers instead.
        assertEquals(StickerImageLayer.StickerImageLayerType.SHAPE, shape.getSickerImageLayerType());
    }
}
