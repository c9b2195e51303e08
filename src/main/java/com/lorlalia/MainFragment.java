/*
 * Hosts the editing canvas: a square ImageShowView whose main layer is a picked photo or video,
 * plus a toolbar, a floating add-layer button, a hint view and a watermark. Picked media enters
 * through onMediaPicked. Videos go through a length and purchase check in onVideoRecored, and
 * photos go through onPhotoCaptured. Each path decodes a bitmap in a background AsyncTask and
 * hands it to setMainLayer on the UI thread. Gesture callbacks from the canvas keep the toolbar
 * and add button in step with the selection, and any canvas touch or new main layer clears the
 * saved flags of both export helpers so the next save exports again. The views and helpers are set
 * up in onCreateView and onActivityCreated, so the media methods assume both have run.
 */
package com.lorlalia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.lorlalia.helper.AnimationHelper;
import com.lorlalia.helper.InAppPurchaseHelper;
import com.lorlalia.helper.PhotoHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.helper.VideoHelper;
import com.lorlalia.layers.ImageLayer;
import com.lorlalia.layers.LayerObject;
import com.lorlalia.util.Constants;
import com.lorlalia.util.Logger;
import com.lorlalia.view.ImageShowView;
import com.lorlalia.widget.ToolbarWidget;

import java.io.File;
import java.io.IOException;

public class MainFragment extends Fragment {
    private ImageShowView imageShowView;
    private ToolbarWidget toolbarWidget;
    private ImageButton btnAddingLayer;

    private VideoHelper videoHelper;
    // The last picked or recorded video, held here until its length is accepted.
    private String pickedVideoPath;

    private View mPreviewView;
    private View mGuideView;

    private PhotoHelper photoHelper;

    private TextView txtWaterMark;

    /**
     * Receives gesture events from the canvas and keeps the toolbar and the add button in step
     * with the current layer selection.
     */
    ImageShowView.ShowViewGestureCallback imageShowViewCallback = new ImageShowView.ShowViewGestureCallback() {
        @Override
        public void onDoubleClickOnTextLayer(final String layerTextContent) {
            toolbarWidget.showEditTextWithText(layerTextContent);

        }

        @Override
        public void onSelectedLayer(LayerObject selectedLayer) {
            // A null selection leaves the toolbar and the add button as they are.
            if (selectedLayer != null) {
                toolbarWidget.showToolbarOfSelectedLayer(selectedLayer);
                showAddingButton();
            }
        }

        @Override
        public void onDeleteSelectedLayer() {
            // Deleting the selected layer closes the sub toolbar and hides the add button.
            toolbarWidget.hideSubToolbar(true);
            AnimationHelper.hideViewExitEnterAnimtion(btnAddingLayer);
        }

        @Override
        public void onShowAddingButton() {
            showAddingButton();
        }

        @Override
        public void onTouchMainFrame() {
            // reset saved
            videoHelper.setSavedFalse();
            photoHelper.setSavedFalse();
        }

        // Hides the add button while the main layer is selected and shows it otherwise. The
        // visibility checks stop an animation from running again on a button that is already in
        // that state.
        private void showAddingButton() {
            if (imageShowView.isMainLayerSelected() && btnAddingLayer.getVisibility() != View.GONE) {
                AnimationHelper.hideViewExitEnterAnimtion(btnAddingLayer);
            } else if (!imageShowView.isMainLayerSelected() && btnAddingLayer.getVisibility() != View.VISIBLE) {
                AnimationHelper.showViewEnterAnimtion(btnAddingLayer);
            }
        }
    };

    private OnClickListener onGuideViewClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the hint opens the photo picker toolbar.
            toolbarWidget.togglePhotoPickerToolbar();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created here, before onCreateView, because the watermark setup there reads its purchase
        // state.
        iabHelper = new InAppPurchaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // set font water mark

        txtWaterMark = (TextView) view.findViewById(R.id.txt_water_mark);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/0free_Pacifico.ttf");
        txtWaterMark.setTypeface(font);

        // remove water mark when buy pro item in app

        if (iabHelper.isPurchased()) {
            txtWaterMark.setVisibility(View.GONE);
        }

        // While the watermark is visible, tapping it opens the pro purchase dialog.
        txtWaterMark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                iabHelper.showProItemIAPDialog();
            }
        });

        // init show view

        mPreviewView = view.findViewById(R.id.show_view);
        // The canvas is a square as wide as the screen, the size a video export fills.
        mPreviewView.getLayoutParams().height = Constants.SCREEN_WIDTH(getActivity());
        imageShowView = (ImageShowView) view.findViewById(R.id.image_show_view);
        imageShowView.setContext(getActivity());
        imageShowView.setBackgroundColor(Color.WHITE);
        imageShowView.setShowViewGestureCallback(imageShowViewCallback);

        toolbarWidget = (ToolbarWidget) view.findViewById(R.id.toolbar_widget);
        toolbarWidget.registerImageShowView(imageShowView);

        mGuideView = view.findViewById(R.id.guide_view);
        mGuideView.setOnClickListener(onGuideViewClick);

        // Only the video helper keeps the canvas. The photo helper is given the canvas at each
        // export call.
        photoHelper = new PhotoHelper(getActivity());
        videoHelper = new VideoHelper(imageShowView);

        return view;
    }

    public static int REQUEST_TAKE_TEXT_PHOTO_BG = 8;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        // Menu actions apply only once a main layer exists. Without one the method returns false
        // and neither helper is called.
        if (imageShowView != null && imageShowView.hasMainLayer()) {
            // Save: when nothing has changed since the last export, it reuses the last exported
            // file through callSavedMedia instead of exporting again.
            if (id == R.id.action_save) {
                if (imageShowView.isVideoMode()) {
                    // A running video export blocks both menu actions. The toast is shown and the
                    // superclass result is returned without hiding the sub toolbar.
                    if (videoHelper.isExporting()) {
                        Toast.makeText(getActivity(), getString(R.string.mes_export_not_finish), Toast.LENGTH_LONG).show();
                        return super.onOptionsItemSelected(item);
                    }
                    if (videoHelper.isSavedOnce()) {
                        videoHelper.callSavedMedia(videoHelper.getLastSavedFile());
                    } else {
                        // The export gets the main layer's current size and the screen width,
                        // which is the side of the square canvas. The last argument is true here
                        // and false for the gallery action.
                        videoHelper.export(imageShowView.getMainLayer().getCurrentWidth(),
                                imageShowView.getMainLayer().getCurrentHeight(),
                                Constants.SCREEN_WIDTH(getActivity()),
                                true);
                    }
                } else {
                    if (photoHelper.isSavedOnce()) {
                        photoHelper.callSavedMedia(photoHelper.getLastSavedFile());
                    } else {
                        photoHelper.export(getActivity(), imageShowView, true);
                    }
                }

            } else if (id == R.id.action_save_into_galery) {
                if (imageShowView.isVideoMode()) {
                    if (videoHelper.isExporting()) {
                        Toast.makeText(getActivity(), getString(R.string.mes_export_not_finish), Toast.LENGTH_LONG).show();
                        return super.onOptionsItemSelected(item);
                    }
                    if (!videoHelper.isSavedOnce()) {
                        videoHelper.export(imageShowView.getMainLayer().getCurrentWidth(),
                                imageShowView.getMainLayer().getCurrentHeight(),
                                Constants.SCREEN_WIDTH(getActivity()),
                                false);
                    } else {
                        videoHelper.getLastSavedFile();
                        Toast.makeText(getActivity(), "Video already saved.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!photoHelper.isSavedOnce()) {
                        photoHelper.export(getActivity(), imageShowView, false);
                    } else {
                        photoHelper.getLastSavedFile();
                        Toast.makeText(getActivity(), "Photo already saved.", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Reached after either action, or after any other menu item, whenever a main layer
            // exists.
            toolbarWidget.hideSubToolbar(true);
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The add button is looked up in the activity's view hierarchy, so this happens only after
        // the activity has created its views. The gesture callbacks use the button, so they rely
        // on this having run.
        btnAddingLayer = (ImageButton) getActivity().findViewById(R.id.btn_adding);
        btnAddingLayer.setOnClickListener(onAddingButtonClick);
    }

    public void repostVideo() {
        // re-run the long video check when the picked video is over 10s
        if (imageShowView == null || pickedVideoPath == null || !isVideo(pickedVideoPath)) {
            return;
        }
        // Clearing the capture flag here means that later isVideo checks go by the file extension
        // alone.
        Constants.isVideoCaptured = false;

        MediaPlayer mp;
        try {
            // MediaPlayer.create returns null when it cannot open the file. The resulting
            // exception is caught below.
            mp = MediaPlayer.create(getActivity(), Uri.fromFile(new File(pickedVideoPath)));
            // Only a video longer than 10,000 ms goes back through onVideoRecored. For example,
            // 12,500 ms does and 8,000 ms does not.
            if (mp.getDuration() > 10000) {
                onVideoRecored();
            }
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Videos over 10 s (duration in ms, for example 12,500 > 10,000) need the long-video purchase.
     * Without it the dialog is shown and loading stops, and the canvas keeps its main video. A
     * successful purchase calls this method again through onSSPurchasedSuccess.
     */
    public void onVideoRecored() {
        // Stays 0 when the file cannot be opened, and then the purchase check below is not
        // applied.
        int sec = 0;
        try
        {
            MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.fromFile(new File(pickedVideoPath)));
            sec = mp.getDuration();
            mp.release();
            Logger.logTCV("log_tagpath "+pickedVideoPath);
            Logger.logTCV("sec "+sec);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        if (sec > 10000) {
            // A fresh purchase helper is used for this check, with the fragment's
            // onSSPurchasedSuccess registered as its success callback.
            InAppPurchaseHelper iab = new InAppPurchaseHelper(getActivity());

            if (!iab.isPurchased()) {
                iab.setOnSSPurchasedSuccess(onSSPurchasedSuccess);

                iab.showLongVideoIAPDialog();

                return;
            }
        }
        // update again for repost
        Constants.isVideoCaptured = false;

        if (pickedVideoPath == null) {
            return;
        }
        // The path is stored on the canvas before the task starts, because the background step
        // reads it back from there.
        imageShowView.setMainVideoPath(pickedVideoPath);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                File vFile = new File(imageShowView.getMainVideoPath());
                // A full-screen-kind frame of the video becomes the main layer's bitmap. A null
                // result, such as for an unreadable file, leaves the canvas unchanged.
                return ThumbnailUtils.createVideoThumbnail(vFile.getAbsolutePath(), Thumbnails.FULL_SCREEN_KIND);
            }

            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // Runs on the UI thread. It switches the toolbar to video mode, drops the
                    // hint, and keeps the layer's angles if it replaces an existing main layer.
                    toolbarWidget.updateVideoMode();
                    hideHint();
                    setMainLayer(bitmap, true);

                }

            }

            ;

        }.execute();
    }

    public void onPhotoCaptured() {
        // Needs a main photo path to be set first, as onMediaPicked does.
        if (imageShowView.getMainPhotoPath() == null) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Decoding runs off the UI thread and is bounded by the canvas's current size.
                return loadPhoto(imageShowView.getMainPhotoPath());
            }

            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    toolbarWidget.updatePhotoMode();
                    hideHint();
                    setMainLayer(bitmap, true);

                }

            }

            ;

        }.execute();
    }

    public void onBackgroundPhotoEnhanced() {
        if (imageShowView.getEnhancedBackgroundPhotoPath() == null) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // The enhanced path is also saved as the current background photo, which
                // ReviewVideoActivity reads back to draw its background.
                new SSSharePreference(getActivity()).setCurrentBackgroundPhoto(imageShowView.getEnhancedBackgroundPhotoPath());
                return loadPhoto(imageShowView.getEnhancedBackgroundPhotoPath());
            }

            protected void onPostExecute(Bitmap bitmap) {
                // The bitmap goes onto the canvas as its image drawable, not as a layer.
                imageShowView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            ;

        }.execute();
    }

    public void onBackgroundPhotoCaptured() {
        if (imageShowView.getBackgroundPhotoPath() == null) {
            return;
        }
        File enhancedPhotoFile;

        try {
            // A unique file is reserved and its path stored on the canvas before the editor
            // starts. This gives the edited result a known destination, which
            // onBackgroundPhotoEnhanced later loads.
            enhancedPhotoFile = PhotoHelper.createUniqueFile(getActivity());
            imageShowView.setEnhancedBackgroundPhotoPath(enhancedPhotoFile.getAbsolutePath());

            // The Aviary editor reads the picked background from a file URI and writes a 1
            // megapixel JPEG at quality 100 to that destination.
            Intent aviaryIntent = new AviaryIntent.Builder(getActivity()).setData(Uri.parse("file://" + imageShowView.getBackgroundPhotoPath()))
                    .withOutput(Uri.parse("file://" + imageShowView.getEnhancedBackgroundPhotoPath())).withOutputFormat(Bitmap.CompressFormat.JPEG)
                    .withOutputSize(MegaPixels.Mp1).withOutputQuality(100).build();

            // Started on the activity, so the result returns to the activity under request code 5,
            // not to this fragment.
            getActivity().startActivityForResult(aviaryIntent, 5);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the path makes a later onBackgroundPhotoEnhanced call return early.
            imageShowView.setEnhancedBackgroundPhotoPath(null);
        }
    }

    public void onPhotoEnhanced() {
        if (imageShowView.getEnhancedMainPhotoPath() == null) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadPhoto(imageShowView.getEnhancedMainPhotoPath());
            }

            protected void onPostExecute(Bitmap bitmap) {
                hideHint();
                // Unlike a new capture, an enhanced photo replaces the main layer without keeping
                // its angles.
                setMainLayer(bitmap, false);
                mPreviewView.setVisibility(View.VISIBLE);

                // Clearing the path after use makes a repeated call do nothing until a new
                // enhanced path is set.
                imageShowView.setEnhancedMainPhotoPath(null);

            }

            ;

        }.execute();
    }

    private void hideHint() {
        mGuideView.setVisibility(View.GONE);
    }

    OnClickListener onAddingButtonClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            imageShowView.addNewLayer();
        }
    };

    /**
     * Replaces the bitmap of an existing main layer, passing keepAngles through, or creates the
     * first main layer and shows the preview. A null bitmap changes nothing, including the saved
     * flags.
     */
    private void setMainLayer(Bitmap bitmap, boolean keepAngles) {
        if (bitmap == null) {
            return;
        }
        // A new main photo or video is not yet saved.
        videoHelper.setSavedFalse();
        photoHelper.setSavedFalse();
        if (imageShowView.hasMainLayer()) {
            imageShowView.updateMainLayer(bitmap, keepAngles);
        } else {
            ImageLayer mainLayer = new ImageLayer(bitmap);
            imageShowView.addMainLayer(mainLayer);

            mPreviewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bounds the decode to the canvas's current width and height, which are known only after
     * layout.
     */
    private Bitmap loadPhoto(String photoPath) {
        int maxWidth = imageShowView.getWidth();
        int maxHeight = imageShowView.getHeight();

        return photoHelper.loadPhoto(photoPath, maxWidth, maxHeight);
    }

    /**
     * Routes a picked file. A video is held in pickedVideoPath for the length check, and anything
     * else becomes the main photo path. A null path is ignored.
     */
    public void onMediaPicked(String mediaPath) {
        if (mediaPath == null) {
            return;
        }
        Log.d("log_tag", "onMediaPicked mediaPath " + mediaPath);

        if (isVideo(mediaPath)) {
            pickedVideoPath = mediaPath;
            onVideoRecored();
        } else {
            imageShowView.setMainPhotoPath(mediaPath);

            onPhotoCaptured();
        }

    }

    /**
     * A null path falls back to the active text layer's current background photo, which is then
     * reloaded within the current canvas size. With neither path, nothing changes. The decode runs
     * on the calling thread.
     */
    public void onTextBackgroundPhotoPick(String imagePath) {
        if (imagePath == null) {
            imagePath = imageShowView.getActiveTextLayer().getBackgroundPhotoPath();
        }
        if (imagePath == null) {
            return;
        }
        imageShowView.updateTextLayerBackgroundPhoto(loadPhoto(imagePath));
    }

    /**
     * A file counts as a video if it ends in .mp4 or .3gp, or for any path at all while the global
     * capture flag is set. onVideoRecored and repostVideo clear that flag.
     */
    private boolean isVideo(String mediaPath) {
        return mediaPath.endsWith(".mp4") || mediaPath.endsWith(".3gp") || Constants.isVideoCaptured;
    }

    /**
     * Returns true only when a sub toolbar was showing and has been hidden, so the caller can tell
     * whether anything was closed.
     */
    public boolean hideToolbar() {
        if (toolbarWidget.isShowing()) {
            toolbarWidget.hideSubToolbar(true);
            return true;
        }
        return false;
    }

    /**
     * Created in onCreate and used for the watermark. onVideoRecored creates its own helper for
     * the long-video check.
     */
    InAppPurchaseHelper iabHelper;

    public void removeWaterMark() {
        txtWaterMark.setVisibility(View.GONE);
    }

    InAppPurchaseHelper.OnSSPurchasedSuccess onSSPurchasedSuccess = new InAppPurchaseHelper.OnSSPurchasedSuccess() {

        @Override
        public void onSSPurchaseSuccess(boolean success) {
            // When success is false nothing happens, so the picked video stays unloaded and the
            // canvas keeps its previous main layer.
            if (success) {

                onVideoRecored();
            }
        }
    };
}
