/*
 * Holds ten banner slots and ten interstitial slots with their intervals, indexed by 0-based
 * position. Writes outside 0 to 9 are ignored, and reads outside that range return null or 0;
 * unfilled slots also read as null or 0, which isMatching rejects, so the manager skips them.
 */
package com.lorlalia.advs;

import com.lorlalia.util.Logger;

public class AdvsConfigureResult {
	private String bannerList[] = new String[10];
	private String interstitialList[] = new String[10];
	private int interstitialTimes[] =  new int[10];
	
	public void addBannerItem(String item, int position){
		if(position < 0 || position >= bannerList.length){
			return;
		}
		// A later entry with the same position overwrites the earlier one.
		bannerList[position] = item;
		Logger.logTCV("bannerList  size "+bannerList.length);
	}
	
	public void addInterstitialItem(String item, int times, int position){
		if(position < 0 || position >= interstitialList.length
				|| position >= interstitialTimes.length){
			return;
		}
		interstitialTimes[position] = times;
		interstitialList[position] = item;
		Logger.logTCV("inter size " + interstitialList.length);
		Logger.logTCV("first item "+interstitialList[0]);
	}

	public String getBannerType(int currentBannerIndex) {
		if(currentBannerIndex < 0 || currentBannerIndex >= bannerList.length){
			return null;
		}
		return bannerList[currentBannerIndex] ;
	}
	
	public String getInterstitialType(int index){
		if(index < 0 || index >= interstitialList.length){
			return null;
		}
		return interstitialList[index] ;
	}
	
	/**
	 * Returns 0 both for an out-of-range position and for an unfilled slot.
	 */
	public int getIntervalTime(int postion){
		if(postion < 0 || postion >= interstitialTimes.length){
			return 0;
		}
		return interstitialTimes[postion];
	}
}
