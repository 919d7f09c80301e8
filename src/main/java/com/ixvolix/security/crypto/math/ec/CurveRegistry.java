package com.ixvolix.security.crypto.math.ec;

/**
 * Default named curve for each EC key size.
 */
public final class CurveRegistry
{
	private CurveRegistry()
	{
	}

	/**
	 * @param keySize the key size in bits
	 * @return the name of the default curve of that size, as registered by ECRegistry
	 * @throws IllegalArgumentException for a size without a default curve
	 */
	public static String getDefaultECDomainParameters(int keySize)
	{
		switch (keySize)
		{
			case 163:
				return "sect163r2";
			case 192:
				return "secp192r1";
			case 224:
				return "secp224r1";
			case 233:
				return "sect233r1";
			case 256:
				return "secp256r1";
			case 283:
				return "sect283k1";
			case 384:
				return "secp384r1";
			case 521:
				return "secp521r1";
			default:
				throw new IllegalArgumentException("No default curve for key size " + keySize);
		}
	}
}
