package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

/**
 * Base of this library's RSA private keys in Chinese Remainder Theorem form, also usable as a
 * JCA RSA CRT private key.
 */
public abstract class RSAPrivateCrtKey extends RSAPrivateKey implements java.security.interfaces.RSAPrivateCrtKey
{
	private static final long serialVersionUID = 2849541049512245349L;
}
