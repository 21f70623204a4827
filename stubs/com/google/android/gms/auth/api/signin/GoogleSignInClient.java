// Stand-in for Google Sign-In's GoogleSignInClient: gives a plain sign-in Intent; signing out forgets the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	GoogleSignInClient() {
	}

	/** A plain Intent with no target; whoever handles it returns the account in the GoogleSignIn.EXTRA_* extras. */
	public Intent getSignInIntent() {
		return new Intent();
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return Task.forResult(null);
	}
}
