/*
 * Lets the user pick an Instagram photo and returns it to the caller saved as a local file.
 * onCreate sets up InstagramApp sign-in; with a stored token it goes straight to
 * InstagramPhotoPickerActivity under request 99, otherwise sign-in authorizes and
 * listener.onSuccess opens the picker. The picker's photoUrl result is loaded through ImageLoader
 * into bitmap and the preview, and select saves that bitmap with PhotoHelper and returns its path.
 * A picker that returns no data ends the activity as cancelled.
 */
package com.lorlalia.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.dina.oauth.instagram.InstagramApp;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorlalia.R;
import com.lorlalia.helper.PhotoHelper;

public class InstagramPhotoActivity extends Activity {

	private InstagramApp mApp;
	ImageView mImageView;
	private View layoutContainer;
	ProgressBar progressBar;
	RelativeLayout lay_login;
	Button bt_sign_in, bt_select;
	ImageLoader imageLoader;
	/**
	 * The photo loaded for the current photoUrl; it is null from a new pick until that load
	 * completes.
	 */
	private Bitmap bitmap;
	String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_instagram_photo);

		layoutContainer = findViewById(R.id.container_instagram);
		mApp = new InstagramApp(this, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", "instagram://connect");
		mApp.setListener(listener);

		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();

		progressBar = (ProgressBar) findViewById(R.id.loading);
		lay_login = (RelativeLayout) findViewById(R.id.lay_login);
		bt_sign_in = (Button) findViewById(R.id.bt_sign_in);
		bt_sign_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Authorization is skipped when a token is already stored.
				if (mApp.hasAccessToken()) {
					showInstagramPhotoPicker(mApp.getAccessToken());
				} else {
					mApp.authorize();
				}
			}
		});

		bt_select = (Button) findViewById(R.id.bt_select);
		// Stays disabled until a photo load completes.
		bt_select.setEnabled(false);
		bt_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TCV", "phto URL " + photoUrl);
				// The name is the last path segment of the url, e.g. "a/b/pic.jpg?x=1" gives
				// "pic.jpg?x=1".
				String tempSplit[] = photoUrl.split("/");
				String photoName = tempSplit[tempSplit.length - 1];
				Log.i("TCV", "photoName " + photoName);
				// With no loaded bitmap the activity finishes without setting a result, so the
				// caller receives RESULT_CANCELED.
				if (bitmap != null) {

					// The file name is a string resource, then "_instagram_", then the photo name.
					String imageName = getString(2131165442) + "_instagram_" + photoName;
					PhotoHelper photoHelper = new PhotoHelper(InstagramPhotoActivity.this);
					String selectedPhoto = photoHelper.saveBitmapToLorlaLiaDirectory(InstagramPhotoActivity.this, bitmap, getString(R.string.bg_images_dir), imageName);
					Intent resultPhoto = new Intent();
					// The caller must read this key, whatever its name says, to get the path
					// returned by saveBitmapToLorlaLiaDirectory.
					resultPhoto.putExtra("saved_facebook_photo_uri", selectedPhoto);
					setResult(RESULT_OK, resultPhoto);
				}
				finish();
			}
		});

		mImageView = (ImageView) findViewById(R.id.imageDisplayInstagram);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview reopens the picker so another photo can be chosen.
				if (mImageView.getVisibility() == View.VISIBLE) {
					showInstagramPhotoPicker(mApp.getAccessToken());
				}
			}
		});
		// With a stored token the picker opens as soon as the activity is created.
		if (mApp.hasAccessToken()) {
			showInstagramPhotoPicker(mApp.getAccessToken());
		}
	}

	InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

		@Override
		public void onSuccess() {
			if (mApp.hasAccessToken()) {
				showInstagramPhotoPicker(mApp.getAccessToken());

			}
		}

		@Override
		public void onFail(String error) {
			Toast.makeText(InstagramPhotoActivity.this, error, Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 99 matches the request code used in showInstagramPhotoPicker.
		case 99:
			// A picker closed without a result cancels the whole flow.
			if (data == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// Shows the container again, which was hidden when the picker was launched.
				layoutContainer.setVisibility(View.VISIBLE);
				photoUrl = data.getStringExtra("photoUrl");
				// A null or empty url leaves the earlier photo and select state unchanged.
				if (photoUrl != null && !photoUrl.isEmpty()) {
					// The earlier photo is dropped, so select waits for this one.
					bitmap = null;
					bt_select.setEnabled(false);
					mImageView.setVisibility(View.VISIBLE);
					bt_select.setVisibility(View.VISIBLE);
					lay_login.setVisibility(View.GONE);
					imageLoader.loadImage(photoUrl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							// Select stays disabled after a failed load.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A late load of an earlier choice is not this photo.
							if (!imageUri.equals(photoUrl)) {
								return;
							}
							bt_select.setEnabled(true);
							bitmap = loadedImage;
							mImageView.setImageBitmap(loadedImage);
							progressBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
				}

			}
			break;
		default:

			break;
		}
	}

	private void showInstagramPhotoPicker(String access_token) {
		// The container is hidden while the picker is open and shown again when it returns.
		layoutContainer.setVisibility(View.GONE);
		Intent i = new Intent(this, InstagramPhotoPickerActivity.class);
		i.putExtra("access_token", access_token);
		startActivityForResult(i, 99);
		
	}
}
