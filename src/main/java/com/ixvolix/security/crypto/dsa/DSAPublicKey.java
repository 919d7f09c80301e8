package com.ixvolix.security.crypto.dsa;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.security.crypto.dsa.interfaces.DSAParams;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * DSA public key: the value y with its domain parameters. Its X.509 encoding carries the OID
 * 1.2.840.10040.4.1, the Dss-Parms and y as an INTEGER.
 */
public final class DSAPublicKey extends com.ixvolix.security.crypto.dsa.interfaces.DSAPublicKey {

	private static final long serialVersionUID = 1L;

	/** The public value. */
	private final BigInteger y;

	/** The domain parameters. */
	private final DSAParameterSpec params;

	/**
	 * @param y The public value.
	 * @param params The domain parameters; other DSAParams are checked into a DSAParameterSpec.
	 */
	public DSAPublicKey(final BigInteger y, final DSAParams params) {
		this.y = y;
		this.params = params instanceof DSAParameterSpec ? (DSAParameterSpec) params : new DSAParameterSpec(params);
	}

	/**
	 * @param encoded The X.509 SubjectPublicKeyInfo.
	 * @throws InvalidKeyException if it is no DSA public key.
	 */
	public DSAPublicKey(final byte[] encoded) throws InvalidKeyException {
		try {
			DerInputStream in = new DerValue(encoded).getData();
			DerInputStream alg = in.getDerValue().getData();
			if (!DSAKeyPairGenerator.OID.equals(alg.getOID().toString()))
				throw new IOException("not a DSA key");
			DerInputStream p = alg.getDerValue().getData();
			this.params = new DSAParameterSpec(p.getBigInteger(), p.getBigInteger(), p.getBigInteger());
			this.y = new DerInputStream(in.getBitString()).getBigInteger();
		} catch (IOException | InvalidParameterException e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
		}
	}

	@Override
	public BigInteger getValueY() {
		return y;
	}

	@Override
	public DSAParams getParameters() {
		return params;
	}

	@Override
	public String getAlgorithm() {
		return "DSA";
	}

	@Override
	public ASN1ObjectIdentifier getOID() {
		return new ASN1ObjectIdentifier(DSAKeyPairGenerator.OID);
	}

	/**
	 * Dss-Parms ::= SEQUENCE { p, q, g }.
	 */
	@Override
	public ASN1Type getAlgParams() {
		ASN1Sequence seq = new ASN1Sequence();
		seq.add(new ASN1Integer(params.getP()));
		seq.add(new ASN1Integer(params.getQ()));
		seq.add(new ASN1Integer(params.getG()));
		return seq;
	}

	/**
	 * DER INTEGER y.
	 */
	@Override
	public byte[] getKeyData() {
		return ASN1Tools.derEncode(new ASN1Integer(y));
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof java.security.interfaces.DSAPublicKey))
			return false;
		java.security.interfaces.DSAPublicKey that = (java.security.interfaces.DSAPublicKey) obj;
		return y.equals(that.getY()) && params.getP().equals(that.getParams().getP())
				&& params.getQ().equals(that.getParams().getQ()) && params.getG().equals(that.getParams().getG());
	}

	@Override
	public int hashCode() {
		return y.hashCode() ^ params.hashCode();
	}

	@Override
	public String toString() {
		return "\nDSAPublicKey (" + params.getP().bitLength() + ") [\n  y: " + y.toString(16) + "\n]";
	}
}
