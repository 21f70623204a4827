// Stand-in for Google's AdMob SDK class RewardedAd: load hands a new ad to the callback at once; show displays nothing and grants the reward straight away.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

	private RewardedAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		if (callback != null) {
			callback.onAdLoaded(new RewardedAd());
		}
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (listener != null) {
			// AdMob rewards only after the ad plays.
			listener.onUserEarnedReward(new RewardItem());
		}
	}
}
