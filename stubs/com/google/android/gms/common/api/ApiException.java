// Stand-in for Google Play services' ApiException: the checked exception a failed sign-in Task throws.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
