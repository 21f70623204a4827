// Stand-in for Google Play services' Task: an already finished result, holding either a value or an exception.
package com.google.android.gms.tasks;

public class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		return new Task<TResult>(null, exception);
	}

	/**
	 * Returns the result, or throws the stored exception when it is of the given type.
	 * Any other stored exception is wrapped in an IllegalStateException.
	 */
	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exception != null) {
			if (exceptionType.isInstance(exception)) {
				throw exceptionType.cast(exception);
			}
			// Google's Task throws RuntimeExecutionException here instead.
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
