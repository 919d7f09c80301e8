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
 * DSA private key: the value x with its domain parameters. Its PKCS #8 encoding carries the OID
 * 1.2.840.10040.4.1, the Dss-Parms and x as an INTEGER.
 */
public final class DSAPrivateKey extends com.ixvolix.security.crypto.dsa.interfaces.DSAPrivateKey {

	private static final long serialVersionUID = 1L;

	/** The private value. */
	private final BigInteger x;

	/** The domain parameters. */
	private final DSAParameterSpec params;

	/**
	 * @param x The private value.
	 * @param params The domain parameters; other DSAParams are checked into a DSAParameterSpec.
	 */
	public DSAPrivateKey(final BigInteger x, final DSAParams params) {
		this.x = x;
		this.params = params instanceof DSAParameterSpec ? (DSAParameterSpec) params : new DSAParameterSpec(params);
	}

	/**
	 * @param encoded The PKCS #8 PrivateKeyInfo.
	 * @throws InvalidKeyException if it is no DSA private key.
	 */
	public DSAPrivateKey(final byte[] encoded) throws InvalidKeyException {
		try {
			DerInputStream in = new DerValue(encoded).getData();
			in.getBigInteger();
			DerInputStream alg = in.getDerValue().getData();
			if (!DSAKeyPairGenerator.OID.equals(alg.getOID().toString()))
				throw new IOException("not a DSA key");
			DerInputStream p = alg.getDerValue().getData();
			this.params = new DSAParameterSpec(p.getBigInteger(), p.getBigInteger(), p.getBigInteger());
			this.x = new DerInputStream(in.getOctetString()).getBigInteger();
		} catch (IOException | InvalidParameterException e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
		}
	}

	@Override
	public BigInteger getValueX() {
		return x;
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
	 * DER INTEGER x.
	 */
	@Override
	public byte[] getKeyData() {
		return ASN1Tools.derEncode(new ASN1Integer(x));
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof java.security.interfaces.DSAPrivateKey))
			return false;
		java.security.interfaces.DSAPrivateKey that = (java.security.interfaces.DSAPrivateKey) obj;
		return x.equals(that.getX()) && params.getP().equals(that.getParams().getP())
				&& params.getQ().equals(that.getParams().getQ()) && params.getG().equals(that.getParams().getG());
	}

	@Override
	public int hashCode() {
		return x.hashCode() ^ params.hashCode();
	}

	@Override
	public String toString() {
		return "\nDSAPrivateKey (" + params.getP().bitLength() + ")";
	}
}
