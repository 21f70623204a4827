// Stand-in for Google's AdMob SDK type InitializationStatus: an empty status handed to the initialization listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

	public InitializationStatus() {
	}
}
