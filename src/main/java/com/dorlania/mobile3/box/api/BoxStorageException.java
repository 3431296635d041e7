package com.dorlania.mobile3.box.api;

/**
 * The downloaded file cannot be written on this device.
 */
public class BoxStorageException extends BoxException {
	public BoxStorageException(final String message) {
		super(message);
	}

	public BoxStorageException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
