/*
 * Extends the JDK RSA private key spec with OAEP parameters, so a modulus and private exponent
 * travel together with the padding settings. The two-argument constructor fills in default
 * parameters. equals, hashCode and toString use all three components, so the parameters must be
 * non-null for them to work.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.math.BigInteger;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class RSAOaepPrivateKeySpec extends java.security.spec.RSAPrivateKeySpec implements
		KeySpec {
	private OAEPParameters parameters;

	public RSAOaepPrivateKeySpec(BigInteger n, BigInteger d)
			throws InvalidParameterSpecException {
		super(n, d);
		parameters = new OAEPParameters();
		parameters.init(new OAEPParameterSpec());
	}

	public RSAOaepPrivateKeySpec(BigInteger n, BigInteger d,
			OAEPParameters parameters) {
		super(n, d);
		this.parameters = parameters;
	}

	public OAEPParameters getParameters() {
		return parameters;
	}

	public String toString() {
		String ret = "\nRSAOaepPrivateKeySpec [";
		ret += "\n   d: " + super.getPrivateExponent();
		ret += "\n   n: " + super.getModulus();
		ret += "\n   parameters: " + getParameters().toString();
		ret += "\n]\n";
		return ret;
	}

	/**
	 * The sum of the three component hashes, consistent with equals because equal components give
	 * equal sums.
	 */
	public int hashCode() {
		return super.getModulus().hashCode() + super.getPrivateExponent().hashCode()
				+ getParameters().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Any object that is not an RSAOaepPrivateKeySpec, including null, compares unequal.
		if (!(other instanceof RSAOaepPrivateKeySpec))
			return false;
		RSAOaepPrivateKeySpec o = (RSAOaepPrivateKeySpec) other;
		return super.getModulus().equals(o.getModulus())
				&& super.getPrivateExponent().equals(o.getPrivateExponent())
				&& getParameters().equals(o.getParameters());
	}
}
