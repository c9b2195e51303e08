/*
 * Shows the user's uploaded Facebook photos in a grid. If a token is already stored, the photos
 * load at once; otherwise the user signs in first through the sign-in button. loadPhotos fetches
 * and parses the Graph API list on a background thread and fills the grid on the UI thread. A tap
 * downloads the full-size image through ImageLoader and writes it with PhotoHelper into the
 * background images folder. The activity then finishes with the saved file's path, which
 * MainActivity reads back through getPath.
 */
package com.lorlalia.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorlalia.R;
import com.lorlalia.helper.PhotoHelper;
import com.lorlalia.instagram.model.InstagramPhoto;
import com.lorlalia.instagram.model.InstagramPhotoArrayAdapter;
import com.lorlalia.util.Constants;
import com.lorlalia.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user sign in to Facebook and pick one of their photos. The picked photo is saved like
 * the Instagram screen saves its photo and returned as "saved_facebook_photo_uri".
 */
public class FBPhotoPickerActivity extends Activity {
    /**
     * Visible only when no token is stored, and hidden as soon as loading starts.
     */
    private View btSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        btSignIn = findViewById(R.id.bt_sign_in);
        btSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for user_photos. A successful sign-in goes straight to loadPhotos with
                // the new token, and an error is shown as a toast.
                LoginManager.getInstance().logIn(FBPhotoPickerActivity.this, Arrays.asList("user_photos"),
                        new LoginManager.LoginCallback() {
                            @Override
                            public void onSuccess(AccessToken token) {
                                loadPhotos(token.getToken());
                            }

                            @Override
                            public void onError(String error) {
                                Toast.makeText(FBPhotoPickerActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        // A token kept from an earlier sign-in skips the button entirely.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            loadPhotos(token.getToken());
        } else {
            btSignIn.setVisibility(View.VISIBLE);
        }
    }

    private void loadPhotos(String accessToken) {
        btSignIn.setVisibility(View.GONE);
        // Asks only for the id and images fields, and readPhotos reads just the images.
        final String address = Constants.graphApiAddress() + "me/photos?type=uploaded&fields=id,images&access_token=" + accessToken;
        new AsyncTask<Void, Void, List<InstagramPhoto>>() {
            @Override
            protected List<InstagramPhoto> doInBackground(Void... params) {
                return readPhotos(address);
            }

            @Override
            protected void onPostExecute(final List<InstagramPhoto> photos) {
                // The list is never null: a failed request arrives as an empty or partial list and
                // fills the grid with what was read.
                GridView grid = (GridView) findViewById(R.id.photo_grid);
                grid.setAdapter(new InstagramPhotoArrayAdapter(FBPhotoPickerActivity.this, 0, photos,
                        Constants.SCREEN_WIDTH(FBPhotoPickerActivity.this)));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The standard address is the first, largest image that readPhotos picked.
                        savePhoto(photos.get(position).getStandard_url());
                    }
                });
            }
        }.execute();
    }

    /**
     * Reads the Graph API's photo list: each photo's images run from the largest to the smallest.
     */
    private static List<InstagramPhoto> readPhotos(String address) {
        List<InstagramPhoto> photos = new ArrayList<>();
        try {
            String body = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(address)).getEntity());
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONArray images = data.getJSONObject(i).getJSONArray("images");
                InstagramPhoto photo = new InstagramPhoto();
                // Index 0 is the largest image and becomes the full address, and the last index,
                // the smallest, becomes the low one. A photo with one image uses it for both.
                photo.setStandard_url(images.getJSONObject(0).getString("source"));
                photo.setLow_url(images.getJSONObject(images.length() - 1).getString("source"));
                photos.add(photo);
            }
        } catch (IOException | JSONException e) {
            Logger.logTCV("e " + e.getMessage());
        }
        return photos;
    }

    private void savePhoto(final String photoUrl) {
        ImageLoader.getInstance().loadImage(photoUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The file name is the URL's last path segment. For example, ".../abc_n.jpg?x=1"
                // gives "abc_n.jpg?x=1", which is then prefixed with the saved-photo prefix and
                // "_facebook_".
                String tempSplit[] = photoUrl.split("/");
                String imageName = getString(R.string.saved_photo_prefix) + "_facebook_" + tempSplit[tempSplit.length - 1];
                String selectedPhoto = new PhotoHelper(FBPhotoPickerActivity.this).saveBitmapToLorlaLiaDirectory(
                        FBPhotoPickerActivity.this, loadedImage, getString(R.string.bg_images_dir), imageName);
                Intent resultPhoto = new Intent();
                resultPhoto.putExtra("saved_facebook_photo_uri", selectedPhoto);
                // A result is set only when the download completes; if the user leaves before
                // that, the caller gets RESULT_CANCELED as usual.
                setResult(RESULT_OK, resultPhoto);
                finish();
            }
        });
    }
}
