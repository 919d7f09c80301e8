/*
 * Extends the JDK RSA public key spec with OAEP settings kept in two linked forms, an
 * OAEPParameters object and an OAEPParameterSpec. Each constructor and setter sets both forms. The
 * getters rebuild whichever form is missing from the other and cache it, returning null only when
 * neither is set.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class RSAOaepPublicKeySpec extends java.security.spec.RSAPublicKeySpec implements
		KeySpec, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This field and paramSpec describe the same settings; changes must go through setParameters
	 * or setParams to keep them in step.
	 */
	private OAEPParameters parameters;
	private OAEPParameterSpec paramSpec;

	public RSAOaepPublicKeySpec(BigInteger n, BigInteger e)
			throws InvalidParameterSpecException {
		super(n, e);
		parameters = new OAEPParameters();
		paramSpec = new OAEPParameterSpec();
		parameters.init(paramSpec);
	}

	public RSAOaepPublicKeySpec(BigInteger n, BigInteger e,
			OAEPParameters parameters) throws InvalidParameterSpecException {
		super(n, e);
		this.parameters = parameters;
		// The spec form is derived immediately, so parameters that cannot yield an
		// OAEPParameterSpec make construction fail.
		paramSpec = (OAEPParameterSpec) parameters
				.getParameterSpec(OAEPParameterSpec.class);
	}

	public BigInteger getN() {
		return super.getModulus();
	}

	public BigInteger getE() {
		return super.getPublicExponent();
	}

	public void setParameters(OAEPParameters parameters)
			throws InvalidParameterSpecException {
		this.parameters = parameters;
		paramSpec = (OAEPParameterSpec) parameters
				.getParameterSpec(OAEPParameterSpec.class);
	}

	public OAEPParameters getParameters() throws InvalidParameterSpecException {
		if (parameters != null)
			return parameters;
		if (paramSpec != null) {
			parameters = new OAEPParameters();
			parameters.init(paramSpec);
			return parameters;
		}
		return null;
	}

	/**
	 * Replaces both forms with the given spec and a fresh OAEPParameters initialised from it.
	 */
	public void setParams(OAEPParameterSpec params)
			throws InvalidParameterSpecException {
		paramSpec = params;
		parameters = new OAEPParameters();
		parameters.init(paramSpec);
	}

	/**
	 * Returns the cached spec, or derives it from parameters and caches it.
	 */
	public OAEPParameterSpec getParams_2() throws InvalidParameterSpecException {
		if (paramSpec != null)
			return paramSpec;
		if (parameters != null) {
			paramSpec = (OAEPParameterSpec) parameters
					.getParameterSpec(OAEPParameterSpec.class);
			return paramSpec;
		}
		return null;
	}
}
