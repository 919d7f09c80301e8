package com.ixvolix.security.crypto.digests;

/**
 * SHA-224 (FIPS 180-4): SHA-256 with its own initial values, truncated to 28 bytes.
 */
public class SHA224Digest extends SHA256Digest
{
	private static final long serialVersionUID = 1L;

	private static final int[] IV224 = {
		0xc1059ed8, 0x367cd507, 0x3070dd17, 0xf70e5939, 0xffc00b31, 0x68581511, 0x64f98fa7, 0xbefa4fa4 };

	public SHA224Digest()
	{
		super(IV224, 28);
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public SHA224Digest(SHA224Digest digest)
	{
		super(digest);
	}
}
