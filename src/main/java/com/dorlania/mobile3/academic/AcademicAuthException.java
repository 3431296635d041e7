/*
 * Marks a failure from the academic service as related to authentication; it carries nothing
 * beyond the optional message.
 */
package com.dorlania.mobile3.academic;

public class AcademicAuthException extends AcademicException {
    public AcademicAuthException() {
        super();
    }

    public AcademicAuthException(String detailMessage) {
        super(detailMessage);
    }
}
