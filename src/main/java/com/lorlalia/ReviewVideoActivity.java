/*
 * Plays an exported video inside a square frame as wide as the screen, with an optional overlay
 * image above it and the editor's last background underneath. The video path, scale and overlay
 * path arrive as intent extras. The background comes from SSSharePreference, tried in the order
 * photo, tiled asset, then colour. Playback pauses in onPause and resumes in onResume.
 */
package com.lorlalia;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.splunk.mint.Mint;
import com.lorlalia.helper.PhotoHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.util.Constants;
import com.lorlalia.view.VideoView;

import java.io.IOException;
import java.io.InputStream;

public class ReviewVideoActivity extends Activity {
    VideoView videoView;
    ImageView ivOverlay, ivBackground;
    RelativeLayout container;
    boolean isPausing = false;
    PhotoHelper photoHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mint session starts on its own thread, so the layout is set up without waiting for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Mint.initAndStartSession(ReviewVideoActivity.this, "YOUR_MINT_API_KEY");
            }
        }).start();
        setContentView(R.layout.activity_review_video);
        photoHelper = new PhotoHelper(this);
        initView();
    }

    private void initView() {

        Log.i("TCV", "path " + getIntent().getStringExtra("video_path"));
        Log.i("TCV", "VIDEO_SCALE_KEY " + getIntent().getFloatExtra("video_scale", 1f));

        String overlayphotoPath = getIntent().getStringExtra("video_overlay_key");

        // The overlay is optional. A missing or empty path leaves the overlay view untouched.
        if (overlayphotoPath != null && !overlayphotoPath.isEmpty()) {
            Bitmap bitmapOverlay = photoHelper.loadPhoto(overlayphotoPath, 0, 0);
            // add overlay lay out
            ivOverlay = (ImageView) findViewById(R.id.video_overlay_view);
            ivOverlay.setImageBitmap(bitmapOverlay);
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        container = (RelativeLayout) findViewById(R.id.content_container);
        // The frame is a square as wide as the screen, matching the editor's canvas.
        container.getLayoutParams().height = Constants.SCREEN_WIDTH(this);
        // background

        ivBackground = (ImageView) findViewById(R.id.background_view);

        reloadBackground();

        videoView.setVideoPath(getIntent().getStringExtra("video_path"));

        // Both axes use the same video_scale extra, which defaults to 1, so a missing extra plays
        // at normal size.
        videoView.setScaleX(getIntent().getFloatExtra("video_scale", 1f));
        videoView.setScaleY(getIntent().getFloatExtra("video_scale", 1f));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            isPausing = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPausing marks a pause made by onPause, so only that pause is resumed. The first
        // onResume after onCreate does not start the video a second time.
        if (videoView != null && isPausing) {
            videoView.start();
            isPausing = false;
        }
    }

    /**
     * Picks the background in priority order. First is the saved photo path, which MainFragment
     * stores after enhancement, decoded within a screen-width square. Next is the saved asset,
     * tiled in both directions. Last is the saved colour, where -1 means none.
     */
    private void reloadBackground() {
        SSSharePreference sp = new SSSharePreference(this);
        String backgroundPath = sp.getCurrentBackgroundPhoto();

        Log.i("TCV", "photoPath " + backgroundPath);
        if (backgroundPath != null && !backgroundPath.isEmpty()) {
            Bitmap bmPhoto = photoHelper.loadPhoto(backgroundPath,
                    Constants.SCREEN_WIDTH(this), Constants.SCREEN_WIDTH(this));
            ivBackground.setImageBitmap(bmPhoto);
        } else {
            String resource = sp.getCurrentBackgroundAssert();
            if (resource != null) {
                AssetManager assetManager = getAssets();
                InputStream is;
                try {
                    is = assetManager.open(resource);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // The stream is closed once decoding is done. An IOException from opening the
                    // asset leaves the background as it was.
                    is.close();
                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                    d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    ivBackground.setBackgroundDrawable(d);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                int backgroundColor = sp.getCurrentBackgroundColor();
                if (backgroundColor != -1) {
                    ivBackground.setBackgroundColor(backgroundColor);
                }
                Log.i("TCV", "bgAssert " + resource);
            }
        }
    }
}
