package com.ixvolix.asn1.pkcs9;

import java.security.GeneralSecurityException;

/**
 * Signals an invalid PKCS#9 attribute. It is a GeneralSecurityException, so security-API callers
 * can catch it.
 */
public class InvalidAttributeException extends GeneralSecurityException 
{
    /**
     * Default constructor for the exception.
     */
    public InvalidAttributeException() 
    {
        super();
    }

    /**
     * Constructor for the exception with a meaningful
     * error message to follow.
     */
    public InvalidAttributeException(String msg) 
    {
        super(msg);
    }
}
