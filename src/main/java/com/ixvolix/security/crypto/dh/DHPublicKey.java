package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * Diffie-Hellman public key.
 * <p>
 * 
 * This class is compatible with the DSA key class {@code DSAPublicKey}
 * in that one
 * can use the following pattern to convert a DSA public key to a
 * DH public key:
 * <pre>
 *     DSAPublicKey key = X.509 bytes converted to a DSA public key
 *     DHPublicKey  key1 = new DHPublicKey(key)
 * </pre>
 * 
 *
 */

public class DHPublicKey implements javax.crypto.interfaces.DHPublicKey, Serializable {

	static final long serialVersionUID = 1L;

	/** Public value of the key */
	private BigInteger y = null;
	/** DER encoding of the public value */
	private byte[] key = null;
	/** Encoded key */
	private byte[] encodedKey = null;
	/** p (prime) */
	private BigInteger p = null;
	/** g (generator) */
	private BigInteger g = null;

	/** Length of the private value in bits */
	private int l = 0;
	
	/** Subgroup prime q */
	private BigInteger q = null;
	
	/** Optional cofactor */
	private BigInteger j = null;
	
	/** Validation parameters */
	private ValidationParms validation = null;
	
	/** S-box parameter */
	private byte[] sBox = null;

	/** Standard DH */
	private static final int[] OID_PKCS3 = {1, 2, 840, 113549, 1, 3, 1};
	/** X9.42 DH */
	private static final int[] OID_X9_42 = {1, 2, 840, 10046, 2, 1};

	/**
	 * Constructs the public key from the supplied key value and DH parameters.
	 * 
	 * @param y Public bytes of the key
	 * @param p p parameter (prime)
	 * @param g g parameter (generator)
	 * 
	 * @throws InvalidKeyException Invalid key data
	 */
	public DHPublicKey(BigInteger y, BigInteger p, BigInteger g) throws InvalidKeyException {
		this(y, p, g, 0);
	}

	/**
	 * Constructs the public key from the supplied key value and DH parameters.
	 * 
	 * @param y Public value of the key
	 * @param p p parameter (prime)
	 * @param g g parameter (generator)
	 * @param l Length of the private value in bits
	 */
	public DHPublicKey(BigInteger y, BigInteger p, BigInteger g, int l) {
		this.y = y;
		this.p = p;
		this.g = g;
		this.l = l;
		if(isValid() == false)
			throw new InvalidParameterException("Public key is invalid");
	}

	/**
	 * Checks the key validity.
   */
	public boolean isValid() {
		BigInteger two = BigInteger.valueOf(2);
		// y must lie in [2, p-2], which rejects 0, 1 and p-1. A null y or p throws
		// NullPointerException here.
		if(y.compareTo(two) < 0 || y.compareTo(p.subtract(two)) > 0)
			return false;
		// The subgroup check runs only when q is known and positive: y^q mod p must be 1, so y
		// lies in the order-q subgroup. Keys built from javax.crypto.spec.DHParameterSpec or the
		// four-argument constructor never set q, so only the range check applies.
		if(q != null && q.signum() > 0 && y.modPow(q, p).equals(BigInteger.ONE) == false)
			return false;
		return true;
	}

	/** Set the key value (DER encoding of y) */
	private void setKey(BigInteger y) {
		try {
			// BigInteger.toByteArray is two's complement, so a y whose top bit is set gets a
			// leading zero byte and stays positive: y = 0x80 gives 02 02 00 80.
			key = new DerValue(DerValue.tag_Integer, y.toByteArray()).toByteArray();
			// key must be assigned before getEncoded runs, since getEncoded calls setKey whenever
			// key is null and would otherwise recurse without end.
			encodedKey = this.getEncoded();
		} catch(Exception e) {
			throw new InvalidParameterException("Cannot produce ASN.1 encoding: " + e.toString());
		}
		if(isValid() == false)
			throw new InvalidParameterException("Public key len is invalid");
	}

	/**
	 * Constructs the public key from the supplied key value and DH parameters.
	 * 
	 * @param y Public bytes of the key
	 * @param params An unsupported datatype will throw an exception
	 * 
	 * @throws InvalidParameterException
	 */
	public DHPublicKey(BigInteger y, AlgorithmParameterSpec params) {
		 
		this.y = y;

		if(params instanceof javax.crypto.spec.DHParameterSpec) {
			p = ((javax.crypto.spec.DHParameterSpec) params).getP();
			g = ((javax.crypto.spec.DHParameterSpec) params).getG();
			l = ((javax.crypto.spec.DHParameterSpec) params).getL();
		}
		else if(params instanceof DHParameterSpec) {
			p = ((DHParameterSpec) params).getP();
			g = ((DHParameterSpec) params).getG();
			l = ((DHParameterSpec) params).getExponentSize();
			
			q = ((DHParameterSpec) params).getQ();
			j = ((DHParameterSpec) params).getJ();
			validation = ((DHParameterSpec) params).getValidationParameters();
			sBox = ((DHParameterSpec) params).getSBox();
		}
		else throw new InvalidParameterException("Inappropriate parameter type: " + params);

		if(isValid() == false)
			throw new InvalidParameterException("Public key is invalid");
	}

	/** Conversion DSA public key ==> DH public key */ 
	public DHPublicKey(DSAPublicKey dsa) {
		// The DSA parameters go through the AlgorithmParameterSpec constructor as a DHParameterSpec.
		this(dsa.getY(), new DHParameterSpec((DSAParameterSpec) dsa.getParameters()));
	}

	/**
	 * Constructs the public key from the supplied key value and DH parameters.
	 * 
	 * @param y Public bytes of the key 	
	 * @param params2 DH algorithm parameters
	 * 
	 * @throws InvalidParameterException
	 */
	public DHPublicKey(BigInteger y, AlgorithmParameters params2) {
		
		this.y = y;
		DHParameterSpec params = null;

		try {
			if(supportsSpec(params2, DHParameterSpec.class)) {
				params = params2.getParameterSpec(DHParameterSpec.class);
				p = params.getP();
				g = params.getG();
				l = params.getExponentSize();
				
				q = params.getQ();
				j = params.getJ();
				validation = params.getValidationParameters();
				sBox = params.getSBox();
			}
			else if(supportsSpec(params2, javax.crypto.spec.DHParameterSpec.class)) {
				javax.crypto.spec.DHParameterSpec params1 = params2.getParameterSpec(javax.crypto.spec.DHParameterSpec.class);
				p = params1.getP();
				g = params1.getG();
				l = params1.getL();
			}
			else throw new InvalidParameterException("Inappropriate parameter type: " + params2);
		} catch(Exception e) {
			// Every failure, including the unsupported-type exception above, surfaces as
			// InvalidParameterException carrying the original exception's text.
			throw new InvalidParameterException(e.toString());
		}

		if(isValid() == false)
			throw new InvalidParameterException("Public key is invalid");
	}

	/** Tells whether the parameters can be returned as the given spec class */
	private static boolean supportsSpec(AlgorithmParameters ap, Class<? extends AlgorithmParameterSpec> c) {
		try {
			ap.getParameterSpec(c);
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Constructs a DH public key from its encoding. 
	 * ASN.1 encoding:
	 * <pre>
	 * 	 SEQUENCE (PublicKey)
	 *		SEQUENCE (AlgorithmIdentifier)
	 * 			OBJECT IDENTIFIER
	 *			SEQUENCE (PParams)
	 *				INTEGER p - prime
	 *				INTEGER g - generator
	 *				[INTEGER l - optional] - maximum bit length of private value (x)
	 * 		BIT STRING (Key)
	 * 			INTEGER y - public value
	 * </pre>
	 * @param encoded PublicKeyInfo in DER encoding
	 * 
	 * @throws InvalidKeyException
	 */
	public DHPublicKey(byte[] encoded) throws InvalidKeyException {

		ByteArrayInputStream inStream = new ByteArrayInputStream(encoded);
		DerValue derValue = null;

		try {
			derValue = new DerValue(inStream);
			if(derValue.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Invalid key format");
			/* 
			 * AlgorithmIdentifier 
			 */
			DerValue algidValue = derValue.data.getDerValue();
			if(algidValue.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("AlgId is not a SEQUENCE");
			DerInputStream algid = algidValue.toDerInputStream();
			if(algid.getOID() == null)
				throw new InvalidKeyException("Null OID");
			// Parameters are required, since p and g come only from them.
			if(algid.available() == 0)
				throw new InvalidKeyException("Parameters missing");
			DerValue paramsValue = algid.getDerValue();
			if(paramsValue.tag == DerValue.tag_Null)
				throw new InvalidKeyException("Null parameters");
			if(paramsValue.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Parameters not a SEQUENCE");

			DHParameters params = new DHParameters();
			params.init(paramsValue.toByteArray());
			p = params.getP();
			g = params.getG();
			q = params.getQ();
			l = params.getExponentSize();
			j = params.getJ();
			
			validation = params.getValidationParms();
			/*
			 * Public key
			 */
			key = derValue.data.getBitString();
			this.parseKeyBits();
			// Any bytes after the BIT STRING reject the key.
			if(derValue.data.available() != 0)
				throw new InvalidKeyException("Excess key data");
			// The caller's array is stored as the encoding, so getEncoded returns these exact
			// bytes instead of re-encoding. sBox is never read from an encoding.
			this.encodedKey = encoded;
		} catch(NumberFormatException e) {
			throw new InvalidKeyException("Private-value length too big");
		} catch(IOException e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.toString());
		}
		
		// A failed range or subgroup check throws the unchecked InvalidParameterException, not the
		// declared InvalidKeyException, so callers must handle both.
		if(isValid() == false)
			throw new InvalidParameterException("Public key is invalid");
	}

	public String getFormat() {
		return "X.509";
	}

	public String getAlgorithm() {
		return "DH";
	}

	/**
	 * Returns the encoded key
	 * @param format only "ASN.1" (or null) is supported, i.e., X.509 public key
	 */
	public byte[] getEncoded(String format) throws IOException {
		// Null selects the default; the name is trimmed and compared without case.
		if(format != null) {
			format = format.trim();
		
			if(format.length() == 0)
				throw new IOException("Format MUST NOT be an empty string");
			if(format.equalsIgnoreCase("ASN.1") == false)
				throw new IOException("Unknown or unsupported format: " + format);
		} 
		return this.getEncoded();
	}

	/**
	 * Returns the X.509 encoding of the public key
	 * @return the DER encoded public key info, or null if it cannot be encoded
	 */
	public byte[] getEncoded() {
		if(encodedKey == null) {
			try {
				DerOutputStream algid = new DerOutputStream();
				DerOutputStream pParam = new DerOutputStream();
				// PKCS#3 form is used only when no X9.42 field is present; l is written only when
				// nonzero.
				if(q == null && validation == null && j == null) {
					algid.putOID(ObjectIdentifier.of("1.2.840.113549.1.3.1"));
					pParam.putInteger(p);
					pParam.putInteger(g);
					// l is optional
					if(l != 0)
						pParam.putInteger(l);
				}
				else if(q != null) {
					algid.putOID(ObjectIdentifier.of("1.2.840.10046.2.1"));
					pParam.putInteger(p);
					pParam.putInteger(g);
					// X9.42 order is p, g, q, then optional j and validation. l is never written
					// in this form.
					pParam.putInteger(q);
					if(j != null)
						pParam.putInteger(j);
					if(validation != null)
						pParam.putDerValue(new DerValue(validation.getEncoded()));
				}
				
				algid.putDerValue(new DerValue(DerValue.tag_Sequence, pParam.toByteArray()));
				
				DerOutputStream pubk = new DerOutputStream();
				pubk.write(DerValue.tag_Sequence, algid);
				// setKey itself calls getEncoded, which re-enters this block with key already set,
				// finishes the encoding and caches it; this outer pass then rebuilds identical
				// bytes. setKey also runs isValid.
				if(key == null)
					this.setKey(y);
				pubk.putBitString(key);

				DerOutputStream x11 = new DerOutputStream();
				x11.write(DerValue.tag_Sequence, pubk);
				encodedKey = x11.toByteArray(); 
			} catch(IOException e) {
				// Returns null and leaves encodedKey null, so the next call tries again.
				return null;
			}
		}
		return encodedKey;
	}

	/**
	 * Returns the public value.
	 */
	public BigInteger getY() {
		return this.y;
	}

	/**
	 * Returns the key parameters as DHParameterSpec object.
	 */
	public DHParameterSpec getParameters() {
		DHParameterSpec params = null;
		// With q present, the X9.42 spec is returned and l is dropped; sBox is attached in both
		// cases.
		if(q == null) {
			if(l != 0)
				params = new DHParameterSpec(p, g, l);
			else
				params = new DHParameterSpec(p, g);
		}
		else params = new DHParameterSpec(p, g, q, j, validation);
		
		params.setSBox(sBox);
		return params;
	}

	/**
	 * Returns the key parameters as javax.crypto.spec.DHParameterSpec object.
	 */
	public javax.crypto.spec.DHParameterSpec getParams() {
		javax.crypto.spec.DHParameterSpec params = null;
		// This form carries only p, g and l; q, j, validation and sBox are dropped.
		if(l != 0)
			params = new javax.crypto.spec.DHParameterSpec(p, g, l);
		else
			params = new javax.crypto.spec.DHParameterSpec(p, g);
		return params;
	}

	/** Dump the key data */
	public String toString() {
		String nl = System.getProperty("line.separator");
		StringBuffer dump = new StringBuffer(nl + "DHPublicKey [" + nl +
			"  y: " + Hex.encodeWithSpace(y.toByteArray()) + nl +
			"  p: " + Hex.encodeWithSpace(p.toByteArray()) + nl +
			"  g: " + Hex.encodeWithSpace(g.toByteArray())
		);
		
		if(q == null && l != 0)
			dump.append(nl).append("  l: ").append(l);
		else if(q != null) {
			dump.append(nl).append("  q: ").append(Hex.encodeWithSpace(q.toByteArray()));
			if(j != null) 
				dump.append(nl).append("  j: ").append(Hex.encodeWithSpace(j.toByteArray()));
			if(validation != null)
				dump.append(nl).append("  validation: ").append(validation.toString());
		}
		if(sBox != null)
			dump.append(nl).append("  sBox: ").append(Hex.encodeWithSpace(sBox));
		dump.append(nl).append("]");
		
		return dump.toString();
	}
	/** Parse the key bits */
	private void parseKeyBits() throws InvalidKeyException {
		try {
			y = new DerInputStream(key).getBigInteger();
		} catch(IOException e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.toString());
		}
	}

	/** Returns hashCode for this key */
	public int hashCode() {
		int result = 0;

		if(this.encodedKey == null)
			this.encodedKey = getEncoded();

		/*
		 * Sum of the encoded bytes, each weighted by its position
		 * (the first byte is skipped).
		 */
		for(int i = 1; i < encodedKey.length; i++) {
			// Bytes are signed, so 0xFF adds -i. Example: encoding 30 05 02 gives 5*1 + 2*2 = 9.
			// The int sum wraps silently on overflow.
			result += encodedKey[i] * i;
		}
		// Keys that differ only in S-box get different hash codes.
		if(sBox != null )
			result ^= Hex.encode(sBox).hashCode();
		return result;
	}
	
    public boolean equals(Object obj) {
    	if(this == obj)
    		return true;
    	if(obj instanceof DHPublicKey == false)
    		return false;
    	byte[] pubk = ((DHPublicKey) obj).getEncoded();
    	if(this.encodedKey == null)
    		this.encodedKey = getEncoded();

    	// Equality is decided by the X.509 encodings and by sBox, which is not part of them.
    	return Arrays.equals(pubk, this.encodedKey) && Arrays.equals(this.sBox, ((DHPublicKey) obj).getSBox());
    }

    public byte[] getKeyData() {
    	// Built lazily; setKey also validates y and fills encodedKey.
    	if(key == null)
    		setKey(y);
    	return key;
    }

    public byte[] getSBox() {
    	return sBox;
    }
}
