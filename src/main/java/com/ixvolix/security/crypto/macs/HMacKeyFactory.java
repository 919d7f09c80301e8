/*
 * Implements the SecretKeyFactory SPI for HMAC keys, which are plain bytes. Each method returns a
 * new SecretKeySpec with the key's bytes and algorithm name, and none of them checks key length or
 * algorithm.
 */
package com.ixvolix.security.crypto.macs;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecretKeyFactory "Hmac" (and its aliases): HMAC keys are raw bytes, so this passes a
 * SecretKeySpec through and gives a key's bytes back as a SecretKeySpec.
 */
public class HMacKeyFactory extends SecretKeyFactorySpi
{
	public HMacKeyFactory()
	{
	}

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
	{
		if (!(keySpec instanceof SecretKeySpec))
			throw new InvalidKeySpecException("SecretKeySpec expected");
		SecretKeySpec spec = (SecretKeySpec) keySpec;
		// A new SecretKeySpec is built rather than returning the caller's spec object.
		return new SecretKeySpec(spec.getEncoded(), spec.getAlgorithm());
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
	{
		if (key == null || key.getEncoded() == null)
			throw new InvalidKeySpecException("Key has no raw encoding");
		// keySpec must be SecretKeySpec or a supertype such as KeySpec; null is rejected.
		if (keySpec == null || !keySpec.isAssignableFrom(SecretKeySpec.class))
			throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
	{
		// Only a key that reports RAW format, compared ignoring case, and has an encoding is
		// translated.
		if (key == null || !"RAW".equalsIgnoreCase(key.getFormat()) || key.getEncoded() == null)
			throw new InvalidKeyException("RAW secret key expected");
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}
}
