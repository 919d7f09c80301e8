/*
 * Holds only the effective key bits, where -1 means not initialized, and getEncoded and
 * getParameterSpec refuse in that state. The DER form is a bare INTEGER, written and read through
 * RC2Parameters.version and effectiveKeyBits, so the wrap parameters share the RC2 version
 * mapping.
 */
package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.params.AlgorithmParameters;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * Parameters of the RC2 key wrap (RFC 3217 section 4.1): RC2wrapParameter ::= RC2ParameterVersion
 * (INTEGER, the version of RFC 2268 for the effective key bits). Takes an RC2wrapParameterSpec or
 * any RC2ParameterSpec; gives an RC2wrapParameterSpec.
 */
public class RC2wrapParameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;
	private int effectiveKeyBits = -1;

	public RC2wrapParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// Any JCE RC2ParameterSpec is accepted, and its IV, if any, is ignored.
		if (!(paramSpec instanceof RC2ParameterSpec))
			throw new InvalidParameterSpecException("RC2wrapParameterSpec expected");
		this.effectiveKeyBits = ((RC2ParameterSpec) paramSpec).getEffectiveKeyBits();
	}

	@Override
	public void init(byte[] params) throws IOException {
		try {
			// An unknown version is reported as IOException, the failure this method declares.
			this.effectiveKeyBits = RC2Parameters.effectiveKeyBits(new DerValue(params).getInteger());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (effectiveKeyBits < 0)
			throw new IOException("RC2wrapParameters not initialized");
		DerOutputStream out = new DerOutputStream();
		out.putInteger(RC2Parameters.version(effectiveKeyBits));
		return out.toByteArray();
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (effectiveKeyBits < 0)
			throw new InvalidParameterSpecException("RC2wrapParameters not initialized");
		// The requested class is not checked, so an RC2wrapParameterSpec is returned whatever the
		// caller asks for.
		return new RC2wrapParameterSpec(effectiveKeyBits);
	}

	@Override
	public String toString() {
		return "RC2wrapParameters { effective key bits: " + effectiveKeyBits + " }";
	}
}
