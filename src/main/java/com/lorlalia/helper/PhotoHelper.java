/*
 * Exports the on-screen image composition as a JPEG, and loads photos from disk scaled down and
 * rotated by their EXIF orientation. export shows a progress dialog, calls prepareToExport on the
 * view, then in an AsyncTask has the UI thread render the view's parent FrameLayout into its
 * drawing cache while the worker thread waits for that bitmap and saves it under rootDir plus a
 * sub folder. The result sets isSavedOnce and lastSavedFile, which callers read later to share
 * again without exporting; on failure both are reset.
 */
package com.lorlalia.helper;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlalia.R;
import com.lorlalia.view.ImageShowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Manage listing and exporting photo
 * 
 */
public class PhotoHelper extends MediaHelper {

	protected ProgressDialog progressDialog;
	/**
	 * The dialog is held both strongly and through this weak reference, which onPostExecute reads
	 * in order to dismiss it.
	 */
	WeakReference<ProgressDialog> progressDialogRef;

	private Context mContext = null;
	/**
	 * A file URI parsed from the saved path; null after a failed export.
	 */
	private Uri lastSavedFile;
	private boolean isSavedOnce = false;
	public PhotoHelper(Context context) {
		super(context);
		mContext = context;
		// Init progress dialog
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setMessage(context.getString(R.string.exporting_msg));
		progressDialog.setIndeterminate(true);
		progressDialogRef = new WeakReference<ProgressDialog>(progressDialog);
	}

	/**
	 * Must be called on the UI thread, since it shows the dialog and starts the AsyncTask; isShare
	 * chooses between a success toast and the share chooser.
	 */
	public void export(final Context context,
			final ImageShowView imageShowView, final boolean isShare) {

		progressDialog.show();

		new AsyncTask<Void, Void, Uri>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Prepare for export
				imageShowView.prepareToExport();
			}

			// Call export and load in background
			@Override
			protected Uri doInBackground(Void... voids) {
				// Runs off the UI thread and blocks until the drawing posted inside export
				// completes.
				return export(imageShowView, context.getString(R.string.photo_folder));
			}

			// Share to social after exported
			protected void onPostExecute(Uri uri) {
				// Set first, then rolled back in the failure branch below.
				isSavedOnce = true;
				PhotoHelper.this.lastSavedFile = uri;
				if (!isShare && uri != null) {
					Toast.makeText(context, "Exported photo successfully",
							Toast.LENGTH_LONG).show();
				} else if (isShare && uri != null) {
					shareMedia(context, uri);
				} else {
					Toast.makeText(context, "Exported photo fail, please try again",
							Toast.LENGTH_LONG).show();
					isSavedOnce = false;
					PhotoHelper.this.lastSavedFile = null;
				}

                // Dismiss progress dialog
				ProgressDialog dialog = progressDialogRef.get();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}.execute();

	}

	/**
	 * Export photo to the app folder
	 * @return uri of the exported file, or null when saving failed
	 */
	private Uri export(ImageView imv, String subFolder) {
		Uri uri = null;
		
		// Captures the parent, so anything layered over the image in the same FrameLayout is
		// included; a parent of any other type makes this cast throw ClassCastException.
		final FrameLayout cp = (FrameLayout) imv.getParent();
	
		// The views are drawn on the UI thread; this background thread waits for the bitmap.
		FutureTask<Bitmap> drawing = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				cp.setDrawingCacheEnabled(true);
				cp.buildDrawingCache();
				return cp.getDrawingCache();
			}
		});
		// Posting runs the capture on the UI thread, where views are drawn, while get waits here
		// on the worker thread; calling this from the UI thread would block forever, since the
		// posted task could never run.
		cp.post(drawing);
		Bitmap bitmap;
		try {
			bitmap = drawing.get();
		} catch (Exception e) {
			// Capture failures and interruptions are rethrown unchecked rather than returned as
			// null.
			throw new RuntimeException(e);
		}
		// A null name makes the save use a unique temporary file name.
		final String path = saveBitmapToLorlaLiaDirectory( imv.getContext(), bitmap, subFolder, null);

		if (path != null) {
			// The path returned for a new file is already a file URI string, so parsing restores
			// the Uri.
			uri = Uri.parse(path);
		}

		return uri;
	}

	/**
	 * Load photo bitmap from photo path with target size
	 * 
	 * @param photoPath
	 *            Path of the photo
	 * @param targetWidth
	 *            desired photo width
	 * @param targetHeight
	 *            desired photo height
	 * 
	 * @return loaded bitmap
	 */
	public Bitmap loadPhoto(String photoPath, int targetWidth, int targetHeight) {

		Log.i("TCV", "load photo " + photoPath);
		Bitmap bitmap = null;

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		int scaleFactor = 1;
		if (targetWidth > 0 || targetHeight > 0) {

			// Example: a 4000x3000 photo with a 1000x1000 target gives min(4.0, 3.0) = 3, so the
			// decoder subsamples instead of loading full size.
			scaleFactor = Math.round(Math.min((float) photoW / targetWidth,
					(float) photoH / targetHeight));
		}
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

		int orientation = 0; // rotation angle in degrees, 0 means no rotation
		try {
			ExifInterface exif = new ExifInterface(photoPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Maps the EXIF tag codes to degrees; flipped and transverse orientations fall to
			// default and stay unrotated.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			default:
				orientation = 0;
				break;
			}
		} catch (IOException e) {
			// A failed EXIF read leaves orientation at 0, so the bitmap is returned unrotated.
			e.printStackTrace();
		}
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			// Produces a new bitmap; for 90 or 270 degrees its width and height are swapped.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		return bitmap;
	}

	/**
	 * Save bitmap data to the app folder
	 * 
	 * @param context
	 *            Screen context include photo data which will be saved
	 */
	public String saveBitmapToLorlaLiaDirectory(Context context,
			Bitmap bitmap, String subFolder, String photoSaveName) {
		// Given a name, an existing file with that name is returned as a plain absolute path
		// without writing anything. Without a name, createTempFile adds random characters to the
		// timestamp prefix, so names do not collide. The image is written as a quality-100 JPEG,
		// registered in the media store, and returned as a file URI string, or null on any
		// exception.
		String imageFileName = photoSaveName;
		if (photoSaveName == null) {
			imageFileName = generateUniqueFileName();
		}
		Log.d("log_tag", " saveBitmapToLorlaLiaDirectory " + imageFileName);
		File appDir = new File(rootDir + subFolder);
		// mkdirs also creates rootDir if it is missing.
		appDir.mkdirs();

		Log.i("TCV", appDir.getAbsolutePath());

		try {
			File image;
			if (photoSaveName == null) {
				image = File.createTempFile(imageFileName, /* prefix */
						".jpg", /* suffix */
						appDir /* directory */
				);	
			}else{
				// .jpg is appended to the given name.
				image =  new File(appDir, imageFileName+".jpg");
				if (image.exists()) {
					return image.getAbsolutePath();
				}
			}
			Log.d("log_tag", " saveBitmapToLorlaLiaDirectory after generate"+image.getAbsolutePath());
			
			FileOutputStream out = new FileOutputStream(image);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				// Closes the stream even if compress throws.
				out.close();
			}
			// The media store result is discarded; the value returned below is the file URI.
			addImageToGallery(context,image.getAbsolutePath(),
					"Square Sized", "Square Sized" + subFolder, false);
			
			Uri uri = Uri.fromFile(image);
			if(uri == null) {
				  ContentValues values = new ContentValues(3);
                  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                  values.put(MediaStore.Images.ImageColumns.DATA, image.getAbsolutePath());
                  ContentResolver contentResolver = context.getContentResolver();
                  uri = contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
			}
            Log.d("log_tag","PhotoHelper saveBitmapToLorlaLiaDirectory() -> content uri "+uri);
			return uri.toString();
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 *@return :Check trang thai export
	 * */

	public boolean isSavedOnce() {
		return isSavedOnce;
	}

	/**
	 *Tra ve Uri cua file duoc export 
	 *@return : lastSavedFile
	 * */
	public Uri getLastSavedFile() {
		return lastSavedFile;
	}
	/**
	 *Share the given exported file
	 * */
	public void callSavedMedia(Uri lastSavedFile) {
		// Shares whatever Uri is passed; shareMedia ignores null.
		shareMedia(mContext, lastSavedFile);
	}

	/**
	 *Reset the export state
	 * */
	public void setSavedFalse() {
		// Clears only the flag; lastSavedFile keeps the previous Uri.
		isSavedOnce = false;
	}
}
