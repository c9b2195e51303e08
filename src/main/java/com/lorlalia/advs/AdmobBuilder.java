/*
 * Adapts the Mobile Ads banner and interstitial to the AdvBuilder contract, for config entries
 * named "admob" in any letter case. A banner is added hidden to the container and revealed with an
 * animation once it loads, and a failed load goes to the callback set by the manager.
 * Interstitials run as a loop through the shared handler: each APP_WHAT message starts a load, a
 * finished load is shown at once, and closing the ad schedules the next message after
 * currentInterval seconds. The handler exists only after showInterstitialAdv has run, so the
 * banner close listener and the base pause, resume and destroy do nothing with it before that.
 */
package com.lorlalia.advs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobBuilder extends AdvBuilder{

	private AdView adView;
	private InterstitialAd interstitial;
	
	/**
	 * Reschedules the loop on close, reports a failed load so the manager can move to the next
	 * configured slot, and shows the ad as soon as a load finishes.
	 */
	AdListener interstitialListener = new AdListener() {
		public void onAdClosed() {
			super.onAdClosed();
			// The interval is in seconds, so a currentInterval of 30 posts the next load 30000 ms
			// later.
			showInterstitialHandler.sendEmptyMessageDelayed(APP_WHAT, currentInterval * 1000);
		}

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if(onInterstitialFail != null){
				onInterstitialFail.onInterstitialLoadingFail();
			}
		}

		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		public void onAdOpened() {
			super.onAdOpened();
		}

		public void onAdLoaded() {
			super.onAdLoaded();
			interstitial.show();
		}
	};
	
	AdListener bannerListener = new AdListener() {
		public void onAdClosed() {
			super.onAdClosed();
			// Restarts the interstitial wait, when interstitials run, instead of adding a second cycle.
			if (showInterstitialHandler != null) {
				showInterstitialHandler.removeMessages(APP_WHAT);
				showInterstitialHandler.sendEmptyMessageDelayed(APP_WHAT, currentInterval * 1000);
			}
		}

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			if (onBannerFail != null) {
				onBannerFail.onBannerLoadingFail();
			}
		}

		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		public void onAdOpened() {
			super.onAdOpened();
		}

		public void onAdLoaded() {
			super.onAdLoaded();
			Animation showAnim = AnimationUtils.loadAnimation(activity, 2131034137);

			// The banner stays GONE until this point, so the container shows nothing while a
			// request is pending or after it fails.
			adView.setVisibility(View.VISIBLE);
			adView.startAnimation(showAnim);
		}
	};
	
	public AdmobBuilder(Activity activity, ViewGroup adContainer) {
		super(activity, adContainer);
	}

	@Override
	public boolean isMatching(String adName) {
		if(adName == null){
			return false;
		}
		return adName.equalsIgnoreCase("admob");
	}
	
	@Override
	public void showBannerAdv() {
		// Each call creates a new AdView and adds it to the container passed to the constructor.
		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setVisibility(View.GONE);
		container.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		adView.setAdListener(bannerListener);
	}
	
	@Override
	public void showInterstitialAdv(int intervalSeconds) {
		// The interstitial and its listener are created once and reused by later calls, while the
		// handler below is replaced on every call.
		if(interstitial == null) {
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			interstitial.setAdListener(interstitialListener);
		}
		// Each message loads a new interstitial, which is shown once loaded
		showInterstitialHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Skips the load once the activity is finishing, so the loop stops instead of
				// loading an ad for a closing screen.
				if(activity.isFinishing()){
					return false;
				}
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				return false;
			}
		});
		// Stored for the close listener and resume(), which reschedule with this same delay.
		currentInterval = intervalSeconds;
		Log.d("log_tag", " showInterstitialAdv currentInterval "+currentInterval);
		showInterstitialHandler.sendEmptyMessageDelayed(APP_WHAT, (intervalSeconds * 1000));
	}

	@Override
	public void destroy() {
		super.destroy();
		// The base destroy() only cancels pending interstitial loads; here the banner is also
		// hidden, but it stays in the container.
		if(adView != null){
			adView.setVisibility(View.GONE);
		}
	}
}
