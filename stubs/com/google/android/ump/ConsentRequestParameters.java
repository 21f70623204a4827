// Stand-in for Google's User Messaging Platform class ConsentRequestParameters: empty parameters made by its Builder.
package com.google.android.ump;

public class ConsentRequestParameters {

	private ConsentRequestParameters() {
	}

	public static class Builder {

		public Builder() {
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
