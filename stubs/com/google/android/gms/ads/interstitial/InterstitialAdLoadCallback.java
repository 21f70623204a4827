// Stand-in for Google's AdMob SDK class InterstitialAdLoadCallback: the load result callback, with empty default methods.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

	public InterstitialAdLoadCallback() {
	}

	public void onAdLoaded(InterstitialAd interstitialAd) {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}
}
