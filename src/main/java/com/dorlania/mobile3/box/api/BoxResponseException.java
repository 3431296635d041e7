package com.dorlania.mobile3.box.api;

/**
 * The box answered with an error status or with a body that cannot be read.
 */
public class BoxResponseException extends BoxException {
	public BoxResponseException(final String message) {
		super(message);
	}

	public BoxResponseException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
