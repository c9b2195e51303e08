/*
 * Shows the splash screen, counts app launches and decides when to open MainActivity. With a
 * network and the review display preference on, it fetches the app status, stores its four fields
 * and moves on at once. Otherwise, or when the response is not valid JSON, it moves on after a 3
 * second delay through the handler.
 */
package com.lorlalia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.lorlalia.helper.SSSharePreference;
import com.lorlalia.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private SSSharePreference preference;
    private CommonUtils utils;

    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 starts MainActivity and finishes the splash so Back does not
                    // return to it. Other codes are ignored.
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and the no-title feature are set before setContentView, since window
        // features must be requested before content is added.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.preference = new SSSharePreference(this);
        this.utils = new CommonUtils(this);

        // The open count rises by one on every launch, with or without a network.
        int currentCount = preference.getCurrentOpenCount();
        currentCount++;
        preference.setCurrentOpenCount(currentCount);

        if (utils.isNetworkAvailable()) {
            if (preference.getReviewDisplay()) {
                AppStatusAsynctask appStatusAsynctask = new AppStatusAsynctask(this);
                appStatusAsynctask.setOnLoadAppStatus(new AppStatusAsynctask.OnLoadAppStatus() {

                    @Override
                    public void setOnLoadAppStatus(String result) {
                        Log.i("TCV", "Splash response " + result);
                        try {
                            // The response must hold AfterTime, AfterUsage, AviaryMessage and
                            // Message. A missing field or invalid JSON throws, and the code falls
                            // back to the delayed path.
                            JSONObject responce = new JSONObject(result);
                            int AfterTime = responce.getInt("AfterTime");
                            int AfterUsage = responce.getInt("AfterUsage");
                            String AviaryMessage = responce.getString("AviaryMessage");
                            String Message = responce.getString("Message");

                            preference.setAfterTime(AfterTime);
                            preference.setAfterUsage(AfterUsage);
                            preference.setAviaryMessage(AviaryMessage);
                            preference.setMessage(Message);
                            // This path opens MainActivity without the 3 second delay.
                            Intent intent = new Intent(SplashActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            SplashActivity.this.finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            goToMainScreen();
                        }
                    }
                });
                appStatusAsynctask.execute();
            } else {
                this.goToMainScreen();
            }
        } else {
            this.goToMainScreen();
        }

    }

    private void goToMainScreen() {
        Message msg = new Message();
        msg.what = 0;
        // Waits 3000 ms. The handler was created along with the activity on the main thread, so
        // the message is handled there.
        this.splashHandler.sendMessageDelayed(msg, 3000);
    }
}
