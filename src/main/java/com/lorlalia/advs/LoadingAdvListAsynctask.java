/*
 * Fetches the ad configuration from the app server on a background thread and delivers the parsed
 * result on the main thread. doInBackground posts the app id as a form field to the get_app_ads
 * endpoint and parses the response body, then onPostExecute passes advsConfigure to the registered
 * listener. The listener receives null when the request throws or the JSON cannot be parsed, so it
 * must handle that case. It has to be set before the task finishes, or the result is dropped.
 */
package com.lorlalia.advs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorlalia.util.Constants;
import com.lorlalia.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoadingAdvListAsynctask extends AsyncTask<Void, Void, Void> {
	Context context;
	AdvsConfigureResult advsConfigure;
	private OnLoadAdvListFinish onLoadAdvListFinish;
	public LoadingAdvListAsynctask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... urls) {
		postData();
		return null;
	}
	
	public void postData() {
	    HttpClient httpclient = new DefaultHttpClient();
	    // The endpoint is the server address from Constants followed by get_app_ads.
	    HttpPost httppost = new HttpPost(
	    		Constants.appServerAddress() + "get_app_ads");

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        String result = EntityUtils.toString(response.getEntity());
	        if(result != null){
	        	// A parse failure returns null, which is stored here just like a failed request
	        	// leaves the field null.
	        	advsConfigure = new AdvsConfigurationParser().parse(result);
	        }
	        Log.i("TCV","response "+ result);
	    } catch (ClientProtocolException e) {
	    	Logger.logTCV("e "+e.getMessage());
	    } catch (IOException e) {
	    	Logger.logTCV("e "+e.getMessage());
	    } finally {
	        // Runs in finally so the client's connections are released on success and on failure
	        // alike.
	        httpclient.getConnectionManager().shutdown();
	    }
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread, so the listener may create and show ad views directly.
		if(onLoadAdvListFinish != null){
			onLoadAdvListFinish.onLoadAdvListFinish(advsConfigure);
		}
	}

	public interface OnLoadAdvListFinish{
		void onLoadAdvListFinish(AdvsConfigureResult result);
	}
	
	public void setOnLoadAdvListFinish(OnLoadAdvListFinish onLoadAdvListFinish){
		this.onLoadAdvListFinish = onLoadAdvListFinish;
	}
	
}
