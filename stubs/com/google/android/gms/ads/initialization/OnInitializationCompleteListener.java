// Stand-in for Google's AdMob SDK interface OnInitializationCompleteListener: told when MobileAds.initialize finishes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus initializationStatus);
}
