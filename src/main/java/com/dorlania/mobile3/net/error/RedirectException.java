/*
 * Signals that a request ended up on another host, with a message naming both the original host
 * and the redirect target.
 */
package com.dorlania.mobile3.net.error;

public final class RedirectException extends NetworkException {

    public RedirectException() {
        super();
    }

    public RedirectException(final String original, final String redirect) {
        super(formatMessage(original, redirect));
    }

    public RedirectException(final String original, final String redirect, final Throwable cause) {
        super(formatMessage(original, redirect), cause);
    }

    /**
     * Example: original a and redirect b give the message "Original: a; Redirected to: b".
     */
    private static String formatMessage(final String original, final String redirect) {
        return "Original: " + original + "; Redirected to: " + redirect;
    }
}
