/*
 * Holds one set of DSA domain parameters and converts it between a spec object and its DER
 * Dss-Parms encoding. Either init method fills the single spec field, and getEncoded,
 * getParameterSpec, equals, hashCode and toString all read that field, so one of the init methods
 * must run first. Decoding and encoding use the same order p, q, g, so an encoding read back gives
 * equal values.
 */
package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * DSA domain parameters, encoded as
 * <pre>
 * Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }
 * </pre>
 * The validation parameters of a spec are kept but not encoded.
 */
public final class DSAParameters extends AlgorithmParameters {

	private static final long serialVersionUID = 1L;

	private DSAParameterSpec spec;

	public DSAParameters() {
	}

	/**
	 * Takes this package's DSAParameterSpec or the JDK one, whose values are checked.
	 */
	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// An InvalidParameterException thrown while converting the JDK spec is turned into the
		// checked exception this method declares.
		try {
			if (paramSpec instanceof DSAParameterSpec)
				spec = (DSAParameterSpec) paramSpec;
			else if (paramSpec instanceof java.security.spec.DSAParameterSpec)
				spec = new DSAParameterSpec((java.security.spec.DSAParameterSpec) paramSpec);
			else
				throw new InvalidParameterSpecException("DSAParameterSpec expected");
		} catch (InvalidParameterException e) {
			throw new InvalidParameterSpecException(e.getMessage());
		}
	}

	@Override
	public void init(byte[] params) throws IOException {
		DerValue seq = new DerValue(params);
		// The whole input must be one DER value tagged SEQUENCE; its three INTEGERs are then read
		// from the contents.
		if (seq.tag != DerValue.tag_Sequence)
			throw new IOException("Dss-Parms is not a SEQUENCE");
		try {
			// Java evaluates arguments left to right, so the first INTEGER becomes p, the second q
			// and the third g; a missing or non-INTEGER element fails inside getBigInteger.
			spec = new DSAParameterSpec(seq.data.getBigInteger(), seq.data.getBigInteger(), seq.data.getBigInteger());
		} catch (InvalidParameterException e) {
			throw new IOException(e.getMessage());
		}
		// Anything after g inside the SEQUENCE is refused, so only an exact three-element
		// Dss-Parms is accepted.
		if (seq.data.available() != 0)
			throw new IOException("Extra data in Dss-Parms");
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// The contents are built first and then wrapped with the SEQUENCE tag and its length.
		DerOutputStream content = new DerOutputStream();
		content.putInteger(spec.getP());
		content.putInteger(spec.getQ());
		content.putInteger(spec.getG());
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, content);
		return out.toByteArray();
	}

	/**
	 * Gives this package's DSAParameterSpec, which is also the JDK one.
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		// isAssignableFrom accepts DSAParameterSpec and any type it can be assigned to, such as
		// AlgorithmParameterSpec, and returns the stored object itself; a narrower or unrelated
		// class throws.
		if (paramSpec.isAssignableFrom(DSAParameterSpec.class))
			return spec;
		throw new InvalidParameterSpecException("Unsupported parameter spec " + paramSpec.getName());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality goes by DSAParameterSpec.equals on the stored specs, and hashCode uses the same
		// spec, so the two stay consistent.
		return obj instanceof DSAParameters && spec.equals(((DSAParameters) obj).spec);
	}

	@Override
	public int hashCode() {
		return spec.hashCode();
	}

	@Override
	public String toString() {
		// Each value is shown as its two's-complement bytes, so a value with its top bit set gains
		// a leading zero byte: a 1024-bit p shows 129 bytes.
		return "\nDSAParameters [\n  p: " + Hex.encodeWithSpace(spec.getP().toByteArray())
				+ "\n  q: " + Hex.encodeWithSpace(spec.getQ().toByteArray())
				+ "\n  g: " + Hex.encodeWithSpace(spec.getG().toByteArray()) + "\n]";
	}
}
