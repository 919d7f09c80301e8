package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.generators.CipherKeyGenerator;

/**
 * Key generators for the HMAC algorithms; each makes keys of its digest's length by default.
 */
public final class HMacKeyGenerator
{
	private HMacKeyGenerator()
	{
	}

	/** HmacSHA1: 160-bit keys. */
	public static class SHA1 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public SHA1()
		{
			super(160);
		}
	}

	/** HmacSHA224: 224-bit keys. */
	public static class SHA224 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public SHA224()
		{
			super(224);
		}
	}

	/** HmacSHA256: 256-bit keys. */
	public static class SHA256 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public SHA256()
		{
			super(256);
		}
	}

	/** HmacSHA384: 384-bit keys. */
	public static class SHA384 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public SHA384()
		{
			super(384);
		}
	}

	/** HmacSHA512: 512-bit keys. */
	public static class SHA512 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public SHA512()
		{
			super(512);
		}
	}

	/** HmacGOSTR3411: 256-bit keys. */
	public static class GOSTR3411 extends CipherKeyGenerator
	{
		private static final long serialVersionUID = 1L;

		public GOSTR3411()
		{
			super(256);
		}
	}
}
