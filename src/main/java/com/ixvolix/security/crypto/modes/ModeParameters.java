/*
 * Carries a block cipher mode's init vector between spec objects and DER. init takes the IV from a
 * spec or from an encoded OCTET STRING, getEncoded writes it back as one, and getParameterSpec
 * hands it out. Some init must run first, since the encode and spec methods throw while iv is
 * null.
 */
package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * Mode parameters: the init vector, encoded as an OCTET STRING (the parameters of the CBC, CFB and
 * OFB algorithm identifiers). Takes a ModeParameterSpec or an IvParameterSpec; gives an
 * IvParameterSpec when that class is asked for, else a ModeParameterSpec.
 */
public class ModeParameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;
	/** The init vector, null until initialised. */
	protected byte[] iv;

	public ModeParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// Both getIV calls return fresh copies, so later changes to the caller's spec do not reach
		// iv.
		if (paramSpec instanceof ModeParameterSpec)
			this.iv = ((ModeParameterSpec) paramSpec).getIV();
		else if (paramSpec instanceof IvParameterSpec)
			this.iv = ((IvParameterSpec) paramSpec).getIV();
		else
			throw new InvalidParameterSpecException("Unsupported AlgorithmParameterSpec: " + paramSpec);
	}

	@Override
	public void init(byte[] encParams) throws IOException {
		DerValue v = new DerValue(encParams);
		// The bytes of the OCTET STRING become the IV, whatever their length.
		this.iv = v.getOctetString();
	}

	@Override
	public void init(byte[] encParams, String format) throws IOException {
		// A null format counts as ASN.1; any other name, compared ignoring case, is refused.
		if (format != null && !format.equalsIgnoreCase("ASN.1"))
			throw new IOException("Unsupported format.");
		init(encParams);
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (iv == null)
			throw new IOException("Not initialized");
		DerOutputStream out = new DerOutputStream();
		out.putOctetString(iv);
		// An 8-byte IV encodes as tag 04, length 08, then the eight bytes.
		return out.toByteArray();
	}

	@Override
	public byte[] getEncoded(String format) throws IOException {
		if (format != null && !format.equalsIgnoreCase("ASN.1"))
			throw new IOException("Unsupported format.");
		return getEncoded();
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (iv == null)
			throw new InvalidParameterSpecException("Not initialized");
		// Only a request for exactly IvParameterSpec gets that class; any other class, null
		// included, gets a ModeParameterSpec.
		if (paramSpec == IvParameterSpec.class)
			return new IvParameterSpec(iv);
		return new ModeParameterSpec(iv);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " { iv: " + (iv == null ? "null" : Hex.encode(iv)) + " }";
	}
}
