/*
 * Marks a response body that could not be parsed; a catch of NetworkException also receives it.
 */
package com.dorlania.mobile3.net.error;

public final class ParseException extends NetworkException {

    public ParseException() {
        super();
    }

    public ParseException(final String cause) {
        super(cause);
    }

    public ParseException(final Throwable thrown) {
        super(thrown);
    }
}
