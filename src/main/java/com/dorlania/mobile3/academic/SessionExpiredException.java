/*
 * Signals an expired API session; the sync code answers it with one retry using a fresh token.
 */
package com.dorlania.mobile3.academic;

public final class SessionExpiredException extends AcademicAuthException {
    public SessionExpiredException() {
        super();
    }

    public SessionExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
