/*
 * Holds a GOST28147ParameterSpec, which is null until either init method sets it; getEncoded and
 * getParameterSpec throw without it. Decoding builds the spec from the DER octet strings, so a
 * packed 64-byte S-box is unpacked there, and encoding packs it back into 64 bytes.
 */
package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * AlgorithmParameters "GOST28147": the IV and the S-box, encoded as
 * SEQUENCE { iv OCTET STRING (SIZE (8)) OPTIONAL, dke OCTET STRING (SIZE (64)) } with the packed
 * S-box (the DKE of DSTU 4145).
 */
public class GOST28147Parameters extends AlgorithmParameters
{
	private static final long serialVersionUID = 1L;

	private GOST28147ParameterSpec spec;

	public GOST28147Parameters()
	{
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		if (!(paramSpec instanceof GOST28147ParameterSpec))
			throw new InvalidParameterSpecException("GOST28147ParameterSpec expected");
		spec = (GOST28147ParameterSpec) paramSpec;
	}

	@Override
	public void init(byte[] params) throws IOException
	{
		DerValue[] seq = new DerInputStream(params).getSequence(2);
		byte[] iv = null, dke = null;
		for (DerValue v : seq)
		{
			byte[] b = v.getOctetString();
			// An 8-byte string counts as the IV only when it comes first; any other string becomes
			// the S-box, and any further element fails. For example, IV then DKE gives both, but
			// DKE then an 8-byte string throws, since dke is already set.
			if (b.length == 8 && iv == null && dke == null)
				iv = b;
			else if (dke == null)
				dke = b;
			else
				throw new IOException("GOST28147Parameters: ASN.1 structure is incorrect");
		}
		// A sequence that holds only an 8-byte IV ends here.
		if (dke == null)
			throw new IOException("GOST28147Parameters: S-box missing");
		try
		{
			// The spec constructor checks the lengths (S-box of 64 or 128 bytes, IV of 8 bytes)
			// and copies or unpacks the S-box.
			spec = new GOST28147ParameterSpec(dke, iv);
		}
		catch (InvalidParameterSpecException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public byte[] getEncoded() throws IOException
	{
		if (spec == null)
			throw new IOException("GOST28147Parameters not initialized");
		DerOutputStream out = new DerOutputStream();
		byte[] iv = spec.getIV();
		// A null IV, as for ECB, is left out, which matches the OPTIONAL field.
		if (iv != null)
			out.putOctetString(iv);
		out.putOctetString(GOST28147Cipher.packSBox(spec.getSbox()));
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, out);
		return seq.toByteArray();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException
	{
		if (spec == null)
			throw new InvalidParameterSpecException("GOST28147Parameters not initialized");
		// A null class is accepted; the held spec object itself is returned.
		if (paramSpec != null && !paramSpec.isAssignableFrom(GOST28147ParameterSpec.class))
			throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec.getName());
		return spec;
	}

	@Override
	public String toString()
	{
		if (spec == null)
			return "GOST28147Parameters [not initialized]";
		String name = GOST28147Cipher.getSBoxName(spec.getSbox());
		byte[] iv = spec.getIV();
		return "GOST28147Parameters [\n    SBOX: " + (name != null ? name : "custom")
			+ (iv != null ? "\n      iv: " + Hex.encode(iv) : "") + "\n]";
	}
}
