/*
 * Unchecked exception that can wrap another exception, taking its message; getException and
 * printStackTrace use the wrapped exception when present, otherwise this one.
 */
package com.ixvolix.asn1.x509;

public class InconsistentStateException
    extends RuntimeException
{
    /**
     * Kept separately from Throwable's cause, which the wrapping constructor does not set.
     */
    private Exception cause;

    public InconsistentStateException() {}
    public InconsistentStateException(String msg) {
        super(msg);
    }
    public InconsistentStateException(Exception cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    public Exception getException()      {
        if (cause == null) return this;
        return cause;
    }

    public void printStackTrace() {
        if (cause == null)
            super.printStackTrace();
        else
            cause.printStackTrace();
    }
}
