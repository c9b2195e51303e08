package com.lorlalia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorlalia.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for export helpers; rootDir is the app folder under the public Pictures directory, ending
 * with "/".
 */
public class MediaHelper {
	protected String rootDir;

	public MediaHelper(Context context) {
		rootDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath() + "/" + context.getString(R.string.app_folder) + "/";
		// mkdir creates only the last level, and its result is ignored.
		new File(rootDir).mkdir();
	}

	/**
	 * Add media to gallery
	 * 
	 * @return content uri of the inserted media
	 */
	public static Uri addImageToGallery(Context context, final String filepath,
			final String title, final String description, final boolean isVideo) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.DATE_TAKEN,
				System.currentTimeMillis());

		// The DATA column stores the absolute file path.
		values.put(MediaStore.Images.ImageColumns.DATA, filepath);

		Uri uri;
		if (isVideo) {
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			uri = context.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		// insert may return null when the row cannot be added; the caller must handle that.
		return uri;
	}
	/**
	 * Share photo on social network
	 */
	protected void shareMedia(Context context, Uri uri) {
		// A null uri does nothing, so failed exports open no share chooser.
		if (uri != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			// TODO: Setup real type of the media (video or image)
			shareIntent.setType("image/jpeg");
			context.startActivity(Intent.createChooser(shareIntent, context
					.getResources().getText(R.string.share_media)));
		}
	}
	

	/**
	 * Generate a unique file name with using timestamp
	 * 
	 * @return unique file name (not include extension)
	 */
	protected static String generateUniqueFileName() {
		// Second resolution only, so two calls within the same second return the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The leading dot makes the file hidden on Unix-like filesystems.
		return ".ss_" + timeStamp;
	}
	/**
	 * Create an uniquee file which is hidden file before photo exported
	 */
	public static File createUniqueFile(Context context)
			throws IOException {
		// Null when external storage is not available; createTempFile then uses the default temp
		// directory.
		File storageDir = context.getExternalCacheDir();
		// createTempFile inserts random digits after the prefix, so names from the same second do
		// not collide. The empty suffix leaves the file without an extension.
		return File.createTempFile(generateUniqueFileName(), /* prefix */
				"", /* suffix */
				storageDir /* directory */
		);
	}
}
