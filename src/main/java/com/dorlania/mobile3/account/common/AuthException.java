/*
 * An exception whose printed stack trace starts with the deepest cause in its chain, then itself,
 * then its direct cause's full trace. Both printStackTrace overloads follow the same steps while
 * holding the exception's own lock.
 */
package com.dorlania.mobile3.account.common;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class AuthException extends Exception
{
    public AuthException() {}

    public AuthException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    /**
     * Follows getCause until it returns null; a null argument returns null, so an exception with
     * no cause prints no root line.
     */
    private static Throwable getRootCause(Throwable throwable)
    {
        if (throwable == null)
            return null;
        Throwable rootCause = throwable;
        while (rootCause.getCause() != null)
            rootCause = rootCause.getCause();
        return rootCause;
    }

    @Override
    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream err)
    {
        synchronized (this)
        {
            // Example: with cause B, whose cause is C, this prints C, then this exception, then
            // B's trace, which includes C.
            Throwable rootCause = getRootCause(getCause());
            if (rootCause != null)
                err.println(rootCause);
            err.println(this);
            if (getCause() != null)
                getCause().printStackTrace(err);
        }
    }

    @Override
    public void printStackTrace(PrintWriter err)
    {
        synchronized (this)
        {
            Throwable rootCause = getRootCause(getCause());
            if (rootCause != null)
                err.println(rootCause);
            err.println(this);
            if (getCause() != null)
                getCause().printStackTrace(err);
        }
    }

    @Override
    public void setStackTrace(StackTraceElement[] stackTrace)
    {
        super.setStackTrace(stackTrace);
    }
}
