/*
 * Holds a salt and an iteration count, filled either from a PBEParameterSpec or from the DER
 * SEQUENCE of an OCTET STRING and an INTEGER. It gives them back as that encoding or as a new
 * spec. A null salt marks an object that neither init method has filled, and both getters refuse
 * it.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * PBES1 parameters (PKCS #5 v1 PBEParameter, the same as pkcs-12PbeParams of RFC 7292):
 *
 * <pre>
 * PBEParameter ::= SEQUENCE {
 *     salt           OCTET STRING,
 *     iterationCount INTEGER }
 * </pre>
 *
 * Takes a {@link PBEParameterSpec} or a javax.crypto.spec.PBEParameterSpec and gives a
 * {@link PBEParameterSpec}, which is both.
 */
public class PBEParameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;

	private byte[] salt;
	private int iterationCount;

	public PBEParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// Any javax PBEParameterSpec is accepted, including the package's own subclass.
		if (!(paramSpec instanceof javax.crypto.spec.PBEParameterSpec)) {
			throw new InvalidParameterSpecException("PBEParameterSpec expected");
		}
		this.salt = ((javax.crypto.spec.PBEParameterSpec) paramSpec).getSalt();
		this.iterationCount = ((javax.crypto.spec.PBEParameterSpec) paramSpec).getIterationCount();
	}

	@Override
	public void init(byte[] params) throws IOException {
		DerValue val = new DerValue(params);
		if (val.tag != DerValue.tag_Sequence) {
			throw new IOException("PBEParameters: SEQUENCE expected");
		}
		DerInputStream in = val.data;
		byte[] s = in.getOctetString();
		int count = in.getInteger();
		// Trailing elements inside the SEQUENCE, such as a third field, make the encoding invalid.
		if (in.available() > 0) {
			throw new IOException("PBEParameters: bad encoding");
		}
		// The fields are set only after the whole parse succeeds, so a malformed input leaves the
		// earlier values in place.
		this.salt = s;
		this.iterationCount = count;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (salt == null) {
			throw new IOException("PBEParameters not initialized");
		}
		DerOutputStream out = new DerOutputStream();
		out.putOctetString(salt);
		out.putInteger(iterationCount);
		// The salt and the count are written first, then wrapped under the SEQUENCE tag.
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, out);
		return seq.toByteArray();
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (salt == null) {
			throw new InvalidParameterSpecException("PBEParameters not initialized");
		}
		// A null class is accepted, and so is any supertype of PBEParameterSpec, such as the javax
		// class or AlgorithmParameterSpec.
		if (paramSpec != null && !paramSpec.isAssignableFrom(PBEParameterSpec.class)) {
			throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec.getName());
		}
		return new PBEParameterSpec(salt, iterationCount);
	}

	@Override
	public String toString() {
		// An uninitialized object prints "null" for the salt and 0 for the count.
		return "PBEParameters { salt: " + (salt == null ? "null" : Hex.encode(salt))
			+ ", iteration count: " + iterationCount + " }";
	}
}
