package com.ixvolix.security.crypto.dh;

/**
 * Key derivation from a finite field DH shared secret. It is the derivation of {@link ECDHKDF}:
 * the hash (SHA1, or GOST34311 with an S-box) over ZZ, a counter and the SharedInfo of the key wrap
 * algorithm, party A info and key length.
 */
public class DHKDF extends ECDHKDF
{
    public DHKDF()
    {
    }
}
