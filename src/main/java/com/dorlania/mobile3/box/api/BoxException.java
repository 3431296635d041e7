package com.dorlania.mobile3.box.api;

/**
 * A failed exchange with the file box. The subclasses tell which step failed, and
 * BoxLimits.getErrorMessage turns each into a message for the user.
 */
public class BoxException extends Exception {
	public BoxException(final String message) {
		super(message);
	}

	public BoxException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
