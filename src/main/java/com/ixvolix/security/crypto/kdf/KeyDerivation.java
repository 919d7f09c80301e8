package com.ixvolix.security.crypto.kdf;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base class for functions which derive key bytes from an input key or passphrase.
 */
public abstract class KeyDerivation {
	/**
	 * Initializes the derivation with the input key or passphrase and the
	 * algorithm parameters.
	 * 
	 * @param passwd The secret pass phrase or input key.
	 * @param spec The parameters of the derivation function.
	 * 
	 * @throws InvalidKeyException If the key is not accepted.
	 * @throws InvalidAlgorithmParameterException If the parameters are not accepted.
	 */
	public abstract void init(byte[] passwd, AlgorithmParameterSpec spec) throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * Derives key bytes.
	 * 
	 * @param keyLen The number of key bytes
	 * @return a byte array of key material
	 */
	public abstract byte[] deriveKey(int keyLen);
}
