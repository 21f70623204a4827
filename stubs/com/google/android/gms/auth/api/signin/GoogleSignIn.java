// Stand-in for Google Sign-In's GoogleSignIn: reads the account from the extras of the result Intent and remembers the last one read.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

	/** Extra names read from the sign-in result Intent. */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_GIVEN_NAME = "given_name";
	public static final String EXTRA_EMAIL = "email";

	/**
	 * Memory only; Google Sign-In keeps the account across app restarts.
	 */
	static GoogleSignInAccount lastAccount;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/**
	 * Builds the account from the "id", "given_name" and "email" extras of data. With no data,
	 * or none of those extras, the task fails with an ApiException.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || !(data.hasExtra(EXTRA_ID) || data.hasExtra(EXTRA_GIVEN_NAME) || data.hasExtra(EXTRA_EMAIL))) {
			return Task.forException(new ApiException("No sign-in account in the result"));
		}
		GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
				data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_EMAIL));
		lastAccount = account;
		return Task.forResult(account);
	}

	/** The last account read by getSignedInAccountFromIntent, or null when none or after signOut. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}
}
