/*
 * Sets up the editor screen and routes each result of the screens it starts to a MainFragment
 * callback. Where a media path is handed on, Constants.isVideoCaptured is set first. Ads are
 * requested only when the pro item is not bought. The ad manager exists only after the ad list
 * arrives, so every lifecycle hook checks it for null. A pro purchase result marks the item as
 * bought and clears the ads through destroyAdv. It then tells the static purchase listener and
 * reposts the video.
 */
package com.lorlalia;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;

import com.lorlalia.advs.AdvsConfigureResult;
import com.lorlalia.advs.AdvsManager;
import com.lorlalia.advs.LoadingAdvListAsynctask;
import com.lorlalia.helper.InAppPurchaseHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.util.Constants;
import com.lorlalia.widget.ToolbarWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor screen: holds MainFragment, the add-layer button and the ad container, and hands
 * every activity result to the fragment method that fits its request code.
 */
public class MainActivity extends FragmentActivity {
    private MainFragment mainFragment;
    /**
     * Null until the ad list arrives, and again after destroyAdv.
     */
    private AdvsManager advsManager;
    private InAppPurchaseHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A background stored in an earlier run is not on this new canvas.
        new SSSharePreference(this).resetStoredBackgroundValue();
        // ImageLoader is a process-wide singleton, so a re-created activity skips a second init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mainFragment).commit();

        iabHelper = new InAppPurchaseHelper(this);
        // Purchase state is checked before the ad task starts, so a buyer never requests the ad
        // list.
        if (!iabHelper.isPurchased()) {
            loadAdvs();
        }
    }

    private void loadAdvs() {
        LoadingAdvListAsynctask task = new LoadingAdvListAsynctask(this);
        task.setOnLoadAdvListFinish(new LoadingAdvListAsynctask.OnLoadAdvListFinish() {
            @Override
            public void onLoadAdvListFinish(AdvsConfigureResult result) {
                // These are checked again on arrival because the activity may be closing, or the
                // purchase may have finished, while the task ran.
                if (result == null || isFinishing() || iabHelper.isPurchased()) {
                    return;
                }
                advsManager = new AdvsManager(result, MainActivity.this, (ViewGroup) findViewById(R.id.ad_container));
                advsManager.showBanner();
                advsManager.showInterstitialAdv();
            }
        });
        task.execute();
    }

    /**
     * Called once the pro item is bought: the ads end and the watermark goes.
     */
    public void destroyAdv() {
        if (advsManager != null) {
            advsManager.destroyAdv();
            // Cleared so that onPause, onResume and onDestroy do not call into a destroyed
            // manager.
            advsManager = null;
        }
        mainFragment.removeWaterMark();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (advsManager != null) {
            advsManager.pauseLoadCurrentInterstitialAdv();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (advsManager != null) {
            advsManager.resumeLoadCurrentInterstitialAdv();
        }
    }

    @Override
    protected void onDestroy() {
        if (advsManager != null) {
            advsManager.destroyAdv();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // hideToolbar returns true when it used the back press, so the activity closes only when
        // it returns false.
        if (!mainFragment.hideToolbar()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result stops here, so no case below runs for it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
            case 6:
                // The capture is loaded like a picked file; a cancelled one changes nothing.
                Constants.isVideoCaptured = requestCode == 6;
                mainFragment.onMediaPicked(((ToolbarWidget) findViewById(R.id.toolbar_widget)).getCapturedPath());
                break;
            case 2:
                mainFragment.onPhotoEnhanced();
                break;
            case 3:
                // A picked file counts as a video by its own name only, also after a refused recording.
                Constants.isVideoCaptured = false;
                mainFragment.onMediaPicked(getPath(data.getData()));
                break;
            case 4:
                mainFragment.onBackgroundPhotoCaptured();
                break;
            case 5:
                mainFragment.onBackgroundPhotoEnhanced();
                break;
            case 7:
                // Request 7 passes the picked photo's path, and request 8 passes null to the same
                // callback.
                mainFragment.onTextBackgroundPhotoPick(getPath(data.getData()));
                break;
            case 8:
                mainFragment.onTextBackgroundPhotoPick(null);
                break;
            case 99:
            // Both codes read the path that FBPhotoPickerActivity returns. A bare file path parses
            // to a URI with no scheme, and getPath returns that path as it is.
            case 10882:
                Constants.isVideoCaptured = false;
                mainFragment.onMediaPicked(getPath(Uri.parse(data.getStringExtra("saved_facebook_photo_uri"))));
                break;
            case 1001:
                // The purchase JSON arrives in the INAPP_PURCHASE_DATA extra, and onPurchaseResult
                // checks its productId.
                onPurchaseResult(data.getStringExtra("INAPP_PURCHASE_DATA"));
                break;
            default:
                break;
        }
    }

    /**
     * A bought pro item removes the watermark and the ads, and loads a long video held back.
     */
    private void onPurchaseResult(String purchaseData) {
        try {
            // Only the pro product id counts. Null data or any other product leaves the state
            // unchanged, and JSON that does not parse is printed and ignored.
            if (purchaseData != null && "com.lorlalia.pro".equals(new JSONObject(purchaseData).getString("productId"))) {
                // The flag is stored before the ads are destroyed, so an ad list that arrives
                // later sees the purchase and returns early.
                iabHelper.setIsPurchased(true);
                destroyAdv();
                if (InAppPurchaseHelper.mOnPurchaseSuccess != null) {
                    InAppPurchaseHelper.mOnPurchaseSuccess.isPurchased(true);
                }
                mainFragment.repostVideo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A file path for a picked item: file URIs and bare paths carry it, content URIs are asked for
     * their data column.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 is its value. A null or empty cursor
        // leaves the path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
