/*
 * Exports the video shown in an ImageShowView as a square mp4. It renders the view's overlay to a
 * temporary PNG, builds an ffmpeg filter chain around it and runs the command through
 * FFMpegHelper, then registers the result with the gallery and can share it. export sets
 * isExporting and shows the dialog; the asynchronous handler later clears the flag, dismisses the
 * dialog and records lastSavedFile and isSavedOnce. Cancelling the dialog stops encoding through
 * cancelListener, and callSavedMedia can reshare a saved uri such as the one from
 * getLastSavedFile.
 */
package com.lorlalia.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.lorlalia.R;
import com.lorlalia.ffmpeg.FFMpegCommandBuilder;
import com.lorlalia.ffmpeg.FFMpegHelper;
import com.lorlalia.ffmpeg.FFMpegVideoFilter;
import com.lorlalia.ffmpeg.VideoCropFilter;
import com.lorlalia.ffmpeg.VideoOverlayFilter;
import com.lorlalia.ffmpeg.VideoPaddingFilter;
import com.lorlalia.ffmpeg.VideoScaleFilter;
import com.lorlalia.ffmpeg.VideoTransposeFilter;
import com.lorlalia.util.Logger;
import com.lorlalia.view.EncodingDialog;
import com.lorlalia.view.ImageShowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VideoHelper extends MediaHelper {

	ImageShowView imageShowView;
	FFMpegHelper ffmpeg;
	String videoDir;
	EncodingDialog dialog;
	/**
	 * True from the start of export until the ffmpeg handler reports success or failure.
	 */
	private boolean isExporting = false;
	/**
	 * Set on a successful export; cleared on failure or by setSavedFalse.
	 */
	private boolean isSavedOnce = false;
	Context context;
	String tempDir;
	/**
	 * One fixed overlay file is reused by every export: saveOverlayPNG overwrites it, and the
	 * constructor and a successful export delete it.
	 */
	File tempOverlay;
	/**
	 * Content uri of the last successful export, or null after a failure.
	 */
	private Uri lastSavedFile;
	
	public VideoHelper(ImageShowView imageShowView) {
		super(imageShowView.getContext());
		this.imageShowView = imageShowView;
		this.context = imageShowView.getContext();
		// rootDir comes from MediaHelper; mkdir creates only the last folder level and its result
		// is ignored.
		videoDir = rootDir + context.getString(2131165463) + "/";
		File videoDirFolder = new File(videoDir);
		videoDirFolder.mkdir();
		tempDir=rootDir+context.getString(R.string.app_name_temp)+"/";
		File f = new File(tempDir);
		f.mkdir();
		tempOverlay=new File(tempDir, "temp_overlay.png");
		// Removes an overlay PNG left behind by an earlier run.
		if(tempOverlay.exists()==true)
		{
			tempOverlay.delete();
		}
		dialog = new EncodingDialog(context);
		dialog.setListener(cancelListener);
		ffmpeg = new FFMpegHelper(context);
	}

	/**
	 * As a field initializer this runs before the constructor body, so it is already set when it
	 * is passed to the dialog; ffmpeg is read only when onCancel fires.
	 */
	EncodingDialog.OnCancelEncodeListener cancelListener = new EncodingDialog.OnCancelEncodeListener() {
		@Override
		public void onCancel() {
			ffmpeg.stopEncoding();
		}
	};
	
	/**
	 * videoWidth and videoHeight are the size the video is scaled to inside a squareSize square.
	 * The call returns at once, and the outcome arrives in the handler below.
	 */
	public void export(int videoWidth, int videoHeight, int squareSize,final boolean isShare) {
		isExporting = true;
		dialog.show();
		final String outputPath = videoDir + generateUniqueFileName() + ".mp4";
		// Building the command also writes the overlay PNG that the command reads.
		String overlayFilterCommand = buildFFMpegCommand(videoWidth, videoHeight, squareSize, outputPath);
		Logger.logTCV("overlayFilterCommand "+ overlayFilterCommand);
		ffmpeg.execute(overlayFilterCommand, new ExecuteBinaryResponseHandler() {

			@Override
			public void onSuccess(String message) {
				Logger.logTCV("onSuccess " + message);
				isSavedOnce = true;
				isExporting = false;
				dialog.dismiss();
				// The overlay PNG is deleted only after success.
				tempOverlay.delete();
				Toast.makeText(context, context.getString(R.string.vdo_exported), Toast.LENGTH_LONG).show();
				Uri uri = MediaHelper.addImageToGallery(context, outputPath, "Square Sized", "Square Sized Exported Video", true);
				// These values are used only by the fallback insert below.
				ContentValues values = new ContentValues(4);
				long current = System.currentTimeMillis();
				values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Images.ImageColumns.DATA, outputPath);
				ContentResolver resolver = context.getContentResolver();
				// The gallery's uri is the one shared; only when the gallery gives none is the
				// internal volume asked, and a null from it too makes shareMedia do nothing.
				if (uri == null) {
					uri = resolver.insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
				}
				Log.d("log_tag", "VideoHelper export() outputPath -> content uri " + uri);
				lastSavedFile = uri;
				if (isShare)
				{
					shareMedia(context, uri);
				}
			}

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onFailure(String message) {
				// Clearing both fields keeps isSavedOnce and getLastSavedFile from pointing at an
				// earlier export after a failed one.
				isSavedOnce = false;
				lastSavedFile = null;
				Toast.makeText(context, context.getString(R.string.vdo_not_exported), Toast.LENGTH_LONG).show();
				Logger.logTCV("onFailure " + message);
				isExporting = false;
				dialog.dismiss();
			}

		});

	}

	/**
	 * Filters are added in the order transpose, scale, crop, pad and overlay. For example, 800x600
	 * in a 1080 square needs no crop and is padded white at offsets 140,240. 1080x1920 in a 1080
	 * square has zero padding and is cropped to 1080x1080 at 0,420.
	 */
	private String buildFFMpegCommand(int videoWidth, int videoHeight, int squareSize, String outputPath) {

		ArrayList<FFMpegVideoFilter> filters = new ArrayList<FFMpegVideoFilter>();
		// Returns null if writing the PNG failed, and that path is still passed to the builder.
		String overlayImage = exportOverlayImage();
		String intputPath = imageShowView.getMainVideoPath();
		// Padding comes from the scaled size before cropping, and max clamps it to 0 for a side
		// larger than the square. Integer division drops an odd pixel, e.g. (1080-801)/2 = 139.
		int paddingHorizental = Math.max(0, (squareSize - videoWidth) / 2);
		int paddingVertical = Math.max(0, (squareSize - videoHeight) / 2);
		// Transposing is considered only for portrait sizes.
		if (videoHeight > videoWidth) {

			// Only portrait input whose rotation tag is 90 or 270 (frames stored landscape) gets a
			// transpose filter; landscape, square and untagged input skip it.
			int transFrom = 0;
			try {
				// Need to check phone version greater 4.2.2
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

					// For Metadata check it supports android 4.2.2 or greater
					// only
					MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
					mediaRetriever.setDataSource(intputPath);
					// This frame fetch is outside the version check's reason but inside the try,
					// so a failure here also leaves the video untransposed.
					mediaRetriever.getFrameAtTime();
					String rotation = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					mediaRetriever.release();

					// A rotation of "270" selects transpose mode 2 and "90" mode 1; any other tag
					// adds none, and a null rotation throws here and is swallowed below.
					if (rotation.equals("270")) {
						transFrom = 2;
					} else if (rotation.equals("90")) {
						transFrom = 1;
					}
					Log.e("Rotation", rotation);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (transFrom != 0) {
				filters.add(new VideoTransposeFilter(transFrom));
			}
		}

		// scaling the video
		filters.add(new VideoScaleFilter(videoWidth, videoHeight));

		// means crop needed
		if (videoHeight > squareSize || videoWidth > squareSize) {
			// Cropping centres the square on any side larger than squareSize and keeps a smaller
			// side whole; e.g. 1920x1080 in a 1080 square gives a 1080x1080 crop at x 420, y 0.
			int cropX = Math.max(0, (videoWidth - squareSize) / 2);
			int cropY = Math.max(0, (videoHeight - squareSize) / 2);
			int cropWidth = (videoWidth > squareSize) ? squareSize : videoWidth;
			int cropHeight = (videoHeight > squareSize) ? squareSize : videoHeight;
			filters.add(new VideoCropFilter(cropWidth, cropHeight, cropX, cropY));
		}

		// Pads to exactly squareSize on both sides, filling with white.
		filters.add(new VideoPaddingFilter(squareSize, squareSize, paddingHorizental, paddingVertical, "white"));

		// The overlay is placed at the top-left corner of the padded square.
		filters.add(new VideoOverlayFilter(0, 0));

		FFMpegCommandBuilder builder = new FFMpegCommandBuilder();
		String ffmpegCommand = builder.withInputVideo(intputPath).withOverlay(overlayImage).withVideoFilters(filters).withOuputVideo(outputPath).build();
		Logger.logTCV(ffmpegCommand);
		return ffmpegCommand;
	}

	@Override
	protected void shareMedia(Context context, Uri fileUri) {
		if (fileUri != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.setType("video/mp4");
			context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.send_to)));
		}		
	}

	/**
	 * Returns the absolute path of the written PNG, or null on an IOException.
	 */
	public String exportOverlayImage() {
		Bitmap overlayImage = imageShowView.renderOverlayImage();
		return saveOverlayPNG(overlayImage);
	}

	private String saveOverlayPNG(Bitmap overlayImage) {
		String path = null;
		try {
			// The stream is closed in finally even if compress throws, and path stays null unless
			// the whole write succeeds.
			FileOutputStream out = new FileOutputStream(tempOverlay);
			try {
				overlayImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			path = tempOverlay.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	public boolean isExporting() {
		return isExporting;
	}

	public boolean isSavedOnce() {
		return isSavedOnce;
	}

	public Uri getLastSavedFile() {
		return lastSavedFile;
	}

	public void callSavedMedia(Uri fileUri) {
		shareMedia(context, fileUri);
	}

	public void setSavedFalse() {
		isSavedOnce=false;
	}
	
}
