/*
 * Base for one ad network's banner and interstitial display, holding the state shared by the
 * manager and subclasses: the host activity and container, the interstitial handler, the interval
 * in seconds and the two failure callbacks. Subclasses create showInterstitialHandler, and until
 * they do, pause, resume and destroy do nothing.
 */
package com.lorlalia.advs;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

public abstract class AdvBuilder {
	Handler showInterstitialHandler;
	Activity activity;
	boolean isPausing  = false;
	ViewGroup container;
	OnBannerLoadingFail onBannerFail;
	OnInterstitialLoadingFail onInterstitialFail;
	
	/**
	 * The only message code posted to the handler, so removeMessages(APP_WHAT) clears every
	 * pending interstitial load.
	 */
	final int APP_WHAT = 0;
	int currentInterval;
	
	public interface OnBannerLoadingFail{
		void onBannerLoadingFail();
	}
	
	public interface OnInterstitialLoadingFail{
		void onInterstitialLoadingFail();
	}
	
	public AdvBuilder(Activity activity, ViewGroup adContainer) {
		this.activity = activity;
		this.container = adContainer;
	}
	
	public abstract boolean isMatching(String adName);
	
	public abstract void showBannerAdv();
	
	public abstract void showInterstitialAdv(int intervalSeconds);

	public void destroy(){
		if(showInterstitialHandler != null){
			showInterstitialHandler.removeMessages(APP_WHAT);
		}
	}
	
	public void pause(){
		if(showInterstitialHandler != null){
			showInterstitialHandler.removeMessages(APP_WHAT);
			// Set only when a handler exists, so isPausingLoadInterstitial stays false if pause
			// comes before any interstitial was started.
			isPausing = true;
		}
	}
	
	public void resume(){
		if(showInterstitialHandler != null){
			// Restarts the full interval rather than the time left when pause was called.
			showInterstitialHandler.sendEmptyMessageDelayed(APP_WHAT, (currentInterval * 1000));
			Log.d("log_tag", "AdvBuilder resume() called ");
			isPausing = false;
		}
	}
	
	public void  setOnLoadBannerFail(OnBannerLoadingFail onFail){
		this.onBannerFail = onFail;
	}
	
	public void  setOnLoadInterstitialFail(OnInterstitialLoadingFail onFail){
		this.onInterstitialFail = onFail;
	}
	
	public boolean isPausingLoadInterstitial(){
		return isPausing;
	}
}
