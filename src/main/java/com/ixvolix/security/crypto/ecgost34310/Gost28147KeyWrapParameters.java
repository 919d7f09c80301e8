/*
 * Converts key-wrap parameters between Gost28147KeyWrapParameterSpec and their ASN.1 encoding.
 * Both byte-based init forms end in init(AlgorithmParameterSpec), which checks the ukm length and
 * stores a private copy. getEncoded, getParameterSpec and toString read that copy, and each either
 * fails or reports that it is uninitialized when init has not run.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.params.AlgorithmParameters;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParameters "Gost28147KeyWrap" (RFC 4357): Gost28147KeyWrapParameters ::= SEQUENCE {
 * encryptionParamSet OBJECT IDENTIFIER, ukm OCTET STRING OPTIONAL }.
 */
public class Gost28147KeyWrapParameters extends AlgorithmParameters
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until init. Every read hands out a new spec or encoding, so callers never share this
	 * state.
	 */
	private Gost28147KeyWrapParameterSpec spec = null;

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		if (!(paramSpec instanceof Gost28147KeyWrapParameterSpec))
			throw new InvalidParameterSpecException("Gost28147KeyWrapParameterSpec expected.");
		Gost28147KeyWrapParameterSpec s = (Gost28147KeyWrapParameterSpec) paramSpec;
		byte[] ukm = s.getUkm();
		// A null ukm is allowed; any other ukm must be exactly 8 bytes.
		if (ukm != null && ukm.length != 8)
			throw new InvalidParameterSpecException("Size of ukm must be = 8 bytes.");
		spec = new Gost28147KeyWrapParameterSpec(s.getEncryptionParamSet());
		spec.setUkm(ukm);
	}

	@Override
	public void init(byte[] params) throws IOException
	{
		try
		{
			ASN1Gost28147KeyWrapParameters asn1 = new ASN1Gost28147KeyWrapParameters(params);
			Gost28147KeyWrapParameterSpec s = new Gost28147KeyWrapParameterSpec(asn1.getEncryptionParamSet());
			byte[] ukm = asn1.getUkm();
			// An empty ukm in the encoding is treated as absent, so the spec's ukm stays null.
			if (ukm != null && ukm.length != 0)
				s.setUkm(ukm);
			init(s);
		}
		catch (Exception e)
		{
			// Decoding errors and a bad ukm length both surface as IOException.
			throw new IOException("Gost28147KeyWrapParameters: " + e.getMessage());
		}
	}

	@Override
	public void init(byte[] params, String format) throws IOException
	{
		// A null format means ASN.1; any other name is refused.
		if (format != null && !format.equalsIgnoreCase("ASN.1"))
			throw new IOException("Unsupported format: " + format);
		init(params);
	}

	@Override
	public byte[] getEncoded() throws IOException
	{
		if (spec == null)
			throw new IOException("Gost28147KeyWrapParameters is not initialized.");
		return new ASN1Gost28147KeyWrapParameters(spec.getEncryptionParamSet(), spec.getUkm()).getEncoded();
	}

	@Override
	public byte[] getEncoded(String format) throws IOException
	{
		if (format != null && !format.equalsIgnoreCase("ASN.1"))
			throw new IOException("Unsupported format: " + format);
		return getEncoded();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException
	{
		if (spec == null)
			throw new InvalidParameterSpecException("Gost28147KeyWrapParameters is not initialized.");
		// The check runs in the requested direction, so asking for AlgorithmParameterSpec.class
		// also succeeds.
		if (!paramSpec.isAssignableFrom(Gost28147KeyWrapParameterSpec.class))
			throw new InvalidParameterSpecException("Unsupported ParameterSpec class: " + paramSpec.getName());
		Gost28147KeyWrapParameterSpec s = new Gost28147KeyWrapParameterSpec(spec.getEncryptionParamSet());
		s.setUkm(spec.getUkm());
		return s;
	}

	@Override
	public String toString()
	{
		return spec == null ? "Gost28147KeyWrapParameters [not initialized]"
				: new ASN1Gost28147KeyWrapParameters(spec.getEncryptionParamSet(), spec.getUkm()).toString();
	}
}
