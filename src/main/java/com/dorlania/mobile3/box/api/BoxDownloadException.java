package com.dorlania.mobile3.box.api;

/**
 * The file content stopped arriving before it was complete.
 */
public class BoxDownloadException extends BoxException {
	public BoxDownloadException(final String message) {
		super(message);
	}

	public BoxDownloadException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
