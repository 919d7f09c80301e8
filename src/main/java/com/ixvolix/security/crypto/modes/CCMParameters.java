/*
 * Holds a CCM nonce and MAC size and converts them between a CCMParameterSpec and the DER SEQUENCE
 * described above init(byte[]). The encoded field caches DER bytes. init(byte[]) stores its input
 * there, getEncoded fills it on first use, and init with a spec clears it so the next encoding
 * reflects the new values.
 */
package com.ixvolix.security.crypto.modes;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * CCM mode parameters containing the nonce and the MAC size.
 * MAC size is set to be 12 bytes by default.
 * 
 */
public class CCMParameters extends AlgorithmParameters {
	private static final long serialVersionUID = 2471550294955560075L;	
	private byte[] nonce;

	private int macSize = CCMParameterSpec.MAC_SIZE_DEFAULT;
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
		if (paramSpec instanceof CCMParameterSpec) {
			CCMParameterSpec p = (CCMParameterSpec) paramSpec;
			// The nonce array held by the spec is shared here, not copied, and it is not checked
			// again beyond what CCMParameterSpec enforced.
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
	 * AES-CCM-Parms ::= SEQUENCE {
     *   aes-nonce        OCTET STRING,
     *   aes-ICVlen       AES-CCM-ICVlen DEFAULT 12 }
     *   
	 * AES-CCM-ICVlen ::= INTEGER (4 | 6 | 8 | 10 | 12 | 14 | 16)
	 */
	@Override
	public void init(byte[] encParams)  throws IOException {
		// Builds a template of a nonce field followed by an optional integer field. The decoded
		// values are then read back from these same template objects.
		ASN1Sequence params = new ASN1Sequence();
		ASN1OctetString aes_nonce = new ASN1OctetString();
		params.add(aes_nonce);
		ASN1Integer aes_ICVlen = new ASN1Integer();
		aes_ICVlen.setOptional(true);
		params.add(aes_ICVlen);
		try {
			ASN1Tools.derDecode(encParams, params);
		} catch (Exception e) {
			// Any decoding error is rethrown as IOException, keeping only its message.
			throw new IOException(e.getMessage());
		}
		this.nonce = ((ASN1OctetString) params.get(0)).getByteArray();
		
		// An ICV length no longer marked optional was present. Otherwise the DEFAULT of 12 applies.
		if(!aes_ICVlen.isOptional())
			macSize = ((ASN1Integer)params.get(1)).getBigInteger().intValue();
		else macSize = CCMParameterSpec.MAC_SIZE_DEFAULT;
		
		// Applies the same limits as CCMParameterSpec. For example, a 6-byte nonce or an ICV
		// length of 5 throws IOException here rather than InvalidParameterException.
		if(nonce.length < 7 || nonce.length > 13)
			throw new IOException("Invalid nonce length - must be 7 <= len <= 13.");
		if(!CCMParameterSpec.listMacSizes.contains(macSize))
			throw new IOException("Invalid mac size - must be = 4 | 6 | 8 | 10 | 12 | 14 | 16.");

		// Kept only once both checks pass, so getEncoded returns the input bytes unchanged,
		// including when the optional length was left out.
		this.encoded = encParams;
	}

	/* (non-Javadoc)
	 * @see com.ixvolix.security.crypto.params.AlgorithmParameters#getEncoded()
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// A new encoding is built only when no cached bytes exist, and it always writes the length
		// field, even when that field equals 12.
		if(this.encoded != null)
			return this.encoded;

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
	 * @param paramSpec ignored; a CCMParameterSpec is always returned.
	 * @see #init(AlgorithmParameterSpec).
	 * @throws InvalidParameterSpecException
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		// paramSpec is not examined. The spec is built through the validating constructor, so this
		// fails if called before any init, while nonce is still null.
		return new CCMParameterSpec(nonce, macSize);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nCCMParameters {\n   nonce: ").append(Hex.encodeWithSpace(nonce));
		buf.append("\n macSize: " + macSize);
		buf.append("\n}");
		return buf.toString(); 
	}

}
