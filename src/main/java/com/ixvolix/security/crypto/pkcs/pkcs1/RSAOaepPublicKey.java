/*
 * Represents an RSA-OAEP public key as modulus n, public exponent e and OAEP parameters, created
 * from raw values, from an RSAOaepPublicKeySpec, or by parsing an X.509 SubjectPublicKeyInfo.
 * getKeyData DER-encodes the sequence (n, e) once and caches it. getEncoded returns the parsed
 * input bytes when present and otherwise defers to the superclass. getCertSubjectPublicKeyInfo
 * wraps the same key data in a SubjectPublicKeyInfo under the OAEP OID.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;

/**
 * PublicKey - public key implementation for RSA OAEP scheme.
 * 
 * @see java.security.PublicKey
 */
public class RSAOaepPublicKey extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey {
	private static final long serialVersionUID = -4980572317379391293L;

	public final static String OID = "1.2.840.113549.1.1.7";

	private BigInteger n;

	private BigInteger e;

	private OAEPParameters parameters;

	/**
	 * Set only by the byte-array constructor, after all other fields were parsed.
	 */
	private byte[] encoded;
	/**
	 * Filled lazily by getKeyData.
	 */
	private byte[] encodedKey;

	public RSAOaepPublicKey(BigInteger n, BigInteger e)
			throws InvalidParameterSpecException {
		this.n = n;
		this.e = e;
		parameters = new OAEPParameters();
		parameters.init(new OAEPParameterSpec());
	}

	public RSAOaepPublicKey(BigInteger n, BigInteger e, OAEPParameters parameters) {
		this.n = n;
		this.e = e;
		this.parameters = parameters;
	}

	/**
	 * The spec is turned into a new OAEPParameters object, so a spec it rejects fails here with
	 * InvalidParameterSpecException.
	 */
	public RSAOaepPublicKey(BigInteger n, BigInteger e, OAEPParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		this.n = n;
		this.e = e;
		parameters = new OAEPParameters();
		parameters.init(paramSpec);
	}

	/**
	 * Stores the spec's OAEPParameters object itself, as returned by its getParameters.
	 */
	public RSAOaepPublicKey(RSAOaepPublicKeySpec keySpec)
			throws InvalidParameterSpecException {
		this(keySpec.getN(), keySpec.getE(), keySpec.getParameters());
	}

	/**
	 * The algorithm identifier must be present and must name exactly the OAEP OID. The OAEP
	 * parameters are rebuilt from the DER encoding of the identifier's parameters. Every failure,
	 * including these checks, is rethrown as an InvalidKeyException whose message contains the
	 * original exception text.
	 */
	public RSAOaepPublicKey(byte[] x509Encoding) throws InvalidKeyException {
		try {
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(x509Encoding);
			AlgorithmIdentifier algID = spki.getAlgorithmIdentifier();
			if (algID == null)
				throw new InvalidKeyException("Bad AlgorithmIdentifier.");
			if (!OID.equals(algID.getAlgorithmOID().toString()))
				throw new InvalidKeyException("Bad algorithm OID.");
			AlgorithmParameters params = algID.getParameters();
			parameters = new OAEPParameters();
			parameters.init(params.getEncoded());
			ASN1Sequence keySeq = (ASN1Sequence) spki.getDecodedRawKey();
			// Element 0 of the key sequence is the modulus and element 1 the exponent; further
			// elements are not read.
			n = ((ASN1Integer) keySeq.get(0)).getBigInteger();
			e = ((ASN1Integer) keySeq.get(1)).getBigInteger();
			encoded = x509Encoding;
		} catch (Exception ex) {
			throw new InvalidKeyException("Error parsing key encoding: "
					+ ex.toString());
		}
	}

	public BigInteger getN() {
		return n;
	}

	public BigInteger getE() {
		return e;
	}

	public OAEPParameters getParameters() {
		return parameters;
	}

	public java.lang.String getAlgorithm() {
		return "RSAES-OAEP";
	}

	/**
	 * Unlike the private key, the superclass result is not stored in encoded.
	 */
	public byte[] getEncoded() {
		if (encoded != null)
			return encoded;
		else
			return super.getEncoded();
	}

	public String toString() {
		String ret = "\nRSAOaepPublicKey (" + getN().bitLength() + ") [";
		// Both n and e are shown as spaced hex of their two's-complement bytes.
		ret += "\n   modulus n = " + Hex.encodeWithSpace(n.toByteArray());
		ret += "\n   public exponent e = "
				+ Hex.encodeWithSpace(e.toByteArray());
		ret += "\n   " + parameters.toString();
		ret += "\n]";
		return ret;
	}

	public ASN1ObjectIdentifier getOID() {
		return new ASN1ObjectIdentifier(OID);
	}

	public ASN1Type getAlgParams() {
		try {
			// Checked exceptions from the conversion become the unchecked
			// InvalidParameterException.
			return parameters.getASN1Params();
		} catch (Exception ex) {
			throw new InvalidParameterException(ex.toString());
		}
	}

	public byte[] getKeyData() {
		if (encodedKey != null)
			return encodedKey;
		ASN1Sequence keySeq = new ASN1Sequence();
		keySeq.add(new ASN1Integer(n));
		keySeq.add(new ASN1Integer(e));
		encodedKey = ASN1Tools.derEncode(keySeq);
		return encodedKey;
	}

	public SubjectPublicKeyInfo getCertSubjectPublicKeyInfo()
			throws InvalidParameterSpecException {
		try {
			// The identifier carries an ASN.1 NULL as its parameters, not the stored OAEP
			// parameters. Any failure becomes InvalidParameterSpecException.
			AlgorithmIdentifier algParams = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(OID), new ASN1Null(), false);
			return new SubjectPublicKeyInfo(algParams, getKeyData());
		} catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}
	}

}
