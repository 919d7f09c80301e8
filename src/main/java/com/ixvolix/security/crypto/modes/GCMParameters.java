/*
 * Holds a GCM nonce and MAC size and converts them between a GCMParameterSpec and the DER form
 * SEQUENCE { OCTET STRING nonce, INTEGER length }. Decoded bytes are kept in encoded and returned
 * unchanged by getEncoded; otherwise getEncoded builds the bytes and caches them, and init with a
 * spec clears that cache. Decoding checks the nonce bit length and a MAC size of 12 to 16. On
 * failure it throws the unchecked InvalidParameterException, whereas CCMParameters throws
 * IOException.
 */
package com.ixvolix.security.crypto.modes;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * GCM mode parameters containing the nonce and the MAC size.
 * MAC size is set to be 12 bytes by default.
 * 
 */
public class GCMParameters extends AlgorithmParameters {
	private static final long serialVersionUID = 7937325738377373893L;	
	private byte[] nonce;
	
    /**
     * Permitted IV lengths range from 1 to 2^96, which are specified in bits.
     */
	private final static BigInteger NONCE_MAX_SIZE= new BigInteger("2").pow(96);
	
	/**
	 * Used until a spec or an encoding supplies a value. init(byte[]) sets it back to 12 when the
	 * length field is absent.
	 */
	private int macSize = 12;
	private byte[] encoded;
	
	/**
	 * Nonce and mac size.
	 * @param paramSpec The AlgorithmParameterSpec.
	 * @throws InvalidParameterSpecException
	 */
	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if(paramSpec == null)
			throw new InvalidParameterSpecException("AlgorithmParameterSpec must be not null.");
		if (paramSpec instanceof GCMParameterSpec) {
			GCMParameterSpec p = (GCMParameterSpec) paramSpec;
			// Taken as the spec holds them, with no range check here. The nonce array is shared,
			// not copied.
			this.nonce = p.getNonce();
			this.macSize = p.getMacSize();
			this.encoded = null;
		} else
			throw new InvalidParameterSpecException(
					"Unsupported AlgorithmParameterSpec: " + paramSpec.getClass().getName());
	}

	/* (non-Javadoc)
	 * @see com.ixvolix.security.crypto.params.AlgorithmParameters#init(byte[], java.lang.String)
	 */
	@Override
	public void init(byte[] encParams, String format) throws IOException {
		if (!format.equals("ASN.1"))
			throw new IOException("Unsupported format.");
		init(encParams);		
	}
	
	/**
	 * AES-GCM-Parms ::= SEQUENCE {
     *   aes-nonce        OCTET STRING,
     *   aes-ICVlen       AES-GCM-ICVlen DEFAULT 12 }
     *   
	 * AES-GCM-ICVlen ::= INTEGER (12 | 13 | 14 | 15 | 16)
	 */
	@Override
	public void init(byte[] encParams)  throws IOException {
		ASN1Sequence params = new ASN1Sequence();
		ASN1OctetString aes_nonce = new ASN1OctetString();
		params.add(aes_nonce);
		ASN1Integer aes_ICVlen = new ASN1Integer();
		aes_ICVlen.setOptional(true);
		params.add(aes_ICVlen);
		try {
			ASN1Tools.derDecode(encParams, params);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		this.nonce = ((ASN1OctetString) params.get(0)).getByteArray();
		// The 8L makes the multiplication long, so the bit count cannot overflow int; a 12-byte
		// nonce gives 96 bits. The lower bound fails only for an empty nonce. The upper bound of
		// 2^96 bits is far beyond any Java array length, so only an empty nonce is rejected.
		BigInteger nonceBits = BigInteger.valueOf(nonce.length * 8L);
		if(nonceBits.compareTo(BigInteger.ONE) < 0 || nonceBits.compareTo(NONCE_MAX_SIZE) > 0)
			throw new InvalidParameterException("Invalid nonce length - must be in bits between 1 and 2^96.");
		
		// As in CCMParameters, a length field still marked optional after decoding was absent, and
		// the DEFAULT of 12 applies.
		if(!aes_ICVlen.isOptional()) {
			macSize = ((ASN1Integer)params.get(1)).getBigInteger().intValue();
			
			// For example, an encoded length of 11 or 17 throws here.
			if(macSize < 12 || macSize > 16)
				throw new InvalidParameterException( "Invalid mac size - must be 12 <= len <= 16.");
		} else macSize = 12;
		
		// Stored only after the checks, so getEncoded returns exactly these bytes, including when
		// the length field was omitted.
		this.encoded = encParams;
	}

	/* (non-Javadoc)
	 * @see com.ixvolix.security.crypto.params.AlgorithmParameters#getEncoded()
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		if(this.encoded != null)
			return this.encoded;

		// Encodes the current nonce and size and caches the result. The length is always written,
		// even when it is 12.
		ASN1Sequence params = new ASN1Sequence();

		ASN1OctetString aes_nonce = new ASN1OctetString(this.nonce);
		params.add(aes_nonce);

		ASN1Integer aes_ICVlen = new ASN1Integer(this.macSize);
		params.add(aes_ICVlen);

		this.encoded = ASN1Tools.derEncode(params);
		return this.encoded;
	}

	/* (non-Javadoc)
	 * @see com.ixvolix.security.crypto.params.AlgorithmParameters#getEncoded(java.lang.String)
	 */
	@Override
	public byte[] getEncoded(String format) throws IOException {
		if (!format.equals("ASN.1"))
			throw new IOException("Unsupported format");
		return getEncoded();
	}

	/**
	 * 
	 * @param paramSpec defaults to GCMParameterSpec.class regardless.
	 * @see #init(AlgorithmParameterSpec).
	 * @throws InvalidParameterSpecException
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		// paramSpec is not examined. The constructor checks the nonce length and a MAC size of 12
		// to 16 again, so a size taken from a spec set through setMacSize outside that range
		// throws InvalidParameterException here. A call made before any init fails because nonce
		// is null.
		return new GCMParameterSpec(nonce, macSize);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nGCMParameters {\n   nonce: ").append(Hex.encodeWithSpace(nonce));
		buf.append("\n macSize: " + macSize);
		buf.append("\n}");
		return buf.toString(); 
	}

}
