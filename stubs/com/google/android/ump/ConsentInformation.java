// Stand-in for Google's User Messaging Platform type ConsentInformation: every update succeeds at once and ads may always be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	ConsentInformation() {
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
		if (successListener != null) {
			successListener.onConsentInfoUpdateSuccess();
		}
	}

	public boolean canRequestAds() {
		// UMP answers from the stored consent status.
		return true;
	}
}
