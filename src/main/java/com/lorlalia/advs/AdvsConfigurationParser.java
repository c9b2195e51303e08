/*
 * Turns the server's JSON text into an AdvsConfigureResult holding banner names, and interstitial
 * names with their intervals, by slot. Any JSONException, such as a missing "banners",
 * "interstitial", "id", "adv" or "time" key, discards the whole result and returns null, so
 * callers must handle null.
 */
package com.lorlalia.advs;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvsConfigurationParser {
	
	public AdvsConfigureResult parse(String jsonString){
		AdvsConfigureResult result ;
		try{
			result = new AdvsConfigureResult();
			JSONObject advList = new JSONObject(jsonString);
			
			Log.d(TAG, " : "+jsonString);
			// ids are 1-based positions; an id of 0 marks an unused entry
			JSONArray bannerList = advList.getJSONArray("banners");
			for (int i = 0; i < bannerList.length(); i++) {
				JSONObject banner = bannerList.getJSONObject(i);
				int id = banner.getInt("id");
				if(id == 0){
					continue;
				}
				// For example an entry with id 3 fills slot 2, and ids above 10 are dropped by the
				// result's bounds check.
				int postion = id -1;
				String adv = banner.getString("adv");
				result.addBannerItem(adv, postion);
			}
			
			JSONArray interstitialList = advList.getJSONArray("interstitial");
			for (int i = 0; i < interstitialList.length(); i++) {
				JSONObject interstial = interstitialList.getJSONObject(i);
				int id = interstial.getInt("id");
				if(id == 0){
					continue;
				}
				int postion = id -1;
				String adv = interstial.getString("adv");
				// Passed on as seconds, the unit that showInterstitialAdv multiplies by 1000.
				int time = interstial.getInt("time");
				result.addInterstitialItem(adv,time, postion);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static final String TAG = "AdvsConfigurationParser";
}
