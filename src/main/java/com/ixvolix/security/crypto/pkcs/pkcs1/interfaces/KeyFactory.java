package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import java.security.KeyFactorySpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Base of this library's key factories: subclasses build keys in generatePublic and
 * generatePrivate, which the SPI methods route to.
 */
public abstract class KeyFactory extends KeyFactorySpi
{
	/** A public key from the key spec. */
	public abstract java.security.PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException;

	/** A private key from the key spec. */
	public abstract java.security.PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException;

	@Override
	protected java.security.PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
	{
		return generatePublic(keySpec);
	}

	@Override
	protected java.security.PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		return generatePrivate(keySpec);
	}
}
