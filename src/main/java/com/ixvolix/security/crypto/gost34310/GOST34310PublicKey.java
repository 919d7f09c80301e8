/*
 * Holds a public value y with its GOST34310Parameters and converts it to and from a DER structure
 * shaped like X.509 SubjectPublicKeyInfo. That structure is a SEQUENCE of an algorithm SEQUENCE
 * (OID plus parameter encoding) and a BIT STRING wrapping y as a DER INTEGER. getEncoded builds
 * the encoding lazily, caches it in encodedKey and returns copies; a key parsed from bytes caches
 * the input. isValid checks y against p and records a message for getValidError.
 */
package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public final class GOST34310PublicKey 
	implements PublicKey, Serializable
{
	private static final long serialVersionUID = 1L;
	
	private BigInteger y;
	private GOST34310Parameters params = null;
	private byte[] encodedKey = null;
	/**
	 * DER INTEGER encoding of y that is carried inside the BIT STRING.
	 */
	private byte[] key;
	
	public static final String OID = "1.2.804.2.1.1.1.1.3.2";

	public GOST34310PublicKey(GOST34310PublicKeySpec keySpec)
	{
		this(keySpec.getY(), keySpec.getParameters());
	} 

	/**
	 * No range check here; an out-of-range y is reported when getEncoded first builds the
	 * encoding, or through isValid.
	 */
	public GOST34310PublicKey(BigInteger y, GOST34310Parameters params)
	{
		if(y != null && params != null)
		{
			this.y = y;
			this.params = params;
		}
		else
			throw(new InvalidParameterException("Public key and parameters must be not null."));
	} 

	public GOST34310PublicKey(BigInteger y, GOST34310ParameterSpec params) throws InvalidParameterSpecException
	{
		if(y != null && params != null)
		{
			this.y = y;
			this.params = new GOST34310Parameters();
			this.params.init(params);
		}
		else
			throw(new InvalidParameterException("Public key and parameterSpec must be not null."));
	}

	public boolean isValid()
	{
		isValidMessage = "";
		// Accepts y from 1 to p - 1 inclusive. The message is reset on every call.
		boolean res = (y.compareTo(BigInteger.ONE) >= 0) && (y.compareTo(params.getP()) < 0);
		if(!res)
			isValidMessage = "y != (g^x) mod p,  0 < y < p.";
		return res;
	}
	private String isValidMessage = "";
	public String getValidError()
	{
		return isValidMessage;
	}
	

	public String getFormat()
	{
		return "X.509";
	}
	public  String getAlgorithm()
	{
		return "GOST34310";
	}

	/**
	 * Null selects the default; otherwise only "ASN.1", trimmed and in any case, is accepted, and
	 * both paths return getEncoded().
	 */
	public byte[] getEncoded(String format) 
		throws IOException
	{
		if (format != null)
		{
			format = format.trim();
			if (format.length() == 0)
				throw new IOException("Format MUST NOT be an empty string");
			if (!format.equalsIgnoreCase("ASN.1"))
				throw new IOException("Unknown or unsupported format: " + format);
		}
		return getEncoded();
	}	
	
	/**
	* Returns a string describing this object.
	*/
	public String toString()
	{
		final String eol = System.getProperty("line.separator");
		StringBuffer str = new StringBuffer(eol 
			+ "GOST3410PublicKey [" + eol
			+ "  y: " + Hex.encodeWithSpace(this.y.toByteArray()) + eol
			+ "  parameters: " + this.params.toString());
		str.append(eol).append("]");
		return str.toString();
	}
	/**
	* Compares parameters between the target
	* object and a given object to test
	* for equality. 
	*
	* @param the other GOST34310PublicKey object to compare.
	*/ 
	public boolean equals(Object other)
	{
		if(this == other) 
			return true;
		if(!(other instanceof GOST34310PublicKey))
			return false;
		
		GOST34310PublicKey tmp = (GOST34310PublicKey)other;
		
		if(getY().compareTo(tmp.getY()) != 0) 
			return false;
		return (getParameters().equals(tmp.getParameters()));
	}
	
	public int hashCode()
	{
		int result = 0;
		// Sums each signed byte from index 1 on times its index, so {0x30, 0x03, 0x01} gives 3*1 +
		// 1*2 = 5.
		byte[] raw = getEncoded();
		for (int i = 1; i < raw.length; i++) 
			result += raw[i] * i;
		return result;
	}
	
	public byte[] getEncoded() 
	{
		// While key is null, setKey runs and calls back into this method; that nested call finds
		// key set, builds the encoding and caches it, then this outer call builds it again and
		// overwrites encodedKey. An IOException yields null, while setKey's
		// InvalidParameterException reaches the caller.
		if(encodedKey == null)
		{
			try
			{

				DerOutputStream derSeq = new DerOutputStream();
				//Algorithm identifier
				DerOutputStream algId = new DerOutputStream();
				ObjectIdentifier algOid = ObjectIdentifier.of(OID);
				algId.putOID(algOid);
				algId.write(params.getEncoded());
				
				DerOutputStream pSubjectKey = new DerOutputStream();
				pSubjectKey.write(DerValue.tag_Sequence, algId);
				//PublicKey
				if(key == null)
					setKey(y);
				// putBitString stores the INTEGER bytes as a BIT STRING with zero unused bits.
				pSubjectKey.putBitString(key);
				
				DerOutputStream der = new DerOutputStream();
				der.write(DerValue.tag_Sequence, pSubjectKey);
				encodedKey = der.toByteArray();
				
				pSubjectKey.close();
				der.close();
			}
			catch(IOException ioe)
			{
				return null;
			}
		}

		return encodedKey.clone();
	}



	/**
	 * Encoding errors and a y outside 1..p-1 both become InvalidParameterException; the range
	 * check runs after the encoding has been cached.
	 */
	private void setKey(BigInteger key)
	{
		try
		{
			this.key = new DerValue(DerValue.tag_Integer, key.toByteArray()).toByteArray();
			this.encodedKey = getEncoded();
		}
		catch(Exception e)
		{
			throw new InvalidParameterException("Cannot produce ASN.1 encoding: " + e.toString());
		}
		if(!isValid())
			throw new InvalidParameterException("Public key len is invalid");
	}
	
	/**
	* Restores the object from a DER-encoded byte array
	* of its encoding.
	*
	* @param encoded the public-key encoding as a byte array.
	* @exception InvalidKeyException on incorrect key format.
	*/
	public GOST34310PublicKey(byte[] encoded) throws InvalidKeyException
	{

		// encodedKey refers to the caller's array while parsing and is replaced by a copy once
		// parsing succeeds.
		this.encodedKey = encoded;
		ByteArrayInputStream pkin = new ByteArrayInputStream(encoded);
		// InvalidKeyException thrown in this block reaches the caller unchanged; only
		// NumberFormatException and IOException from the DER reader are wrapped below.
		try
		{
			DerValue derSeq = new DerValue(pkin);

			if(derSeq.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Invalid key format");
		
			//AlgId
			DerValue algId = derSeq.data.getDerValue();
			if (algId.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("AlgId is not a SEQUENCE");
			DerInputStream derInStr = algId.toDerInputStream();

			if (derInStr.getOID() == null)
				throw new InvalidKeyException("Null OID");

			if (derInStr.available() == 0)
				throw new InvalidKeyException("Parameters missing");

			// decode params
			DerValue params = derInStr.getDerValue();
			// Parameters must be a SEQUENCE; NULL or any other tag is rejected before
			// GOST34310Parameters sees them.
			if (params.tag == DerValue.tag_Null)
				throw new InvalidKeyException("Null parameters");
			if (params.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Parameters not a SEQUENCE");

			this.params = new GOST34310Parameters();
			this.params.init(params.toByteArray());
		
			//Key bits
			this.key = derSeq.data.getBitString();
			this.parseKeyBits();

			// Nothing may follow the BIT STRING inside the outer SEQUENCE.
			if (derSeq.data.available() != 0)
				throw new InvalidKeyException("Excess key data");

			this.encodedKey = encoded.clone();
		}
		catch(NumberFormatException nfe)
		{
			throw new InvalidKeyException("Private-value length too big");
		}
		catch(IOException ioe)
		{
			throw new InvalidKeyException("Error parsing key encoding: " + ioe.toString());
		}
		// A y outside 1..p-1 throws the unchecked InvalidParameterException rather than
		// InvalidKeyException.
		if(!isValid())
			throw new InvalidParameterException("Public key is invalid");		
	}
	// Parses the key data field
	private void parseKeyBits() throws InvalidKeyException
	{
		try
		{
			// Decode public key
			DerInputStream in = new DerInputStream(this.key);
			BigInteger tmp = in.getBigInteger();
			// Reinterprets the INTEGER's two's-complement bytes as unsigned, so a one-byte 0x80,
			// read as -128, becomes 128.
			this.y = new BigInteger(1, tmp.toByteArray()); 

		}
		catch(IOException ioe)
		{
			throw new InvalidKeyException("Error parsing key encoding: " + ioe.toString());
		}
	}
	/**
	* Returns this key's parameters.
	*/
	public GOST34310Parameters getParameters()
	{
		return this.params;
	}
	public BigInteger getY()
	{
		return this.y;
	}
	public byte[] getKeyData()
	{
		// Encodes y afresh with the ASN1Tools encoder on each call, independent of the key field.
		return ASN1Tools.derEncode(new ASN1Integer(y.toByteArray()));
	}
}
