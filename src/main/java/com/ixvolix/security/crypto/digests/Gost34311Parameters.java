/*
 * Holds an sbox and an optional IV for a GOST 34.311 digest. They are filled either from a
 * Gost34311ParameterSpec or by decoding DER bytes, and they can be turned back into DER. The
 * encoded form is either a bare sbox value or a SEQUENCE of the sbox value followed by an IV OCTET
 * STRING. The sbox value is an OCTET STRING, or, when the oid-only flag is set, an OBJECT
 * IDENTIFIER naming a known sbox. Bytes given to init(byte[]) are kept and returned unchanged by
 * getEncoded until init with a spec clears them.
 */
package com.ixvolix.security.crypto.digests;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * GOST 34.311 digest parameters (sbox or its oid, and IV).
 * 
 */
public final class Gost34311Parameters extends AlgorithmParameters implements Serializable {
	private static final long serialVersionUID = 8658242485393778525L;

	private byte[] sbox;
	private byte[] iv;
	private boolean sboxOidOnly = false;
	/**
	 * if this object was initialized using init(byte[]), the param is not null
	 */
	private byte[] encParams = null;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String s = "Gost34311Parameters [\n    SBOX: [" + 
			GOST28147Cipher.getSBoxName(sbox) + "] " + Hex.encode(sbox);
		if (iv != null) s+= "\n      iv: " + Hex.encode(iv);
		s += "\n]";
		return s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)return true;
		if (obj instanceof Gost34311Parameters)
			return this.hashCode() == ((Gost34311Parameters) obj).hashCode(); 
		return false;
	}
    
	/**
	 * Sbox, IV and the sbox-oid-only flag.
	 * @param paramSpec The Gost34311ParameterSpec.
	 * @throws InvalidParameterSpecException
	 */
	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if(paramSpec == null)
			throw new InvalidParameterSpecException("AlgorithmParameterSpec must be not null");
		// A spec of any other type leaves the current fields unchanged.
		if(paramSpec instanceof Gost34311ParameterSpec) {
			Gost34311ParameterSpec spec=(Gost34311ParameterSpec)paramSpec;
			sbox=spec.getSbox();
			iv=spec.getIv();
			sboxOidOnly = spec.isSboxOidOnly();
			// Clears the kept bytes so that getEncoded builds DER from the new fields instead of
			// returning input from an earlier init(byte[]).
			encParams = null;
		}
	}

	/**
	 * 
	 * @param paramSpec The Gost34311ParameterSpec.class
	 * @see #init(AlgorithmParameterSpec).
	 * @throws InvalidParameterSpecException
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec)
	throws InvalidParameterSpecException {
		// isAssignableFrom accepts Gost34311ParameterSpec itself or any supertype, such as
		// AlgorithmParameterSpec or Object. The new spec's constructor throws if iv is null or not
		// 8 bytes long, or if sbox is not 64 or 128 bytes. The oid-only flag is not carried over.
		if(paramSpec!=null && paramSpec.isAssignableFrom(Gost34311ParameterSpec.class))
			return new Gost34311ParameterSpec(sbox, iv);
		else
			throw new InvalidParameterSpecException("Unsupported type");
	}

	/* (non-Javadoc)
	 * @see com.ixvolix.security.crypto.params.AlgorithmParameters#init(byte[], java.lang.String)
	 */
	@Override
	public void init(byte[] encParams, String format)
			throws IOException {
		if (!format.equals("ASN.1"))
			throw new IOException("Unsupported format");
		init(encParams);		
	}
	
	@Override
	public byte[] getEncoded(String format) throws IOException {
		// A null format skips the checks and yields the ASN.1 encoding. Here surrounding spaces
		// are trimmed and case is ignored, whereas init(byte[], String) requires exactly "ASN.1".
		if (format != null){
			format = format.trim();
			if (format.length() == 0)
				throw new java.io.IOException( "Format MUST NOT be an empty string");
			if (!format.equalsIgnoreCase("ASN.1"))
				throw new java.io.IOException( "Unknown or unsupported format: " + format);
		}
		return getEncoded();	
	}

	@Override
	public byte[] getEncoded()  {
		if(encParams != null)
			return encParams;
		if(sbox == null)
			throw new InvalidParameterException("Gost34311Parameters is not initialized.");
		try {
			DerOutputStream dke = new DerOutputStream();
			String oid=null;
			// The oid form is used only when the sbox is recognised by name and that name has an
			// oid. Otherwise oid stays null and the raw sbox bytes are written as an OCTET STRING
			// below.
			if(sboxOidOnly){
				String name = GOST28147Cipher.getSBoxName(sbox);
				if(name!=null)
					oid = GOST28147Cipher.getSBoxOID(name);
				if(oid!=null){
					ASN1ObjectIdentifier ob = new ASN1ObjectIdentifier(oid);
					dke.write(ASN1Tools.derEncode(ob));
				}
			}
			if(oid==null)
				dke.write(DerValue.tag_OctetString, sbox);

			// With an IV, the sbox value and the IV are wrapped in a SEQUENCE. Without one, the
			// single sbox value is returned unwrapped. These are the two shapes init(byte[])
			// accepts.
			if (iv != null) {
				dke.write(DerValue.tag_OctetString, iv);
				dke.close();
				DerOutputStream seqOut = new DerOutputStream();
				seqOut.write(DerValue.tag_Sequence, dke);
				seqOut.close();
				return seqOut.toByteArray();
			}
			dke.close();
			return dke.toByteArray();
		} catch (Exception e) {
			throw new InvalidParameterException(e.getMessage());
		}

	}

	@Override
	public void init(byte[] encParams) throws IOException {
		// Stored first, so getEncoded returns these exact bytes instead of encoding again.
		this.encParams = encParams;
		DerValue derValueDKE = null;
		DerInputStream stream = new DerInputStream(encParams);
		// The first byte chooses the shape. A SEQUENCE tag means the sbox value followed by an
		// optional IV. Anything else is read as a single sbox value, and iv keeps whatever value
		// it had.
		if (encParams[0] == DerValue.tag_Sequence) {
			DerValue[] derValues = stream.getSequence(0);
			derValueDKE = derValues[0];

			if(derValues.length == 2)
				iv = derValues[1].getOctetString();
		} else 
			derValueDKE = stream.getDerValue();

		if (derValueDKE.tag == DerValue.tag_OctetString)
			sbox = derValueDKE.getOctetString();
		else if(derValueDKE.tag == DerValue.tag_ObjectId){
			String oid = derValueDKE.getOID().toString();
			sbox = GOST28147Cipher.packSBox(GOST28147Cipher.getSBox(oid));
		} else throw new java.io.IOException("Gost34311Params: ASN.1 structure is incorrect.");
	}	
}
