/*
 * Robolectric tests of the pro-version and ad flows in MainActivity. Tapping the watermark opens a
 * purchase dialog whose buttons buy, restore or dismiss. An owned item, or a bought-item result,
 * hides both the watermark and the first child of the ad container. The server helper is told what
 * to answer for "get_app_ads" before the activity starts, so the ad slots are built from that
 * JSON, and some tests set the billing stub's owned item. Both the server and the stub are static,
 * so tearDown resets them; otherwise one test's ads or ownership would carry into the next.
 */
package com.lorlalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.lorlalia.helper.InAppPurchaseHelper;
import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.view.ImageShowView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseAdsTest {

    @After
    public void tearDown() throws Exception {
        // Clears the owned item and sets the ads answer back to null, so tests that call startMain
        // directly start unpaid and without a configured ads answer.
        IInAppBillingService.Stub.setOwnedForTest(null);
        TestSupport.server().answer("get_app_ads", null);
    }

    /**
     * The ads answer must be set before launching, because the activity requests ads as it starts.
     * The method waits until the ad container has at least one child, then lets 500 ms more run so
     * slot loading settles. Tests that pass null still get a child here; otherwise idleUntil would
     * throw. The restore and bought-item tests rely on that child when they read getChildAt(0).
     */
    private MainActivity startWithAds(String ads) throws Exception {
        TestSupport.server().answer("get_app_ads", ads);
        MainActivity main = TestSupport.startMain();
        TestSupport.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount() > 0);
        TestSupport.idleFor(500);
        return main;
    }

    /**
     * Returns the dialog that the watermark click opened, after asserting its exact message, so
     * every caller also checks the pro prompt text.
     */
    private AlertDialog tapWatermark(MainActivity main) {
        TestSupport.click(main, R.id.txt_water_mark);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("It is pro item. Please purchase Pro version to unclock this item! Only $4.99!", shadowOf(dialog).getMessage());
        return dialog;
    }

    /**
     * The neutral button of the pro dialog starts a restore. After 300 ms of looper time, the
     * newest alert dialog is the restore result, and its message is returned.
     */
    private String restore(MainActivity main) {
        tapWatermark(main).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idleFor(300);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds a new helper on the application context on each call, so the flag is read afresh
     * rather than from any helper the activity holds.
     */
    private boolean isPurchased() {
        return new InAppPurchaseHelper(RuntimeEnvironment.getApplication()).isPurchased();
    }

    @Test
    public void purchaseThroughTheStoreBuysNothing() throws Exception {
        MainActivity main = TestSupport.startMain();
        AlertDialog dialog = tapWatermark(main);
        // Checks that the negative button is the dismiss choice before the positive one is
        // pressed.
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(300);
        // After the positive button, no activity was started for a result and the purchase flag
        // stays false.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(isPurchased());
    }

    @Test
    public void restoreFailsUnpaidAndAsksForTheNetworkOffline() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Online with nothing owned, restore reports failure. After goOffline the same action
        // reports the network message instead, and the flag is still false.
        assertEquals("Restore purchase fail, please try again if you really purchased", restore(main));
        TestSupport.goOffline();
        assertEquals("Please connect to internet before restoring", restore(main));
        assertFalse(isPurchased());
    }

    @Test
    public void restoreOfAnOwnedItemRemovesTheWatermarkAndTheAds() throws Exception {
        MainActivity main = startWithAds(null);
        // The owned product is set after the activity has started, so it affects only the restore
        // query, not startup.
        IInAppBillingService.Stub.setOwnedForTest("com.lorlalia.pro");
        assertEquals("Restore purchase successfully", restore(main));
        assertTrue(isPurchased());
        assertEquals(View.GONE, main.findViewById(R.id.txt_water_mark).getVisibility());
        // The ad view is still the container's first child but is hidden, so getChildAt(0) is
        // non-null here.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildAt(0).getVisibility());
    }

    @Test
    public void boughtItemResultRemovesTheWatermarkAndTheAds() throws Exception {
        MainActivity main = startWithAds(null);
        // Feeds a billing result directly: RESPONSE_CODE 0, plus purchase data whose productId is
        // the pro item and whose purchaseState is 0.
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.lorlalia.pro\",\"purchaseState\":0}"));
        assertTrue(isPurchased());
        assertEquals(View.GONE, main.findViewById(R.id.txt_water_mark).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildAt(0).getVisibility());
    }

    @Test
    public void effectsShowTheReviewPromptThenTheEditor() throws Exception {
        MainActivity main = TestSupport.startMain();
        // The review message is stored before the click, so the effects button shows it as a
        // prompt. Nothing is started for a result until the prompt is answered.
        new SSSharePreference(main).setAviaryMessage("Please rate us");
        ImageShowView canvas = TestSupport.canvas(main);
        TestSupport.pickPhoto(main, TestSupport.photoFile("photo_red.png"));
        TestSupport.click(main, R.id.effectsButtonView);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please rate us", shadowOf(prompt).getMessage());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Accepting the prompt opens the store page for the app's package and clears the review
        // flag. That is why the second effects click goes straight to the editor.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertEquals(Uri.parse("market://details?id=com.lorlalia"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(new SSSharePreference(main).getReviewDisplay());

        TestSupport.click(main, R.id.effectsButtonView);
        String photo = canvas.getMainPhotoPath();
        // Answers the editor request by writing photo_blue.png into the file named by its "output"
        // extra. The request uses code 2, and its data URI is the current main photo path.
        ShadowActivity.IntentForResult editor = TestSupport.writeOutput(main, "output", TestSupport.photoFile("photo_blue.png"));
        assertEquals(2, editor.requestCode);
        assertEquals(photo, editor.intent.getData().getPath());
        // Waits until the main layer's bitmap is 80 pixels wide, which shows the written file has
        // been reloaded into the canvas.
        TestSupport.idleUntil(() -> canvas.getMainLayer().getBitmap().getWidth() == 80);
    }

    @Test
    public void bannerShowsAndInterstitialTakesItsOwnSlotsInterval() throws Exception {
        // One banner slot and two interstitial slots, with times 10 and 30. The last "log_tag"
        // line reports interval 30, the time of the second slot, not 10 from the first slot, whose
        // adv is "other".
        MainActivity main = startWithAds("{\"banners\":[{\"id\":1,\"adv\":\"admob\"}],"
                + "\"interstitial\":[{\"id\":1,\"adv\":\"other\",\"time\":10},{\"id\":2,\"adv\":\"admob\",\"time\":30}]}");
        View banner = ((ViewGroup) main.findViewById(R.id.ad_container)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(" showInterstitialAdv currentInterval 30", ShadowLog.getLogsForTag("log_tag").get(ShadowLog.getLogsForTag("log_tag").size() - 1).msg);
    }

    @Test
    public void unknownAdAndFailedLoadMoveOnToTheNextSlot() throws Exception {
        // Offline, every ad load fails. Three banner slots leave two children in the container:
        // the first slot has the unrecognized adv "other" and the other two are "admob". The
        // second child is hidden after the failed loads.
        TestSupport.goOffline();
        MainActivity main = startWithAds("{\"banners\":[{\"id\":1,\"adv\":\"other\"},{\"id\":2,\"adv\":\"admob\"},{\"id\":3,\"adv\":\"admob\"}],\"interstitial\":[]}");
        ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
    }

    @Test
    public void noAdsLoadOncePurchased() throws Exception {
        // Marks the app purchased before start. The 1000 ms idle gives any ad request time to
        // arrive, yet the container stays empty and the watermark is hidden.
        new InAppPurchaseHelper(RuntimeEnvironment.getApplication()).setIsPurchased(true);
        MainActivity main = TestSupport.startMain();
        TestSupport.idleFor(1000);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.txt_water_mark).getVisibility());
    }
}
