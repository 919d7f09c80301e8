package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the set of parameters used with mask generation function MGF1 in OAEP Padding.
 */
public class MGF1ParameterSpec implements AlgorithmParameterSpec, Serializable {

	/**
	 * serial id.
	 */
	private static final long serialVersionUID = 6937191287640527038L;
	/**
	 * A {@link MGF1ParameterSpec} object that uses the SHA-1 message digest.
	 */
	public static final MGF1ParameterSpec SHA1 = new MGF1ParameterSpec("SHA1");
	/**
	 * A {@link MGF1ParameterSpec} object that uses the SHA-256 message digest.
	 */
	public static final MGF1ParameterSpec SHA256 = new MGF1ParameterSpec("SHA256");
	/**
	 * A {@link MGF1ParameterSpec} object that uses the SHA-384 message digest.
	 */
	public static final MGF1ParameterSpec SHA384 = new MGF1ParameterSpec("SHA384");
	/**
	 * A {@link MGF1ParameterSpec} object that uses the SHA-512 message digest.
	 */	
	public static final MGF1ParameterSpec SHA512 = new MGF1ParameterSpec("SHA512");
	
	/**
	 * Despite its name, this holds the digest name exactly as passed, such as "SHA256", not an
	 * OID.
	 */
	private String mdOID;

	/**
	 * Constructs a {@link MGF1ParameterSpec} object.
	 * 
	 * @param mdName
	 *            The message digest algorithm name.
	 * @throws NullPointerException
	 *             if message digest algorithm is <code>null</code>.
	 */
	public MGF1ParameterSpec(String mdName) {
		// Rejecting null here means getDigestAlgorithm never returns null for any instance.
		if (mdName == null) {
			throw new NullPointerException("Digest algorithm is null.");
		}
		// Stored unchanged, so "SHA256" and "SHA-256" remain distinct strings.
		this.mdOID = mdName;
	}

	/**
	 * Returns the message digest algorithm name.
	 * 
	 * @return The message digest algorithm name.
	 */
	public String getDigestAlgorithm() {
		return this.mdOID;
	}
}
