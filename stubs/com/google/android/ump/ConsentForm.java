// Stand-in for Google's User Messaging Platform type ConsentForm: only holds the listener told when the form is dismissed.
package com.google.android.ump;

public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
