/*
 * Robolectric tests of the sources that load the canvas's main layer: gallery photos and videos,
 * camera photos and videos, and the Instagram and Facebook pickers. They also cover the Pro
 * purchase that long videos need and the dialog shown when offline. Pickers run as separately
 * built activities whose results are handed back by hand. Every MediaPlayer created during a test
 * is recorded, so the @After check can require that each one was released.
 */
package com.lorlalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.lorlalia.facebook.FBPhotoPickerActivity;
import com.lorlalia.instagram.InstagramPhotoActivity;
import com.lorlalia.instagram.InstagramPhotoPickerActivity;
import com.lorlalia.view.ImageShowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    private MainActivity main;
    private ImageShowView canvas;

    /**
     * Filled by the ShadowMediaPlayer create listener that setUp installs, one entry per player
     * created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Installed before the activity starts, so players created during startup are recorded
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main = TestSupport.startMain();
        canvas = TestSupport.canvas(main);
    }

    /**
     * The players that read a video's length are released once it is read.
     */
    @After
    public void playersAreReleased() {
        for (ShadowMediaPlayer player : players) {
            // END is the state a released player reaches.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    private void openPicker(int buttonId) {
        // Each source is reached by clicking photoPickerView first, then the given button.
        TestSupport.click(main, R.id.photoPickerView);
        TestSupport.click(main, buttonId);
    }

    /**
     * Waits until the started activity finishes, then hands its result to the one that started it.
     */
    private void returnResult(Activity started, Activity starter, Intent request) throws InterruptedException {
        TestSupport.idleUntil(started::isFinishing);
        // Robolectric doesn't pass results between activities, so the finished activity's result
        // code and intent are given to the starter against the original request.
        shadowOf(starter).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private void pickFirstPhoto(Activity activity) throws InterruptedException {
        final GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        // Waits until the grid's adapter is set and holds exactly two items, then taps the first
        // with no item view.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
    }

    @Test
    public void galleryPhotoBecomesTheMainLayer() throws Exception {
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        // photo_red.png is 120 px wide. After the pick, show_view replaces guide_view and the
        // canvas stays out of video mode.
        assertEquals(120, canvas.getMainLayer().getBitmap().getWidth());
        assertEquals(View.VISIBLE, main.findViewById(R.id.show_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.guide_view).getVisibility());
        assertFalse(canvas.isVideoMode());
    }

    @Test
    public void galleryVideoLoadsItsThumbnailInVideoMode() throws Exception {
        pickVideo(64, 48, 5000);
        TestSupport.idleUntil(canvas::hasMainLayer);
        assertTrue(canvas.isVideoMode());
        assertEquals(64, canvas.getMainLayer().getBitmap().getWidth());
        // A video shows the review button and hides the effects buttons.
        assertEquals(View.VISIBLE, main.findViewById(R.id.reviewButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.effectsButtonView).getVisibility());
    }

    private File pickVideo(int width, int height, int durationMs) throws Exception {
        // A temp file whose video size and length are registered for the test, then picked from
        // the gallery.
        File video = File.createTempFile("clip", ".mp4");
        TestSupport.registerVideo(video, width, height, durationMs);
        TestSupport.pickFromGallery(main, video);
        return video;
    }

    @Test
    public void longGalleryVideoLoadsOnlyOncePurchased() throws Exception {
        File shortVideo = pickVideo(64, 48, 5000);
        TestSupport.idleUntil(canvas::hasMainLayer);
        File longVideo = pickVideo(32, 24, 12500);
        // A 12.5 s video is refused where the 5 s one was accepted: the Pro dialog opens, and the
        // loaded video and its thumbnail stay.
        TestSupport.idleFor(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.iap_dialog_longvideo), shadowOf(dialog).getMessage());
        assertEquals(shortVideo.getAbsolutePath(), canvas.getMainVideoPath());
        assertEquals(64, canvas.getMainLayer().getBitmap().getWidth());

        // Marks the Pro product as owned only for this block; the finally block clears it so other
        // tests see no purchase.
        IInAppBillingService.Stub.setOwnedForTest("com.lorlalia.pro");
        try {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // The dialog's neutral button then loads the long video, which its 32 px thumbnail
            // confirms.
            TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 32);
            assertEquals(longVideo.getAbsolutePath(), canvas.getMainVideoPath());
        } finally {
            IInAppBillingService.Stub.setOwnedForTest(null);
        }
    }

    @Test
    public void cameraPhotoBecomesTheMainLayer() throws Exception {
        TestSupport.installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        openPicker(R.id.ibtnTakePhoto);
        // Camera photos use request code 1, and photo_blue.png is 80 px wide.
        assertEquals(1, TestSupport.shoot(main, TestSupport.photoFile("photo_blue.png")).requestCode);
        TestSupport.idleUntil(canvas::hasMainLayer);
        assertEquals(80, canvas.getMainLayer().getBitmap().getWidth());
    }

    @Test
    public void cameraVideoLoadsInVideoMode() throws Exception {
        TestSupport.installCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        File output = recordVideo(3000);
        TestSupport.idleUntil(canvas::hasMainLayer);
        assertTrue(canvas.isVideoMode());
        // The recorded video's path is the EXTRA_OUTPUT file that recordVideo registered.
        assertEquals(output.getAbsolutePath(), canvas.getMainVideoPath());
    }

    @Test
    public void cancelledCapturesLeaveTheLoadedVideo() throws Exception {
        File video = pickVideo(64, 48, 5000);
        TestSupport.idleUntil(canvas::hasMainLayer);
        TestSupport.installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        TestSupport.installCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        for (int button : new int[]{R.id.ibtnTakePhoto, R.id.ibtnTakeVideo}) {
            openPicker(button);
            // A cancelled photo or video capture must leave the loaded video in place.
            TestSupport.answer(main, Activity.RESULT_CANCELED, null);
            assertTrue(canvas.isVideoMode());
            assertEquals(video.getAbsolutePath(), canvas.getMainVideoPath());
        }
        TestSupport.pickFromGallery(main, TestSupport.photoFile("photo_red.png"));
        TestSupport.idleUntil(() -> !canvas.isVideoMode() && canvas.getMainLayer().getBitmap().getWidth() == 120);

        recordVideo(12000);
        // Declines the Pro dialog for a 12 s recording, so the next gallery photo loads in photo
        // mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.pickFromGallery(main, TestSupport.photoFile("photo_blue.png"));
        TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 80);
        assertFalse(canvas.isVideoMode());
        File recording = recordVideo(12000);
        // Delivers a successful purchase result straight to onActivityResult with request code
        // 1001, response code 0 and purchase data for the Pro product, after which the waiting 12
        // s recording loads.
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.lorlalia.pro\",\"purchaseState\":0}"));
        TestSupport.idleUntil(() -> canvas.isVideoMode() && recording.getAbsolutePath().equals(canvas.getMainVideoPath()));
    }

    /**
     * Records a video of the given length with the camera app; a long one shows the Pro dialog.
     */
    private File recordVideo(int durationMs) throws Exception {
        openPicker(R.id.ibtnTakeVideo);
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        // Camera video capture uses request code 6 and must name an output file.
        assertEquals(6, request.requestCode);
        File output = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Registers a 48 × 64 video of the given length at the output path before the camera
        // answers with a small generated clip.
        TestSupport.registerVideo(output, 48, 64, durationMs);
        TestSupport.shoot(main, TestSupport.makeVideo(48, 64, 1));
        // Leaves time for the length check and, for long recordings, the Pro dialog.
        TestSupport.idleFor(500);
        return output;
    }

    @Test
    public void instagramPhotoBecomesTheMainLayer() throws Exception {
        openPicker(R.id.ibtnOpenAlbum);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Instagram uses request code 10882; the test then builds each activity in the chain from
        // the intents that start it.
        assertEquals(10882, request.requestCode);
        InstagramPhotoActivity instagram = Robolectric.buildActivity(InstagramPhotoActivity.class, request.intent).setup().get();
        TestSupport.click(instagram, R.id.bt_sign_in);
        Intent pickerRequest = shadowOf(instagram).getNextStartedActivityForResult().intent;
        InstagramPhotoPickerActivity picker = Robolectric.buildActivity(InstagramPhotoPickerActivity.class, pickerRequest).setup().get();
        pickFirstPhoto(picker);
        returnResult(picker, instagram, pickerRequest);
        // Select becomes enabled once the chosen photo has loaded.
        TestSupport.idleUntil(() -> instagram.findViewById(R.id.bt_select).isEnabled());

        // A second choice that fails to load turns select off, so the first photo can't be
        // returned under its name.
        String photoUrl = shadowOf(picker).getResultIntent().getStringExtra("photoUrl");
        choosePhotoAgain(instagram, photoUrl.replace("/images/", "/images/missing_"));
        TestSupport.idleUntil(() -> instagram.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertFalse(instagram.findViewById(R.id.bt_select).isEnabled());
        choosePhotoAgain(instagram, photoUrl);
        TestSupport.idleUntil(() -> instagram.findViewById(R.id.bt_select).isEnabled());
        TestSupport.click(instagram, R.id.bt_select);
        // The Instagram activity's result reaches main against main's original request and loads
        // an 80 px photo.
        returnResult(instagram, main, request.intent);
        TestSupport.idleUntil(canvas::hasMainLayer);
        assertEquals(80, canvas.getMainLayer().getBitmap().getWidth());
    }

    /**
     * Taps the shown photo to reopen the picker, and answers it with the given address.
     */
    private void choosePhotoAgain(InstagramPhotoActivity instagram, String photoUrl) {
        TestSupport.click(instagram, R.id.imageDisplayInstagram);
        // The reopened picker is never built; its result is fed straight back with the given
        // photoUrl.
        shadowOf(instagram).receiveResult(shadowOf(instagram).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("photoUrl", photoUrl));
    }

    @Test
    public void facebookPhotoBecomesTheMainLayerAlsoWhenPickedAgain() throws Exception {
        pickFacebookPhoto();
        TestSupport.pickFromGallery(main, TestSupport.photoFile("photo_red.png"));
        // Loading another photo in between checks that a later Facebook pick still replaces the
        // main layer.
        TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 120);
        pickFacebookPhoto();
    }

    private void pickFacebookPhoto() throws Exception {
        // Clearing the Facebook token sends every pick through sign-in, including the second one.
        AccessToken.setCurrentAccessToken(null);
        openPicker(R.id.ibtnOpenFacebook);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Facebook uses request code 99.
        assertEquals(99, request.requestCode);
        FBPhotoPickerActivity facebook = Robolectric.buildActivity(FBPhotoPickerActivity.class, request.intent).setup().get();
        TestSupport.click(facebook, R.id.bt_sign_in);
        pickFirstPhoto(facebook);
        returnResult(facebook, main, request.intent);
        TestSupport.idleUntil(() -> canvas.hasMainLayer() && canvas.getMainLayer().getBitmap().getWidth() == 80);
    }

    @Test
    public void offlineInstagramAndFacebookShowTheNetworkDialog() {
        TestSupport.goOffline();
        for (int button : new int[]{R.id.ibtnOpenAlbum, R.id.ibtnOpenFacebook}) {
            openPicker(button);
            // Without network, each button shows the network-failure dialog instead of starting an
            // activity.
            assertEquals(main.getString(R.string.alert_network_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
