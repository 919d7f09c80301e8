package com.ixvolix.security.crypto.digests;

/**
 * SHA-384 (FIPS 180-4): SHA-512 with its own initial values, truncated to 48 bytes.
 */
public class SHA384Digest extends SHA512Digest
{
	private static final long serialVersionUID = 1L;

	private static final long[] IV384 = {
		0xcbbb9d5dc1059ed8L, 0x629a292a367cd507L, 0x9159015a3070dd17L, 0x152fecd8f70e5939L,
		0x67332667ffc00b31L, 0x8eb44a8768581511L, 0xdb0c2e0d64f98fa7L, 0x47b5481dbefa4fa4L };

	public SHA384Digest()
	{
		super(IV384, 48);
	}

	/** Copy constructor: the new engine continues from the state of digest. */
	public SHA384Digest(SHA384Digest digest)
	{
		super(digest);
	}
}
