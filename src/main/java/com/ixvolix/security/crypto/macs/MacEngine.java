package com.ixvolix.security.crypto.macs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A message authentication code engine, as JCEMac drives it.
 */
public interface MacEngine
{
	/**
	 * @return the length of the MAC in bytes.
	 */
	int getMacLength();

	/**
	 * Initialises the engine with a key and optional parameters (null for none).
	 */
	void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
		InvalidAlgorithmParameterException;

	/**
	 * Adds one byte to the data being authenticated.
	 */
	void update(byte in);

	/**
	 * Adds len bytes of in, from off, to the data being authenticated.
	 */
	void update(byte[] in, int off, int len);

	/**
	 * Finishes the MAC, writes it to out from off and resets the engine for the same key.
	 * @return the number of bytes written.
	 */
	int doFinal(byte[] out, int off);

	/**
	 * Resets the engine for the same key, dropping the data fed so far.
	 */
	void reset();

	/**
	 * Gives other, an engine of the same kind with the same key and parameters, the data fed to
	 * this one since the last reset; the two share no state afterwards.
	 */
	void copyTo(MacEngine other) throws CloneNotSupportedException;
}
