package com.ixvolix.security.crypto.digests;

import java.io.Serializable;

/**
 * Base of the message digest engines: data is fed with update, the hash is written by doFinal,
 * after which the engine is reset.
 */
public abstract class DigestEngine implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds one byte to the data being hashed.
	 */
	public abstract void update(byte in);

	/**
	 * Adds len bytes of in, from off, to the data being hashed.
	 */
	public abstract void update(byte[] in, int off, int len);

	/**
	 * Finishes the hash, writes it to out from off and resets the engine.
	 * @return the number of bytes written.
	 */
	public abstract int doFinal(byte[] out, int off);

	/**
	 * @return the length of the hash in bytes.
	 */
	public abstract int getDigestLength();

	/**
	 * @return the length in bytes of the block the compression function takes (used by HMAC).
	 */
	public abstract int getByteLength();

	/**
	 * Returns the engine to its initial state.
	 */
	public abstract void reset();
}
