// Stand-in for Google's AdMob SDK class LoadAdError: the reason an ad failed to load (never produced here, as ads always load).
package com.google.android.gms.ads;

public class LoadAdError {

	private final String message;

	public LoadAdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
