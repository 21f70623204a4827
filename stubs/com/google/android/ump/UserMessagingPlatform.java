// Stand-in for Google's User Messaging Platform class UserMessagingPlatform: one shared ConsentInformation; no form is ever shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	private static final ConsentInformation consentInformation = new ConsentInformation();

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return consentInformation;
	}

	/** No form is needed, so the listener is told at once that it was dismissed without error. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		if (listener != null) {
			listener.onConsentFormDismissed(null);
		}
	}
}
