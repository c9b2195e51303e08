/*
 * Robolectric tests of saving and sharing from MainActivity. Photos are saved as 1080 by 1080
 * files under Pictures/Lorlalia/Photos, and videos are exported by ffmpeg into
 * Pictures/Lorlalia/Videos. Each test starts a fresh activity in setUp and loads media through the
 * gallery picker. It triggers saves by clicking menu items and treats a save as finished when the
 * expected toast appears. It then checks the written files, the MediaStore insert, the chooser
 * intent, or the ffmpeg command logged under "TCV". The video tests start real ffmpeg and ffprobe
 * processes by bare name, so both must be on the PATH.
 */
package com.lorlalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.view.ImageShowView;
import com.lorlalia.view.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Set anew in setUp for each test. canvas is the activity's ImageShowView, whose main layer
     * holds the loaded media.
     */
    private MainActivity main;
    private ImageShowView canvas;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        canvas = TestSupport.canvas(main);
    }

    /**
     * Builds the export location: the public Pictures directory plus "Lorlalia/" and the subfolder
     * name, which the tests pass as Photos or Videos.
     */
    private File appFolder(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lorlalia/" + name);
    }

    private void menu(int id) {
        // Clicks the options-menu item through the activity shadow, then lets 100 ms of looper
        // time run.
        shadowOf(main).clickMenuItem(id);
        TestSupport.idleFor(100);
    }

    private void waitForToast(String text) throws InterruptedException {
        // Runs until the latest toast has exactly this text. Resetting the toast shadow afterwards
        // keeps a later wait from matching this same toast again.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Waits for the share chooser and returns the intent it offers.
     */
    private Intent waitForChooser() throws InterruptedException {
        // A one-element array lets the lambda hand the intent out.
        Intent[] send = new Intent[1];
        TestSupport.idleUntil(() -> {
            // Each pass consumes the next started activity and reads the EXTRA_INTENT it wraps.
            // Anything that is not a chooser around ACTION_SEND is skipped, and the loop keeps
            // waiting.
            Intent started = shadowOf(main).getNextStartedActivity();
            send[0] = started == null ? null : (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT);
            return send[0] != null && Intent.ACTION_SEND.equals(send[0].getAction());
        });
        return send[0];
    }

    /**
     * Loads a real video from the gallery; the media framework is told a shorter length, so no
     * purchase is needed.
     */
    private File loadVideo(int width, int height, int seconds) throws Exception {
        File video = TestSupport.makeVideo(width, height, seconds);
        // Registers the true width and height but a 5000 ms duration regardless of the real
        // length. A 60-second file is therefore treated as short by the app.
        TestSupport.registerVideo(video, width, height, 5000);
        TestSupport.pickFromGallery(main, video);
        // hasMainLayer becomes true once the picked video is shown on the canvas.
        TestSupport.idleUntil(canvas::hasMainLayer);
        return video;
    }

    /**
     * The last ffmpeg command an export logged.
     */
    private String exportCommand() {
        String command = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCV")) {
            // Scans the whole log in order and keeps the last message starting with
            // "overlayFilterCommand ", so a later export's command replaces an earlier one.
            // Returns null if none was logged.
            command = item.msg.startsWith("overlayFilterCommand ") ? item.msg : command;
        }
        return command;
    }

    private int[] videoSize(File video) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", video.getAbsolutePath()).start();
        // ffprobe prints the first video stream's size as a csv line such as "1080,1080", which is
        // trimmed and split on the comma.
        String[] size = new String(probe.getInputStream().readAllBytes()).trim().split(",");
        return new int[]{Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    @Test
    public void savingAPhotoWritesTheSquareOnceUntilTheCanvasIsTouchedOrANewPhotoLoads() throws Exception {
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        menu(R.id.action_save_into_galery);
        waitForToast("Exported photo successfully");
        File[] saved = appFolder("Photos").listFiles();
        // One file: the first save wrote the photo exactly once.
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals(1080, size.outWidth);
        assertEquals(1080, size.outHeight);
        ContentResolver resolver = main.getContentResolver();
        // The first MediaStore insert stores the saved file's path in the DATA column.
        assertEquals(saved[0].getPath(), shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        // A second save with nothing changed only reports "Photo already saved." and writes
        // nothing. A tap on the canvas (down then up at 5,5) counts as a change, so the next save
        // writes a second file.
        menu(R.id.action_save_into_galery);
        waitForToast("Photo already saved.");
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 5, 5);
        menu(R.id.action_save_into_galery);
        waitForToast("Exported photo successfully");
        assertEquals(2, appFolder("Photos").listFiles().length);

        // Loading a new photo also lets the next save write, giving a third file. Waiting for the
        // 80-pixel width ensures the new photo is the main layer before saving.
        TestSupport.pickFromGallery(main, TestSupport.photoFile("photo_blue.png"));
        TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 80);
        menu(R.id.action_save_into_galery);
        waitForToast("Exported photo successfully");
        assertEquals(3, appFolder("Photos").listFiles().length);
    }

    @Test
    public void photoExportDrawsTheCanvasOnTheMainThread() throws Exception {
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        // A view added beside the canvas flags any onDraw that runs off the main looper. The test
        // expects the export to redraw everything on the main thread.
        boolean[] drawnElsewhere = new boolean[1];
        ((ViewGroup) canvas.getParent()).addView(new View(main) {
            @Override
            protected void onDraw(Canvas drawing) {
                drawnElsewhere[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        // Lets the new view draw once before the save.
        TestSupport.idleFor(100);
        menu(R.id.action_save_into_galery);
        waitForToast("Exported photo successfully");
        assertFalse(drawnElsewhere[0]);
    }

    @Test
    public void sharingAPhotoHandsTheSavedFileToAChooser() throws Exception {
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        // Share saves first and then offers the saved file: the stream extra's path is the first
        // file listed in Photos.
        menu(R.id.action_save);
        Intent send = waitForChooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(appFolder("Photos").listFiles()[0].getPath(), stream.getPath());
        // Sharing again with nothing changed hands the chooser the same URI as before.
        menu(R.id.action_save);
        assertEquals(stream, waitForChooser().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savingAVideoWritesASquareMp4AndRefusesASecondExportMeanwhile() throws Exception {
        loadVideo(320, 240, 1);
        // The second click arrives while the first export is still running, so it only shows the
        // not-finished toast. Exactly one file results.
        menu(R.id.action_save_into_galery);
        menu(R.id.action_save_into_galery);
        assertEquals(main.getString(R.string.mes_export_not_finish), ShadowToast.getTextOfLatestToast());
        waitForToast(main.getString(R.string.vdo_exported));
        File[] saved = appFolder("Videos").listFiles();
        assertEquals(1, saved.length);
        // ffprobe reports a 1080 by 1080 output from a 320 by 240 source.
        assertEquals(1080, videoSize(saved[0])[0]);
        assertEquals(1080, videoSize(saved[0])[1]);
    }

    @Test
    public void sharingAVideoHandsTheExportToAChooser() throws Exception {
        loadVideo(320, 240, 1);
        menu(R.id.action_save);
        Intent send = waitForChooser();
        assertEquals("video/mp4", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelStopsFfmpegAndTheExportFails() throws Exception {
        // A 60-second source keeps ffmpeg running long enough to cancel. After one second of wall
        // time, the latest dialog's negative button stops it, and the not-exported toast follows.
        loadVideo(320, 240, 60);
        menu(R.id.action_save_into_galery);
        Thread.sleep(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast(main.getString(R.string.vdo_not_exported));
    }

    /**
     * The red and blue of the first frame's pixel, as ffmpeg reads it.
     */
    private int[] redAndBlue(File video, int x, int y) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getAbsolutePath(), "-frames:v", "1",
                "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] pixel = ffmpeg.getInputStream().readAllBytes();
        // Crops a 2 by 2 block at (x, y) from the first frame and reads it as raw rgb24. Byte 0 is
        // red and byte 2 is blue; each is masked with 0xFF because Java bytes are signed.
        return new int[]{pixel[0] & 0xFF, pixel[2] & 0xFF};
    }

    @Test
    public void ffmpegCommandTransposesTaggedPortraitInputOnlyAndCropsALargerOne() throws Exception {
        // A 240 by 320 source with no rotation tag is scaled to 810 by 1080 (240 × 1080 / 320 =
        // 810). It is then padded in white to a 1080 square, offset (1080 − 810) / 2 = 135 from
        // the left.
        File portrait = loadVideo(240, 320, 1);
        menu(R.id.action_save_into_galery);
        assertTrue(exportCommand(), exportCommand().contains(
                "-filter_complex scale=810:1080,pad=1080:1080:135:0:white,overlay=0:0 -strict -2 -preset ultrafast"));
        waitForToast(main.getString(R.string.vdo_exported));
        File saved = appFolder("Videos").listFiles()[0];
        // Both sample points lie inside the video area, which spans x 135 to 945. Red above
        // mid-height and blue below show the picture was not turned.
        int[] top = redAndBlue(saved, 700, 400);
        int[] bottom = redAndBlue(saved, 700, 800);
        assertTrue(top[0] > 200 && top[1] < 60);
        assertTrue(bottom[0] < 60 && bottom[1] > 200);

        // Once a 90-degree rotation tag is registered, the command gains transpose=1 before the
        // same scaling. The canvas tap lets this save write again.
        ShadowMediaMetadataRetriever.addMetadata(portrait.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 5, 5);
        menu(R.id.action_save_into_galery);
        assertTrue(exportCommand(), exportCommand().contains("-filter_complex transpose=1,scale=810:1080,"));
        waitForToast(main.getString(R.string.vdo_exported));

        // A 320 by 240 source after the resize seekbar is set. The command scales it to 1440 by
        // 1080, keeping 4:3, then crops the 1080 square from x = (1440 − 1080) / 2 = 180 instead
        // of padding it.
        loadVideo(320, 240, 1);
        TestSupport.click(main, R.id.resizeButton);
        TestSupport.idleFor(300);
        ((SeekBar) main.findViewById(R.id.seekbar)).setProgress(450);
        TestSupport.touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.touch(canvas, MotionEvent.ACTION_UP, 5, 5);
        menu(R.id.action_save_into_galery);
        assertTrue(exportCommand(), exportCommand().contains("-filter_complex scale=1440:1080,crop=1080:1080:180:0,pad=1080:1080:0:0:white,overlay=0:0 "));
        waitForToast(main.getString(R.string.vdo_exported));
    }

    @Test
    public void reviewPlaysTheVideoWithItsOverlayAndBackground() throws Exception {
        // The background color is stored before loading, and the review screen's background view
        // shows it.
        new SSSharePreference(main).setCurrentBackgroundColor(Color.BLUE);
        File video = loadVideo(320, 240, 1);
        TestSupport.click(main, R.id.reviewButton);
        Intent review = shadowOf(main).getNextStartedActivity();
        // The intent the review button started is passed to a freshly built ReviewVideoActivity.
        // Its player is then checked: it holds the source path, has been started, and uses the
        // canvas's standard scale factor as its x scale. The overlay image is checked to have a
        // drawable.
        ReviewVideoActivity activity = Robolectric.buildActivity(ReviewVideoActivity.class, review).setup().get();
        VideoView player = (VideoView) activity.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), ((ShadowVideoView) shadowOf(player)).getVideoPath());
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(player)).getCurrentVideoState());
        assertEquals(canvas.getMainLayer().getStandarScaleFactor(), player.getScaleX(), 0.001);
        assertNotNull(((ImageView) activity.findViewById(R.id.video_overlay_view)).getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.background_view).getBackground()).getColor());
    }
}
