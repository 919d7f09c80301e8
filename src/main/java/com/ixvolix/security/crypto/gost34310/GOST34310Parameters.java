package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * This class is used to store a GOST34310 parameter for Digital Signature
 * Algorithm (DSA), SBOX, and validate parameter set.<br>
 * It contains the following set of parameters:<br>
 * SBOX (optional), p, q, a, validate parameters (optional)<br>
 * 
 * 
 */
public class GOST34310Parameters extends AlgorithmParameters implements Serializable {
	private static final long serialVersionUID = 1L;
	private BigInteger p;
	private BigInteger q;
	private BigInteger a;
	private byte[] sBox = null;
	private GOST34310ValidationParms validation = null;

	/**
	 * This flag controls whether validation data is written by getEncoded(). Only
	 * getEncoded(String) sets it and nothing resets it, so later getEncoded() calls include the
	 * data too.
	 */
	private boolean isValidation = false;

	/**
	 * Initializes this parameters class with the given input DSA parameters as
	 * part of a GOST34310 algorithm specification
	 * 
	 * @param algorithmParameterSpec
	 * @exception InvalidParameterSpecException
	 */
	@Override
	public void init(AlgorithmParameterSpec algorithmParameterSpec)
			throws InvalidParameterSpecException {
		if (algorithmParameterSpec == null) {
			throw new InvalidParameterSpecException("AlgorithmParameterSpec must be not null");
		}
		if (algorithmParameterSpec instanceof GOST34310ParameterSpec) {
			GOST34310ParameterSpec spec = 
				(GOST34310ParameterSpec) algorithmParameterSpec;
			// The values, including the S-box array, are taken from the spec by reference.
			this.sBox = spec.getSBox();
			this.p = spec.getP();
			this.q = spec.getQ();
			this.a = spec.getA();
			this.validation = spec.getValidationParms();
		} else {
			throw new InvalidParameterSpecException("Unsupported AlgorithmParameterSpec: "
					+ algorithmParameterSpec);
		}

	}

	public BigInteger getP() {
		return this.p;
	}

	public BigInteger getQ() {
		return this.q;
	}

	public BigInteger getA() {
		return this.a;
	}

	public byte[] getSBox() {
		return this.sBox;
	}

	@Override
	public int hashCode() {
		// The S-box contents are hashed, and p, q and a must be non-null.
		int hash = p.hashCode() ^ q.hashCode() ^ a.hashCode() ^ Arrays.hashCode(sBox);
		if (validation != null) {
			hash = hash ^ validation.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GOST34310Parameters)) {
			return false;
		}
		GOST34310Parameters pspec = (GOST34310Parameters) obj;
		// Equality compares p, q, a and the S-box contents. Validation data is not compared.
		return pspec.getP().equals(p) && pspec.getQ().equals(q)
				&& pspec.getA().equals(a) && ByteUtils.equals(sBox, pspec.getSBox());
	}

	

	/**
	 * Returns a (transparent) specification of this parameters object.
	 * classSpec identifies the specification class in which the parameters
	 * should be returned. It could, for example, be GOST34310ParameterSpec.class, to
	 * indicate that the parameters should be returned in an instance of the
	 * GOST34310ParameterSpec class.
	 * 
	 * @param classSpec
	 *            the specification class in which the parameters should be
	 *            returned.
	 * @exception InvalidParameterSpecException
	 *                if there is no valid parameter specification for the
	 *                parameters
	 * @return the parameter specification.
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class classSpec)
			throws InvalidParameterSpecException {
		// The result type may be GOST34310ParameterSpec or any supertype, e.g.
		// AlgorithmParameterSpec. Each call returns a new spec that shares the arrays.
		if ((classSpec == null)
				|| (!classSpec.isAssignableFrom(GOST34310ParameterSpec.class))) {
			throw new InvalidParameterSpecException("Unsupported type");
		}
		return new GOST34310ParameterSpec(p, q, a, sBox,
				validation);
	}

	@Override
	public byte[] getEncoded(String format) throws IOException {
		// A null format means ASN.1. Otherwise surrounding whitespace is trimmed and case is
		// ignored.
		if (format != null) {
			String fu = format.trim();
			if (fu.length() == 0) {
				throw new IOException("Format MUST NOT be an empty string");
			} else if (!fu.equalsIgnoreCase("ASN.1")) {
				throw new IOException("Unknown or unsupported format: " + fu);
			}
		}
		isValidation = true;
		return (getEncoded());
	}

	@Override
	public void init(byte params[], String format) throws IOException {
		// Here the format must be exactly "ASN.1", case-sensitive and untrimmed. A null format
		// throws NullPointerException.
		if (!format.equals("ASN.1")) {
			throw new IOException("Unsupported format");
		}
		this.init(params);
	}

	@Override
	public String toString() {
		String sc = "";
		sc = sc + "\nGOST34310Parameters [";
		sc += ("\n  p: " + Hex.encodeWithSpace(p.toByteArray()));
		sc += ("\n  q: " + Hex.encodeWithSpace(q.toByteArray()));
		sc += ("\n  a: " + Hex.encodeWithSpace(a.toByteArray()));
		if (validation != null) {
			sc = sc + "\n validation: " + validation.toString();
		}
		if (sBox != null) {
			sc = sc + "\n sBox: " + Hex.encodeWithSpace(sBox);
		}
		sc += "\n]";
		return sc;
	}
	/**
	 * Returns the ASN.1 encoding of these parameters.<P>
	 * DERSequence {<br>
	 * 	DERSequence {<br>
	 * 		DERIniteger,<br>
	 * 		DERIniteger,<br> 
	 * 		DERIniteger,<br> 
	 * 		[GOST34310ValidationParms],<br>
	 * 	},<br>
	 * 	DEROctetstring (SBOX),<br>
	 * }<br>
	 * The validation parameters are only written after getEncoded(String) was called.
	 * @return the ASN.1 encoding of these parameters.
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// The layout is an inner sequence of p, q, a and optional validation data, then the S-box
		// octet string, all wrapped in an outer sequence.
		DerOutputStream tmp = new DerOutputStream();
		DerOutputStream buf = new DerOutputStream();
		try {
			tmp.putInteger(p);
			tmp.putInteger(q);
			tmp.putInteger(a);
			if (validation != null && isValidation) {
				tmp.write(validation.getEncoded());
			}
			buf.write(DerValue.tag_Sequence, tmp);
			tmp.close();
			// sBox must be non-null at this point.
			buf.write(DerValue.tag_OctetString, sBox);
			buf.close();
			// tmp is emptied and reused for the outer sequence, since its contents were already
			// copied into buf.
			tmp.reset();
			tmp.write(DerValue.tag_Sequence, buf);
		}
		catch (Exception exc) {
			// Encoding failures are rethrown unchecked, not as IOException.
			throw new RuntimeException(exc.getMessage());
		}
		return (tmp.toByteArray());
	}

	/**
	 * Initializes this parameters object, which is a sequence of the prime
	 * modulus p, the sub-prime q, the base a and optional validation
	 * parameters, followed by an optional SBOX.
	 * 
	 * @param params
	 *            the encoded parameters.
	 * @exception IOException
	 *                if decoding fails
	 */
	@Override
	public void init(byte[] params) throws IOException {
		// psbox[0] is the inner sequence and the S-box at psbox[1] is optional. If the S-box is
		// absent, the previous sBox is kept.
		DerValue psbox[] = (new DerInputStream(params)).getSequence(0);
		DerValue pdsa[] = (new DerInputStream(psbox[0].toByteArray())).getSequence(0);
		if (psbox.length == 2) {
			this.sBox = psbox[1].getOctetString();
		}
		// BigInteger(1, ...) reads the two's-complement bytes as unsigned, e.g. -1 encoded as 0xFF
		// reads back as 255.
		this.p = new BigInteger(1, pdsa[0].getBigInteger().toByteArray());
		this.q = new BigInteger(1, pdsa[1].getBigInteger().toByteArray());
		this.a = new BigInteger(1, pdsa[2].getBigInteger().toByteArray());
		// A fourth element in the inner sequence is the optional validation data.
		if (pdsa.length == 4) {
			this.validation = new GOST34310ValidationParms(pdsa[3].toByteArray());
		}
	}
	public GOST34310ValidationParms getValidationParms() {
		return validation;
	}
}
