package com.ixvolix.security.crypto.dh;

/**
 * Interface for DH keys.
 */
public interface DHKey
{
    /**
     * Returns the Diffie-Hellman parameters of this key.
     * @return the Diffie-Hellman parameters of this key
     */
    public DHParameterSpec getParams();
}
