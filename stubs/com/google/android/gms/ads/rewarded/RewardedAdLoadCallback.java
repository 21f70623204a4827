// Stand-in for Google's AdMob SDK class RewardedAdLoadCallback: the load result callback, with an empty default method.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

	public RewardedAdLoadCallback() {
	}

	public void onAdLoaded(RewardedAd rewardedAd) {
	}
}
