/*
 * Checked exception base for the network layer's failures; ParseException and RedirectException
 * extend it, so catching it covers both.
 */
package com.dorlania.mobile3.net.error;

public class NetworkException extends Exception {

    public NetworkException() {
    }

    public NetworkException(final String message) {
        super(message);
    }

    public NetworkException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public NetworkException(final Throwable cause) {
        super(cause);
    }
}
