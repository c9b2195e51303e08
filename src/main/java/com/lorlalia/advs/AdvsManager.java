/*
 * Chooses which network builder shows the banner and the interstitial by walking the configured
 * slots in order. Each show call takes the next slot, hands it to the first builder whose
 * isMatching accepts the name, and registers a failure callback that calls the same method again,
 * so a failed load falls through to the next slot. Slots with no matching builder are skipped by
 * recursion, and the walk ends after slot index 9. Pause, resume and destroy go to whichever
 * builders are current.
 */
package com.lorlalia.advs;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AdvsManager {
	
	List<AdvBuilder> listAdvBuilder =  new ArrayList<AdvBuilder>();
	AdvBuilder currentBannerAdv;
	AdvBuilder currentInterstitialAdv;
	
	private AdvsConfigureResult advConfigure;
	
	public AdvsManager(AdvsConfigureResult advConfigure,Activity activity, ViewGroup adContainer) {
		this.advConfigure = advConfigure;
		// AdmobBuilder is the only builder registered, so only slots named admob can match.
		listAdvBuilder.add(new AdmobBuilder(activity, adContainer));
		
	}
	
	private int currentInterstitialIndex = 0;
	private int currentBannerIndex = 0;
	
	private String getNextBannerType(){
		// Post-increment returns the slot at the current index and then advances, so
		// currentBannerIndex counts the slots already tried.
		return advConfigure.getBannerType(currentBannerIndex++);
	}
	
	public void showBanner() {
		// stop after all configured slots have been tried
		if (10 == currentBannerIndex) {
			return;
		}
		String nextBannerType = getNextBannerType();
		// Cleared first so the check below can tell that no builder matched this slot.
		currentBannerAdv = null;
		for (AdvBuilder advBanner : listAdvBuilder) {
			if (advBanner.isMatching(nextBannerType)) {
				currentBannerAdv = advBanner;
				currentBannerAdv.setOnLoadBannerFail(new AdvBuilder.OnBannerLoadingFail() {

					public void onBannerLoadingFail() {
						showBanner();
					}
				});
				currentBannerAdv.showBannerAdv();
				return;
			}
		}
		// Example: for slots [null, "admob"], slot 0 matches nothing, so this recursion tries slot
		// 1 at once.
		if (currentBannerAdv == null) {
			showBanner();
		}
	}

	public void showInterstitialAdv() {
		// stop after all configured slots have been tried
		if (10 == currentInterstitialIndex) {
			return;
		}
		String nextInterstitialType = getNextInterstitialType();
		currentInterstitialAdv = null;
		for (int i = 0; i < listAdvBuilder.size(); i++) {
			AdvBuilder advBanner = listAdvBuilder.get(i);
			if (advBanner.isMatching(nextInterstitialType)) {
				currentInterstitialAdv = advBanner;

				currentInterstitialAdv
						.setOnLoadInterstitialFail(new AdvBuilder.OnInterstitialLoadingFail() {

							public void onInterstitialLoadingFail() {
								showInterstitialAdv();
							}
						});
				// The index was already advanced by getNextInterstitialType, so subtracting one
				// reads the interval of the slot just taken; slot 0 leaves
				// currentInterstitialIndex at 1 and reads getIntervalTime(0).
				int interval = advConfigure.getIntervalTime(currentInterstitialIndex - 1);
				currentInterstitialAdv.showInterstitialAdv(interval);
				return;
			}
		}
		if (currentInterstitialAdv == null) {
			showInterstitialAdv();
		}
	}
	
	private String getNextInterstitialType(){
		return advConfigure.getInterstitialType(currentInterstitialIndex++);
	}
	
	public void destroyAdv(){
		try {
			// When one builder serves both ads it is destroyed once, which both cancels its
			// interstitial loop and hides its banner.
			if(currentBannerAdv!= null && currentBannerAdv == currentInterstitialAdv){
				currentInterstitialAdv.destroy();
			}else {
				if(currentInterstitialAdv != null){
					currentInterstitialAdv.destroy();
				}
				if(currentBannerAdv != null){
					currentBannerAdv.destroy();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseLoadCurrentInterstitialAdv(){
		try {
			if(currentInterstitialAdv != null){
				currentInterstitialAdv.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resumeLoadCurrentInterstitialAdv(){
		if(currentInterstitialAdv != null){
			currentInterstitialAdv.resume();
		}
	}
	
	public boolean isPausingLoadInterstitial(){
		return currentInterstitialAdv != null && currentInterstitialAdv.isPausingLoadInterstitial();
	}
}
