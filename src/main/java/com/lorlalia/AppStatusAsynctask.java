/*
 * Posts a form with one app_id field to the app server's get_app_status endpoint on a background
 * thread. The raw response body, or an "error ..." string, then goes to a listener on the UI
 * thread. The listener must be set with setOnLoadAppStatus before execute, or onPostExecute has no
 * one to give the result to.
 */
package com.lorlalia;

import android.content.Context;
import android.os.AsyncTask;

import com.lorlalia.util.Constants;
import com.lorlalia.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app status (review prompt settings) in the background and hands the body to
 * OnLoadAppStatus on the UI thread. A failed request hands on its error text, which is not JSON.
 */
public class AppStatusAsynctask extends AsyncTask<Void, Void, String> {
    Context context;
    private OnLoadAppStatus onLoadAppStatus;

    public AppStatusAsynctask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // A new client is made for each run, and the finally block shuts down its connection
        // manager whether the request returned a body or threw.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.appServerAddress() + "get_app_status");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            Logger.logTCV("e " + e.getMessage());
            // The "error " prefix lets a listener tell a failure from a body; for example, an
            // IOException with message "timeout" gives "error timeout".
            return "error " + e.getMessage();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener stays null until setOnLoadAppStatus is called, and a result that arrives
        // with no listener is dropped.
        if (onLoadAppStatus != null) {
            onLoadAppStatus.setOnLoadAppStatus(result);
        }
    }

    public interface OnLoadAppStatus {
        void setOnLoadAppStatus(String result);
    }

    public void setOnLoadAppStatus(OnLoadAppStatus onLoadAppStatus) {
        this.onLoadAppStatus = onLoadAppStatus;
    }
}
