package com.ixvolix.security.crypto.blockciphers.interfaces;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

/**
 * Base of the secret key factories: {@code engineGenerateSecret} calls the public
 * {@link #generateSecret(KeySpec)}, so a factory can also be used directly.
 */
public abstract class SecretKeyFactory extends SecretKeyFactorySpi {

	/** @return the key the spec describes. */
	public abstract SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException;

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		return generateSecret(keySpec);
	}
}
