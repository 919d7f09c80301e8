/*
 * Converts PBKDF2 parameters between a PBKDF2ParameterSpec and DER bytes, using the JDK's internal
 * sun.security.util DER classes. Both init methods store a spec of their own. getEncoded,
 * getParameterSpec, getKeySize and toString read that spec; the first two throw until an init has
 * run. Encoding leaves out a zero key length and the default hmacWithSHA1 prf, and decoding puts
 * the same defaults back, so these values survive a round trip.
 */
package com.ixvolix.security.crypto.kdf;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * PBKDF2 parameters (RFC 8018 appendix A.2):
 *
 * <pre>
 * PBKDF2-params ::= SEQUENCE {
 *     salt           OCTET STRING,
 *     iterationCount INTEGER (1..MAX),
 *     keyLength      INTEGER (1..MAX) OPTIONAL,
 *     prf            AlgorithmIdentifier DEFAULT algid-hmacWithSHA1 }
 * </pre>
 *
 * Takes and gives a {@link PBKDF2ParameterSpec}; only a specified salt is supported.
 */
public class PBKDF2Parameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until one of the init methods has run.
	 */
	private PBKDF2ParameterSpec spec;

	public PBKDF2Parameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof PBKDF2ParameterSpec)) {
			throw new InvalidParameterSpecException("PBKDF2ParameterSpec expected");
		}
		PBKDF2ParameterSpec p = (PBKDF2ParameterSpec) paramSpec;
		// A new spec is built from the getters, so the caller keeps no handle on the stored
		// object.
		this.spec = new PBKDF2ParameterSpec(p.getSalt(), p.getIterationCount(), p.getKeySize(), p.getPrf());
	}

	@Override
	public void init(byte[] params) throws IOException {
		DerValue val = new DerValue(params);
		if (val.tag != DerValue.tag_Sequence) {
			throw new IOException("PBKDF2Parameters: SEQUENCE expected");
		}
		DerInputStream in = val.data;
		byte[] salt = in.getOctetString();
		int count = in.getInteger();
		int keySize = 0;
		String prf = null;
		// keyLength is optional and is told apart from the prf SEQUENCE by its INTEGER tag; when
		// it is absent keySize stays 0.
		if (in.available() > 0 && in.peekByte() == DerValue.tag_Integer) {
			keySize = in.getInteger();
		}
		if (in.available() > 0) {
			DerValue alg = in.getDerValue();
			if (alg.tag != DerValue.tag_Sequence) {
				throw new IOException("PBKDF2Parameters: bad prf");
			}
			// Only the AlgorithmIdentifier's OID is read and its parameters are ignored; with no
			// prf, null is passed on and the spec constructor turns it into hmacWithSHA1.
			prf = alg.data.getOID().toString();
		}
		// This runs after all fields are parsed, so it rejects trailing elements as well as an
		// iteration count below 1.
		if (in.available() > 0 || count < 1) {
			throw new IOException("PBKDF2Parameters: bad encoding");
		}
		this.spec = new PBKDF2ParameterSpec(salt, count, keySize, prf);
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (spec == null) {
			throw new IOException("PBKDF2Parameters not initialized");
		}
		DerOutputStream out = new DerOutputStream();
		out.putOctetString(spec.getSalt());
		out.putInteger(spec.getIterationCount());
		// A key size of 0 means unset and is left out, matching the OPTIONAL field.
		if (spec.getKeySize() > 0) {
			out.putInteger(spec.getKeySize());
		}
		// DER omits a DEFAULT value, so hmacWithSHA1 is written only by leaving the field out.
		if (!spec.getPrf().equals(PBKDF2ParameterSpec.HMAC_SHA1_OID)) {
			DerOutputStream alg = new DerOutputStream();
			alg.putOID(ObjectIdentifier.of(spec.getPrf()));
			alg.putNull();
			out.write(DerValue.tag_Sequence, alg);
		}
		// The fields are written into out first and then wrapped in the outer SEQUENCE.
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, out);
		return seq.toByteArray();
	}

	/** @return a new spec with the parameters. */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (spec == null) {
			throw new InvalidParameterSpecException("PBKDF2Parameters not initialized");
		}
		// A null class is accepted; otherwise the class must be PBKDF2ParameterSpec or a supertype
		// such as AlgorithmParameterSpec.
		if (paramSpec != null && !paramSpec.isAssignableFrom(PBKDF2ParameterSpec.class)) {
			throw new InvalidParameterSpecException("Unsupported spec: " + paramSpec.getName());
		}
		// A new spec on each call means that setKeySize on the result cannot change the stored
		// parameters.
		return new PBKDF2ParameterSpec(spec.getSalt(), spec.getIterationCount(), spec.getKeySize(), spec.getPrf());
	}

	/** @return the key length in bytes, 0 when absent. */
	public int getKeySize() {
		// This also returns 0 before init.
		return spec == null ? 0 : spec.getKeySize();
	}

	@Override
	public String toString() {
		if (spec == null) {
			return "PBKDF2Parameters { }";
		}
		return "PBKDF2Parameters { salt: " + Hex.encode(spec.getSalt()) + ", iteration count: "
			+ spec.getIterationCount() + ", key size: " + spec.getKeySize() + ", prf: " + spec.getPrf() + " }";
	}
}
