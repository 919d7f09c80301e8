/*
 * Holds an RSA-OAEP private key as modulus n, private exponent d and OAEP parameters, built from
 * raw values, a key spec or a PKCS#8 PrivateKeyInfo encoding. getKeyData DER-encodes the sequence
 * (n, d) once and caches it. getEncoded returns the PKCS#8 bytes the key was parsed from, or else
 * the superclass encoding, which it then caches. getOID and getAlgParams supply the OAEP algorithm
 * OID and the parameters in ASN.1 form.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * PrivateKey - private key implementation for the RSA OAEP scheme.
 * 
 * @see java.security.PrivateKey
 */
public class RSAOaepPrivateKey extends com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey {
	private static final long serialVersionUID = 6789032792657346554L;

	public final static String OID = "1.2.840.113549.1.1.7";

	private BigInteger n;

	private BigInteger d;

	private OAEPParameters parameters;

	/**
	 * Taken from the PKCS#8 structure when decoding; stays 0 for keys built from values.
	 */
	private int version = 0;

	/**
	 * Cached DER of the (n, d) sequence, set from the PKCS#8 raw key or on the first getKeyData
	 * call.
	 */
	private byte[] encodedKey;
	/**
	 * Cached full encoding, set to the input bytes by the PKCS#8 constructor or else filled on the
	 * first getEncoded call.
	 */
	private byte[] encoded;

	/**
	 * Uses default OAEP parameters from a freshly initialised OAEPParameters.
	 */
	public RSAOaepPrivateKey(BigInteger n, BigInteger d)
			throws InvalidParameterSpecException {
		this.n = n;
		this.d = d;
		parameters = new OAEPParameters();
		parameters.init(new OAEPParameterSpec());
	}

	public RSAOaepPrivateKey(BigInteger n, BigInteger d,
			OAEPParameters parameters) {
		this.n = n;
		this.d = d;
		this.parameters = parameters;
	}

	public RSAOaepPrivateKey(RSAOaepPrivateKeySpec keySpec) {
		this(keySpec.getModulus(), keySpec.getPrivateExponent(),
				keySpec.getParameters());
	}

	/**
	 * The key sequence is read by position: element 0 is n and element 1 is d. Any decoding, cast
	 * or parameter failure is reported as InvalidKeyException carrying the cause's message.
	 */
	public RSAOaepPrivateKey(byte[] pkcs8Encoding) throws InvalidKeyException {
		encoded = pkcs8Encoding;
		PrivateKeyInfo pki = new PrivateKeyInfo();
		try {
			ASN1Tools.derDecode(pkcs8Encoding, pki);
			version = pki.getVersion();
			encodedKey = pki.getRawKey();
			ASN1Sequence keySeq = (ASN1Sequence) pki.getDecodedRawKey();
			n = ((ASN1Integer) keySeq.get(0)).getBigInteger();
			d = ((ASN1Integer) keySeq.get(1)).getBigInteger();
			AlgorithmParameters params = pki.getAlgorithmIdentifier()
					.getParameters();
			AlgorithmParameterSpec paramSpec = params
					.getParameterSpec(OAEPParameterSpec.class);
			parameters = new OAEPParameters();
			parameters.init(paramSpec);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public OAEPParameters getParameters() {
		return parameters;
	}

	public ASN1ObjectIdentifier getOID() {
		return new ASN1ObjectIdentifier(OID);
	}

	public BigInteger getD() {
		return d;
	}

	public BigInteger getN() {
		return n;
	}

	/**
	 * Checked exceptions from the parameter conversion are rethrown as the unchecked
	 * InvalidParameterException.
	 */
	public ASN1Type getAlgParams() {
		try {
			return parameters.getASN1Params();
		} catch (Exception ex) {
			throw new InvalidParameterException(ex.toString());
		}
	}

	public byte[] getKeyData() {
		// The encoding is built only once, and a key decoded from PKCS#8 reuses its original raw
		// key bytes.
		if (encodedKey == null) {
			ASN1Sequence keySeq = new ASN1Sequence();
			keySeq.add(new ASN1Integer(n));
			keySeq.add(new ASN1Integer(d));
			encodedKey = ASN1Tools.derEncode(keySeq);
		}
		return encodedKey;
	}

	public byte[] getEncoded() {
		if (encoded != null)
			return encoded;
		else
			encoded = super.getEncoded();
		return encoded;
	}

	public String toString() {
		// The modulus is printed in hex, while only the bit length of the private exponent is
		// shown.
		String ret = "\nRSAOaepPrivateKey (" + n.bitLength() + ") [";
		ret += "\n   modulus n = " + Hex.encodeWithSpace(n.toByteArray());
		ret += "\n   private exponent e = " + d.bitLength() + " bits (value not shown)";
		ret += "\n   " + parameters.toString();
		ret += "\n]\n";
		return ret;
	}
}
