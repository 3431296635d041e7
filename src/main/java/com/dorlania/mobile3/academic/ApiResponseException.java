/*
 * Auth-type error that carries the server's numeric code and message, which the sync code maps to
 * a sync status.
 */
package com.dorlania.mobile3.academic;

public final class ApiResponseException extends AcademicAuthException {
    public int code = 0;
    public String message;

    public ApiResponseException(String detailMessage, String message, int code) {
        super(detailMessage);
        this.code = code;
        this.message = message;
    }
}
