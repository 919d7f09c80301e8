package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.digests.DigestEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * HMAC (RFC 2104) over any {@link DigestEngine}; the block size is the digest's byte length (64
 * for SHA-1/SHA-224/SHA-256, 128 for SHA-384/SHA-512, 32 for GOST 34.311).
 */
public class HMac implements MacEngine
{
	private static final byte IPAD = (byte) 0x36;
	private static final byte OPAD = (byte) 0x5c;

	private DigestEngine digest;
	private final int blockLength;
	private byte[] inputPad;
	private byte[] outputPad;

	public HMac(DigestEngine digest)
	{
		this.digest = digest;
		this.blockLength = digest.getByteLength();
	}

	@Override
	public int getMacLength()
	{
		return digest.getDigestLength();
	}

	/**
	 * @param key any secret key with raw bytes; longer than a block, it is hashed first.
	 * @param params must be null.
	 */
	@Override
	public void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
		InvalidAlgorithmParameterException
	{
		if (params != null)
			throw new InvalidAlgorithmParameterException("HMAC takes no parameters");
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("HMAC: key has no raw encoding");
		digest.reset();
		if (k.length > blockLength)
		{
			digest.update(k, 0, k.length);
			byte[] h = new byte[digest.getDigestLength()];
			digest.doFinal(h, 0);
			k = h;
		}
		inputPad = Arrays.copyOf(k, blockLength);
		outputPad = inputPad.clone();
		for (int i = 0; i < blockLength; i++)
		{
			inputPad[i] ^= IPAD;
			outputPad[i] ^= OPAD;
		}
		reset();
	}

	@Override
	public void update(byte in)
	{
		check();
		digest.update(in);
	}

	@Override
	public void update(byte[] in, int off, int len)
	{
		check();
		digest.update(in, off, len);
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		check();
		byte[] inner = new byte[digest.getDigestLength()];
		digest.doFinal(inner, 0);
		digest.update(outputPad, 0, blockLength);
		digest.update(inner, 0, inner.length);
		int len = digest.doFinal(out, off);
		reset();
		return len;
	}

	@Override
	public void reset()
	{
		digest.reset();
		if (inputPad != null)
			digest.update(inputPad, 0, blockLength);
	}

	/** The other engine gets a copy of this digest, made by the digest class's copy constructor. */
	@Override
	public void copyTo(MacEngine other) throws CloneNotSupportedException
	{
		try
		{
			((HMac) other).digest = digest.getClass().getConstructor(digest.getClass()).newInstance(digest);
		}
		catch (ReflectiveOperationException e)
		{
			throw new CloneNotSupportedException(e.toString());
		}
	}

	private void check()
	{
		if (inputPad == null)
			throw new IllegalStateException("HMAC not initialised");
	}
}
