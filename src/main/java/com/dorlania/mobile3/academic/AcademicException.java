/*
 * Error from the academic service that is a NetworkException, so a handler catching
 * NetworkException also catches this type and its subclasses.
 */
package com.dorlania.mobile3.academic;

import com.dorlania.mobile3.net.error.NetworkException;

public class AcademicException extends NetworkException {
    public AcademicException() {
        super();
    }

    public AcademicException(String detailMessage) {
        super(detailMessage);
    }
}
