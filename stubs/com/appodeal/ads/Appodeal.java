// Stand-in for the Appodeal SDK class Appodeal: initialising does nothing and no ad is ever loaded or shown.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {

	public static final int INTERSTITIAL = 1;

	private Appodeal() {
	}

	public static void initialize(Activity activity, String appKey, int adTypes) {
	}

	public static boolean isLoaded(int adType) {
		return false;
	}

	/** Returns false: there is never an ad to show. */
	public static boolean show(Activity activity, int adType) {
		return false;
	}
}
