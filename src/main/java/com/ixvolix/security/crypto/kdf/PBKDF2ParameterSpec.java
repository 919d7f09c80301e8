package com.ixvolix.security.crypto.kdf;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of {@link PBKDF2} (RFC 8018 appendix A.2): salt, iteration count, key length in
 * bytes (0 while unset) and the OID of the pseudorandom function (hmacWithSHA1 by default).
 */
public class PBKDF2ParameterSpec implements AlgorithmParameterSpec {

	/** hmacWithSHA1, the default pseudorandom function. */
	public static final String HMAC_SHA1_OID = "1.2.840.113549.2.7";

	private byte[] salt;
	private int iterationCount;
	private int keySize;
	private String prf;

	public PBKDF2ParameterSpec(byte[] salt, int iterationCount) {
		this(salt, iterationCount, 0, HMAC_SHA1_OID);
	}

	public PBKDF2ParameterSpec(byte[] salt, int iterationCount, int keySize) {
		this(salt, iterationCount, keySize, HMAC_SHA1_OID);
	}

	/**
	 * @param prf OID of the pseudorandom function: hmacWithSHA1, -SHA224, -SHA256, -SHA384 or
	 *        -SHA512 (1.2.840.113549.2.7 to .11); null for hmacWithSHA1.
	 */
	public PBKDF2ParameterSpec(byte[] salt, int iterationCount, int keySize, String prf) {
		if (salt == null) {
			throw new IllegalArgumentException("null salt");
		}
		this.salt = salt.clone();
		this.iterationCount = iterationCount;
		this.keySize = keySize;
		this.prf = prf == null ? HMAC_SHA1_OID : prf;
	}

	public byte[] getSalt() {
		return salt.clone();
	}

	public int getIterationCount() {
		return iterationCount;
	}

	/** @return the key length in bytes, 0 when unset. */
	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/** @return the OID of the pseudorandom function. */
	public String getPrf() {
		return prf;
	}
}
