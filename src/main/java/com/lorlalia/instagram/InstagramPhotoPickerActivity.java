/*
 * The access token comes from the launching intent. The recent-media list is fetched on a
 * background thread and shown in the grid on the UI thread. loadPhotos and showPhotos are static
 * and take the address or the activity as parameters, so they keep no hidden reference to an
 * instance. A network or parse failure gives an empty or partial list, and the grid shows what was
 * read.
 */
package com.lorlalia.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlalia.R;
import com.lorlalia.instagram.model.InstagramPhoto;
import com.lorlalia.instagram.model.InstagramPhotoArrayAdapter;
import com.lorlalia.util.Constants;
import com.lorlalia.util.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's recent Instagram photos in a grid; a tap returns the photo's
 * standard-resolution address as "photoUrl".
 */
public class InstagramPhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // The caller must put the token in the access_token extra; it is appended to the request
        // address as it is.
        final String address = Constants.instagramApiAddress() + "users/self/media/recent/?access_token="
                + getIntent().getStringExtra("access_token");
        new AsyncTask<Void, Void, List<InstagramPhoto>>() {
            @Override
            protected List<InstagramPhoto> doInBackground(Void... params) {
                return loadPhotos(address);
            }

            @Override
            protected void onPostExecute(List<InstagramPhoto> photos) {
                showPhotos(InstagramPhotoPickerActivity.this, photos);
            }
        }.execute();
    }

    /**
     * Reads Instagram's media list: each item's low and standard resolution image addresses.
     */
    static List<InstagramPhoto> loadPhotos(String address) {
        List<InstagramPhoto> photos = new ArrayList<>();
        try {
            String body = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(address)).getEntity());
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // Only the low_resolution and standard_resolution entries of each item's images
                // object are read, and a tap returns the standard one.
                JSONObject images = data.getJSONObject(i).getJSONObject("images");
                InstagramPhoto photo = new InstagramPhoto();
                photo.setLow_url(images.getJSONObject("low_resolution").getString("url"));
                photo.setStandard_url(images.getJSONObject("standard_resolution").getString("url"));
                photos.add(photo);
            }
        } catch (IOException | JSONException e) {
            Logger.logTCV("e " + e.getMessage());
        }
        return photos;
    }

    /**
     * Fills the activity's grid; a tap finishes the activity with the photo's standard address.
     */
    static void showPhotos(final Activity activity, final List<InstagramPhoto> photos) {
        GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        grid.setAdapter(new InstagramPhotoArrayAdapter(activity, 0, photos, Constants.SCREEN_WIDTH(activity)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position indexes the same list the adapter shows, so the tapped cell maps to its
                // photo.
                result.putExtra("photoUrl", photos.get(position).getStandard_url());
                // RESULT_OK is Activity's constant, which this static method can use unqualified
                // because the class extends Activity.
                activity.setResult(RESULT_OK, result);
                activity.finish();
            }
        });
    }
}
