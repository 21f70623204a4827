// Stand-in for Google's AdMob SDK class InterstitialAd: load hands a new ad to the callback at once; show displays nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

	private InterstitialAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		if (callback != null) {
			// AdMob instead calls back asynchronously.
			callback.onAdLoaded(new InterstitialAd());
		}
	}

	public void show(Activity activity) {
	}
}
