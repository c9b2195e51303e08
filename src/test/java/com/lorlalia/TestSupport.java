package com.lorlalia;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalia.view.ImageShowView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server, shared by all tests, and ways to let the main looper and background work
 * run.
 */
class TestSupport {
    private static StandInServer server;

    /**
     * Created once per JVM from stubs/standin and then reused. pointAppHere runs on every call,
     * not only at creation.
     */
    static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer(new File("stubs/standin"));
        }
        server.pointAppHere();
        return server;
    }

    /**
     * Runs the main looper's messages as time goes by, for the given milliseconds of clock time.
     */
    static void idleFor(long millis) {
        // Runs in 50 ms steps, so each delayed message runs at its own time. Values that are not a
        // multiple of 50 round up: 120 runs 150.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper until the condition holds, waiting for background threads, for at most
     * 20 seconds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Measured in real time. idle() runs only messages already due, without moving the looper
        // clock, and the sleep lets background threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static MainActivity startMain() throws IOException {
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 100 ms of work posted at startup run before returning.
        idleFor(100);
        return main;
    }

    static MainFragment fragment(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ImageShowView canvas(Activity main) {
        return (ImageShowView) main.findViewById(R.id.image_show_view);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(300);
    }

    /**
     * A copy of one of the stand-in server's photos, as a file of the device.
     */
    static File photoFile(String name) throws IOException {
        // A temporary copy, so the app can overwrite or move it without touching the fixture.
        File file = File.createTempFile("photo", ".png");
        Files.copy(new File("stubs/standin/photos/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Answers the activity's last request for a result, as the activity it started would.
     */
    static ShadowActivity.IntentForResult answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue. Draining it keeps later
        // getNextStartedActivity calls from seeing it.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return request;
    }

    /**
     * Picks a photo from the gallery through the picker toolbar and waits until it is the main
     * layer.
     */
    static void pickPhoto(MainActivity main, File photo) throws InterruptedException {
        pickFromGallery(main, photo);
        final ImageShowView canvas = canvas(main);
        idleUntil(() -> canvas.hasMainLayer());
    }

    /**
     * Picks a file from the gallery through the picker toolbar.
     */
    static void pickFromGallery(MainActivity main, File media) {
        click(main, R.id.photoPickerView);
        click(main, R.id.ibtnOpenGallery);
        answer(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(media)));
    }

    /**
     * Installs a camera app for the capture action.
     */
    static void installCamera(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera";
        info.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Answers the activity's last request as a camera app does: writes the media into the
     * request's output file, then returns OK.
     */
    static ShadowActivity.IntentForResult shoot(Activity activity, File media) throws IOException {
        return writeOutput(activity, MediaStore.EXTRA_OUTPUT, media);
    }

    /**
     * Answers the activity's last request as a camera or an editor does: writes the media into
     * the file the request names in its output extra, then returns OK.
     */
    static ShadowActivity.IntentForResult writeOutput(Activity activity, String outputExtra, File media) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The output extra must be a file Uri, because its path receives the copy.
        Uri output = request.intent.getParcelableExtra(outputExtra);
        Files.copy(media.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // No data intent: the result carries only RESULT_OK.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        return request;
    }

    /**
     * Makes the media framework know a video file: its size, its duration and a frame.
     */
    static void registerVideo(File video, int width, int height, int durationMs) {
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // The frame sits at the midpoint in microseconds: 5000 ms gives 2,500,000.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000L / 2, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * A real video of the given size and length, made by ffmpeg: red in its top half, blue below.
     */
    static File makeVideo(int width, int height, int seconds) throws IOException, InterruptedException {
        File video = File.createTempFile("video", ".mp4");
        // drawbox fills the top iw × ih/2 red over the blue source.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=blue:size=" + width + "x" + height + ":duration=" + seconds,
                "-vf", "drawbox=0:0:iw:ih/2:red:fill", "-pix_fmt", "yuv420p", video.getAbsolutePath()).redirectErrorStream(true).start();
        // Output is drained before waitFor, so a full pipe cannot block ffmpeg.
        ffmpeg.getInputStream().readAllBytes();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg could not make a video");
        }
        return video;
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static long downTime;

    static void touch(View view, int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Kept across calls, so the later move and up events share the gesture's down time.
            downTime = android.os.SystemClock.uptimeMillis();
        }
        // xy holds x,y pairs, one per pointer. A trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idleFor(50);
    }
}
