// Stand-in for Google Sign-In's GoogleSignInAccount: holds the id, given name and e-mail of a signed-in user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String id;
	private final String givenName;
	private final String email;

	public GoogleSignInAccount(String id, String givenName, String email) {
		this.id = id;
		this.givenName = givenName;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getEmail() {
		return email;
	}
}
