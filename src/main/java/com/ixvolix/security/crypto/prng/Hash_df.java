package com.ixvolix.security.crypto.prng;

import com.ixvolix.security.crypto.digests.SHA256Digest;

import java.io.Serializable;

/**
 * The Hash_df derivation function of NIST SP 800-90A (10.3.1) over SHA-256.
 */
class Hash_df implements Serializable
{
	private static final long serialVersionUID = 4467069380305436727L;

	private final SHA256Digest digest = new SHA256Digest();

	/**
	 * Hash_df(input, 8 * numBytes): the leftmost numBytes of Hash(counter || no_of_bits || input)
	 * for counter = 1, 2, ..., with the number of bits as a 32-bit big-endian integer.
	 */
	synchronized byte[] getRequestedValue(byte[] input, int numBytes)
	{
		int outLen = digest.getDigestLength();
		int bits = numBytes * 8;
		byte[] out = new byte[numBytes];
		byte[] block = new byte[outLen];
		int counter = 1;
		for (int off = 0; off < numBytes; off += outLen, counter++)
		{
			digest.update((byte) counter);
			digest.update((byte) (bits >>> 24));
			digest.update((byte) (bits >>> 16));
			digest.update((byte) (bits >>> 8));
			digest.update((byte) bits);
			digest.update(input, 0, input.length);
			digest.doFinal(block, 0);
			System.arraycopy(block, 0, out, off, Math.min(outLen, numBytes - off));
		}
		return out;
	}
}
