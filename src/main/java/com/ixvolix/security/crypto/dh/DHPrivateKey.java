/*
 * Holds a Diffie-Hellman private value x with its domain parameters and converts the key to and
 * from PKCS#8 DER. Parameters come from a JCE or local spec, from AlgorithmParameters, or from the
 * AlgorithmIdentifier of an encoding, which DHParameters.init decodes. getEncoded builds the
 * PKCS#8 bytes lazily and caches them in encodedKey, choosing the PKCS#3 or X9.42 layout by
 * whether q is set, and calls setKey on the way to fill the inner INTEGER form of x. hashCode,
 * equals and writeReplace all work from those encoded bytes.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyRep;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * <pre>
 * DH Private-Key ::= Integer
 * 
 * PKCS#8
 * PrivateKeyInfo ::= SEQUENCE {
 * 		version Version,
 * 		privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
 * 		privateKey PrivateKey,
 * 		attributes [0] IMPLICIT Attributes OPTIONAL
 * }
 * 
 * Version ::= INTEGER
 * 
 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
 * 
 * PrivateKey ::= OCTET STRING
 * 
 * Attributes ::= SET OF Attribute
 * </pre>
 */

public final class DHPrivateKey implements javax.crypto.interfaces.DHPrivateKey, Serializable {

	private static final BigInteger PKCS8_VERSION = BigInteger.ZERO;

	private BigInteger x;
	/**
	 * DER INTEGER encoding of x, carried inside the PKCS#8 OCTET STRING; setKey fills it, or the
	 * byte-array constructor takes it from the input.
	 */
	private byte[] key;
	/**
	 * Cached PKCS#8 encoding; null means getEncoded must rebuild it from the fields.
	 */
	private byte[] encodedKey;
	private BigInteger p;
	private BigInteger g;
	/**
	 * Private-value bit length; 0 means not given, and it is then left out of encodings.
	 */
	private int l;
	private BigInteger q = null;
	private BigInteger j = null; // Optional

	private ValidationParms validation = null; // Optional

	private byte[] sBox = null; // Optional

	private static final int[] OID_PKCS3 = { 1, 2, 840, 113549, 1, 3, 1 };
	private static final int[] OID_X9_42 = { 1, 2, 840, 10046, 2, 1 };

	/**
	 * Version read from a parsed encoding; keys built otherwise keep 0, and getEncoded always
	 * writes PKCS8_VERSION whatever this holds.
	 */
	private int version = PKCS8_VERSION.intValue();
	/**
	 * Text of the last failure from isValid(DHPublicKey); each check resets it.
	 */
	private String isValidMessage = "";

	public DHPrivateKey(BigInteger x, BigInteger p, BigInteger g) throws InvalidKeyException {

		this(x, p, g, 0);

	}

	/**
	 * q stays null on this path, so isValid applies no range check here.
	 */
	public DHPrivateKey(BigInteger x, BigInteger p, BigInteger g, int l) {

		this.x = x;
		this.p = p;
		this.g = g;
		this.l = l;

		if (!isValid())
			throw new InvalidParameterException("Private key is invalid");
	}

	public boolean isValid() {

		isValidMessage = "";

		// The range check needs q, so keys without it pass. Example: q = 11 accepts x from 1 to 10
		// and rejects 0 and 11.
		if (q != null) {

			if ((x.compareTo(BigInteger.ONE) < 0) || (x.compareTo(q.subtract(BigInteger.ONE)) > 0))
				return false;
		}

		return true;
	}

	/**
	 * Validate this key versus public key.
	 * 
	 * @param publicKey A DH public key.
	 * @return true if the public key matches this key, otherwise false.
	 */
	public boolean isValid(DHPublicKey publicKey) {

		isValidMessage = "";

		if (!this.isValid()) {

			isValidMessage = "y is not interval [1, p-1]";
			return false;
		}

		BigInteger g = publicKey.getParameters().getG();
		BigInteger p = publicKey.getParameters().getP();
		// Recomputes the public value from x with the public key's own p and g, so a mismatch in x
		// or in the parameters fails. Example: p = 23, g = 5, x = 6 gives 5^6 mod 23 = 8, so getY
		// must return 8.
		BigInteger y = g.modPow(x, p);

		if (y.compareTo(publicKey.getY()) != 0) {

			isValidMessage = "y != g^x mod p.";
			return false;
		}

		return true;
	}

	/**
	 * Return the current validation error.
	 * 
	 * @return Error message
	 */
	public String getValidError() {
		return isValidMessage;
	}

	private void setKey(BigInteger value) {
		try {
			// key must be set before getEncoded runs, because getEncoded calls setKey only while
			// key is null; with key set, the nested call builds and caches the full encoding
			// instead of recursing again.
			key = new DerValue(DerValue.tag_Integer, value.toByteArray()).toByteArray();

			encodedKey = getEncoded();

		} catch (Exception e) {
			throw new InvalidParameterException("Cannot produce ASN.1 encoding: " + e.toString());
		}

		if (!isValid())
			throw new InvalidParameterException("Private key is invalid");
	}

	public DHPrivateKey(BigInteger x, AlgorithmParameterSpec params) {

		this.x = x;

		// A JCE spec supplies only p, g and l, so q, j, validation and sBox stay null and the key
		// later encodes under the PKCS#3 OID.
		if (params instanceof javax.crypto.spec.DHParameterSpec) {

			javax.crypto.spec.DHParameterSpec dhPspec = (javax.crypto.spec.DHParameterSpec) params;

			p = dhPspec.getP();
			g = dhPspec.getG();
			l = dhPspec.getL();

		} else if (params instanceof DHParameterSpec) {

			DHParameterSpec dhPspec = (DHParameterSpec) params;

			p = dhPspec.getP();
			g = dhPspec.getG();
			l = dhPspec.getExponentSize();
			q = dhPspec.getQ();
			j = dhPspec.getJ();
			validation = dhPspec.getValidationParameters();
			sBox = dhPspec.getSBox();

		} else
			throw new InvalidParameterException("Inappropriate parameter type: " + params);

		if (!isValid())
			throw new InvalidParameterException("Private key is invalid");
	}

	public DHPrivateKey(BigInteger x, AlgorithmParameters params) {

		this.x = x;

		try {
			// Parameters that cannot yield this package's DHParameterSpec take the JCE path.
			// Any other instance yields this package's DHParameterSpec.
			if (!supportsLocalSpec(params)) {
				javax.crypto.spec.DHParameterSpec dhPspec = params
						.getParameterSpec(javax.crypto.spec.DHParameterSpec.class);

				p = dhPspec.getP();
				g = dhPspec.getG();
				l = dhPspec.getL();

			} else {
				DHParameterSpec dhPspec = params.getParameterSpec(DHParameterSpec.class);

				p = dhPspec.getP();
				g = dhPspec.getG();
				l = dhPspec.getExponentSize();
				q = dhPspec.getQ();
				j = dhPspec.getJ();
				validation = dhPspec.getValidationParameters();
				sBox = dhPspec.getSBox();
			}

		} catch (Exception e) {
			// Any failure, including a spec class the parameters cannot produce on the JCE path,
			// is rethrown as InvalidParameterException.
			throw new InvalidParameterException(e.toString());
		}

		if (!isValid())
			throw new InvalidParameterException("Private key is invalid");
	}

	/**
	 * Probes by requesting the local spec class and discarding the result; any exception,
	 * including an unsupported class, yields false.
	 */
	private static boolean supportsLocalSpec(AlgorithmParameters params) {
		try {
			params.getParameterSpec(DHParameterSpec.class);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public DHPrivateKey(byte[] encodedKey) throws InvalidKeyException {

		ByteArrayInputStream inStream = new ByteArrayInputStream(encodedKey);

		try {

			DerValue derKeyVal = new DerValue(inStream);

			if (derKeyVal.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Key not a SEQUENCE");

			// Fields are read in PKCS#8 order: version, AlgorithmIdentifier, then the private key
			// OCTET STRING; the optional attributes are not read.
			version = derKeyVal.data.getBigInteger().intValue();

			DerValue algid = derKeyVal.data.getDerValue(); // AlgId
			if (algid.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("AlgId is not a SEQUENCE");

			DerInputStream in = algid.toDerInputStream();
			// The OID is read only to move past it; DHParameters.init decides the parameter layout
			// from their contents, and may turn a small third integer into l instead of q.
			ObjectIdentifier oid = in.getOID();
			if (oid == null)
				throw new InvalidKeyException("Null OID");

			if (in.available() == 0)
				throw new InvalidKeyException("Parameters missing");

			DerValue params = in.getDerValue();

			DHParameters dhparam = new DHParameters();
			dhparam.init(params.toByteArray());

			p = dhparam.getP();
			g = dhparam.getG();
			q = dhparam.getQ();
			l = dhparam.getExponentSize();
			j = dhparam.getJ();
			validation = dhparam.getValidationParms();

			// The OCTET STRING holds a DER INTEGER, which parseKeyBits decodes into x; sBox is
			// never set on this path.
			key = derKeyVal.data.getOctetString();

			parseKeyBits();

		} catch (NumberFormatException e) {
			throw new InvalidKeyException("Private-value length error: " + e.getMessage());
		} catch (IOException e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
		}

		if (!isValid())
			throw new InvalidParameterException("Private key is invalid");

		// Clearing the cache makes getEncoded rebuild from the parsed fields, so later output
		// carries PKCS8_VERSION rather than echoing the input bytes.
		this.encodedKey = null;
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public String getAlgorithm() {
		return "DH";
	}

	/**
	 * Only null or "ASN.1" in any case, with surrounding spaces ignored, is accepted.
	 */
	public synchronized byte[] getEncoded(String format) throws IOException {

		if (format != null) {

			format = format.trim();

			if (format.length() == 0)
				throw new IOException("Format MUST NOT be an empty string");
			if (!format.equalsIgnoreCase("ASN.1"))
				throw new IOException("Unknown or unsupported format: " + format);
		}

		return getEncoded();
	}

	public synchronized byte[] getEncoded() {

		// The method is synchronized, so the lazy build and the cache write happen for one caller
		// at a time.
		if (encodedKey == null) {

			try {
				DerOutputStream tmp, algid, derKey, pvals;

				derKey = new DerOutputStream();
				
				derKey.putInteger(PKCS8_VERSION);

				algid = new DerOutputStream();
				pvals = new DerOutputStream();

				// q decides the layout: without it, the PKCS#3 OID with p, g and an optional l;
				// with it, the X9.42 OID with p, g, q and optional j and validation. A key with q
				// never writes l.
				if (q == null) {

					algid.putOID(ObjectIdentifier.of("1.2.840.113549.1.3.1"));

					// PKCS3 parameters consist of p, g and optionally l

					pvals.putInteger(p);
					pvals.putInteger(g);

					if (l != 0)
						pvals.putInteger(l);

				} else // X9.42 OID
				{
					algid.putOID(ObjectIdentifier.of("1.2.840.10046.2.1"));

					// X9.42 parameters consist of p, g, q and optionally
					// j and the validation parameters

					pvals.putInteger(p);
					pvals.putInteger(g);
					pvals.putInteger(q);

					if (j != null)
						pvals.putInteger(j);

					if (validation != null)
						pvals.putDerValue(new DerValue(validation.getEncoded()));
				}

				// The parameter integers are wrapped in a SEQUENCE after the OID, and the OID and
				// parameters together then become the AlgorithmIdentifier SEQUENCE.
				algid.putDerValue(new DerValue(DerValue.tag_Sequence, pvals.toByteArray()));

				derKey.write(DerValue.tag_Sequence, algid);

				if (key == null)
					setKey(x);

				derKey.putOctetString(key);

				tmp = new DerOutputStream();
				tmp.write(DerValue.tag_Sequence, derKey);
				encodedKey = tmp.toByteArray();

			} catch (IOException e) {
				// On an encoding failure the method returns null rather than throwing.
				return null;
			}
		}
		// A clone is returned so callers cannot alter the cached bytes.
		return encodedKey.clone();
	}

	public BigInteger getX() {
		return this.x;
	}

	public DHParameterSpec getParameters() {

		DHParameterSpec dhPspec;

		// The spec kind follows q as in getEncoded, and sBox is attached in every case.
		if (q == null) {
			if (l != 0)
				dhPspec = new DHParameterSpec(p, g, l);
			else
				dhPspec = new DHParameterSpec(p, g);

		} else
			dhPspec = new DHParameterSpec(p, g, q, j, validation);

		dhPspec.setSBox(sBox);
		return dhPspec;
	}

	public javax.crypto.spec.DHParameterSpec getParams() {
		// JCE view: q, j, validation and sBox are dropped, and l is passed only when nonzero.
		if (l != 0)
			return new javax.crypto.spec.DHParameterSpec(p, g, l);
		else
			return new javax.crypto.spec.DHParameterSpec(p, g);
	}

	public String toString() {

		String separator = System.getProperty("line.separator");
		// x is shown only by its bit length.
		StringBuffer buffer = new StringBuffer(separator)
				.append("DHPrivateKey [")
					.append(separator)
				.append("  x: ").append(x.bitLength()).append(" bits (value not shown)")
					.append(separator)
				.append("  p: ").append(Hex.encodeWithSpace(p.toByteArray()))
					.append(separator)
		.append("  g: ").append(Hex.encodeWithSpace(g.toByteArray()));

		if ((q == null) && (l != 0))
			buffer.append(separator).append("  l: ").append(l);
		else if (q != null) {
			buffer.append(separator).append("  q: ").append(Hex.encodeWithSpace(q.toByteArray()));
			if (j != null) {
				buffer.append(separator).append("  j: ").append(Hex.encodeWithSpace(j.toByteArray()));
			}
			if (validation != null) {
				buffer.append(separator).append("  validation: ").append(validation.toString());
			}
		}
		if ((sBox != null)) {
			buffer.append(separator).append("  sBox: ").append(Hex.encodeWithSpace(sBox));
		}	
		buffer.append(separator)
			.append("]");
		return buffer.toString();

	}

	private void parseKeyBits() throws InvalidKeyException {

		try {

			DerInputStream in = new DerInputStream(key);

			// Reads only the first INTEGER of key; any bytes after it are not checked.
			x = in.getBigInteger();

		} catch (IOException e) {
			InvalidKeyException ike = new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
			ike.initCause(e);
			throw ike;
		}
	}
	
	public int hashCode() {
		int hashCode=0;
		byte[] thisEncodedKey=getEncoded();
		// The loop starts at index 1, skipping the outer tag byte, and weights each byte by its
		// position: bytes 30 05 02 give 5*1 + 2*2 = 9. sBox is not in the encoding, so it is mixed
		// in separately.
		for(int i=1;i<thisEncodedKey.length;i++) {
			hashCode+=(thisEncodedKey[i]*i);
		}
		if (sBox != null)
			hashCode ^= Hex.encode(sBox).hashCode();
		return hashCode;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A PrivateKey is equal when its encoded bytes and its sBox (none for other key types) match.
		if (!(obj instanceof PrivateKey)) {
			return false;
		}

		byte[] actualEncoded = ((PrivateKey)obj).getEncoded();
		byte[] thisEncoded = this.getEncoded();
		byte[] otherSBox = (obj instanceof DHPrivateKey) ? ((DHPrivateKey) obj).sBox : null;
		return Arrays.equals(thisEncoded, actualEncoded) && Arrays.equals(sBox, otherSBox);
	}
	private Object writeReplace() throws ObjectStreamException {
		// Serializes the key as a KeyRep of its PKCS#8 bytes; sBox is not part of them.
		return new KeyRep(KeyRep.Type.PRIVATE,
				getAlgorithm(),
				getFormat(),
				getEncoded());
	}
	/**
	 * Get version.
	 * 
	 * @return Version.
	 */
	public int getVersion() {
		// Version parsed from an encoding, or 0 for keys built from values.
		return version;
	}

	/**
	 * Return octet string from sBox.
	 * 
	 * @return sBox or null if not exists.
	 */
	public byte[] getSBox() {
		return sBox;
	}
}
