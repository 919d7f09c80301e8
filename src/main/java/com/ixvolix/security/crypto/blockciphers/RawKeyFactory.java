package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.blockciphers.interfaces.SecretKeyFactory;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key factory for keys that are their raw bytes: takes and gives a SecretKeySpec of the
 * algorithm, checking the key length.
 */
abstract class RawKeyFactory extends SecretKeyFactory {

	private final String algorithm;

	RawKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	/** @return true if a key may have this many bytes. */
	abstract boolean isValidLength(int length);

	/** @return the key bytes of spec, or null if this factory does not know the spec. */
	byte[] keyBytes(KeySpec spec) {
		return spec instanceof SecretKeySpec ? ((SecretKeySpec) spec).getEncoded() : null;
	}

	@Override
	public SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		byte[] key = keyBytes(keySpec);
		if (key == null)
			throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
		if (!isValidLength(key.length))
			throw new InvalidKeySpecException("Wrong " + algorithm + " key length: " + key.length);
		return new SecretKeySpec(key, algorithm);
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, @SuppressWarnings("rawtypes") Class keySpec)
		throws InvalidKeySpecException {
		if (key == null || key.getEncoded() == null)
			throw new InvalidKeySpecException("No key bytes");
		if (keySpec != null && keySpec.isAssignableFrom(SecretKeySpec.class))
			return new SecretKeySpec(key.getEncoded(), algorithm);
		throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		try {
			return generateSecret(new SecretKeySpec(key.getEncoded(), algorithm));
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
}
