/*
 * Carries the outcome of a login attempt as a numeric code and a message. performLogin fills the
 * message only for AUTH_FAILURE and gives the other codes an empty string.
 */
package com.dorlania.mobile3.account.common;

public final class AuthResult
{
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 3;
    public static final int INVALID_RESPONSE = 5;
    public static final int AUTH_FAILURE = 101;
    public static final int SECURITY_ERROR = 102;
    public static final int UNKNOWN_ERROR = 103;
    
    /**
     * SUCCESS or one of the error codes above; AuthErrorMessages turns error codes into text.
     */
    public int code;
    public String message;

    public AuthResult(int code, String message)
    {
    this.code = code;
    this.message = message;
    }
}
