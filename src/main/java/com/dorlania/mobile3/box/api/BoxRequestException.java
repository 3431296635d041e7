package com.dorlania.mobile3.box.api;

/**
 * The file info could not be requested: the box was not reached, or it knows no file under the code.
 */
public class BoxRequestException extends BoxException {
	public BoxRequestException(final String message) {
		super(message);
	}

	public BoxRequestException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
