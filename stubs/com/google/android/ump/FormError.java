// Stand-in for Google's User Messaging Platform class FormError: a consent error (never produced here).
package com.google.android.ump;

public class FormError {

	public FormError() {
	}
}
