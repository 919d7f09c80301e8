/*
 * Holds a private value x with its GOST34310Parameters and converts it to and from a DER structure
 * shaped like PKCS#8. That structure is a SEQUENCE of version 0, an algorithm SEQUENCE of OID plus
 * the parameter encoding, and an OCTET STRING wrapping x as a DER INTEGER. getEncoded builds this
 * lazily, caches it in encodedKey and returns copies; a key parsed from bytes caches the input
 * itself. x is range-checked against q when the encoding is first built or right after parsing,
 * not in the value constructors, and isValid(pub) also checks x against a public key.
 */
package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class GOST34310PrivateKey 
	implements PrivateKey, Serializable
{

	private BigInteger x;
	private GOST34310Parameters params = null;
	/**
	 * Cached full encoding; null until getEncoded builds it or the byte constructor stores the
	 * input, and reset to null when a range check fails.
	 */
	private byte[] encodedKey = null;
	/**
	 * DER INTEGER encoding of x that goes inside the OCTET STRING; filled by setKey or read from a
	 * parsed OCTET STRING.
	 */
	private byte[] keyData;

	public static final String OID = "1.2.804.2.1.1.1.1.3.2";
	
	private static final BigInteger PKCS8_VERSION = BigInteger.ZERO;

	public GOST34310PrivateKey(GOST34310PrivateKeySpec keySpec)
	{
		this(keySpec.getX(), keySpec.getParameters());
	} 

	/**
	 * No range check happens here, so an out-of-range x is only reported when getEncoded first
	 * runs.
	 */
	public GOST34310PrivateKey(BigInteger x, GOST34310Parameters params)
	{
		if(x != null && params != null)
		{
			this.x = x;
			this.params = params;
		}
		else
			throw(new InvalidParameterException("Private key and parameters must be not null."));
	} 

	public GOST34310PrivateKey(BigInteger x, GOST34310ParameterSpec params) throws InvalidParameterSpecException
	{
		if(x != null && params != null)
		{
			this.x = x;
			this.params = new GOST34310Parameters();
			this.params.init(params);
		}
		else
			throw(new InvalidParameterException("Private key and parameterSpec must be not null."));
	} 

	public String getAlgorithm(){
		return "GOST34310";
	}
	public String getFormat(){
		return "PKCS#8";
	}

	/**
	 * A null format selects the default; otherwise only "ASN.1", trimmed and in any case, is
	 * accepted, and both paths return getEncoded().
	 */
	public final byte[] getEncoded(String format) throws IOException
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

	public byte[] getEncoded() 
	{
		// When keyData is still null, setKey runs and calls back into this method; the nested call
		// finds keyData set, builds the encoding and caches it, then this outer call builds it
		// again and overwrites encodedKey. An IOException yields null, but the
		// InvalidParameterException from setKey's range check is not caught and reaches the
		// caller.
		if(encodedKey == null)
		{
			try
			{
				DerOutputStream derSeq = new DerOutputStream();
				//Version
				derSeq.putInteger(PKCS8_VERSION);
				//Algorithm identifier
				DerOutputStream algId = new DerOutputStream();
				ObjectIdentifier algOid = ObjectIdentifier.of(OID);
				algId.putOID(algOid);
				algId.write(params.getEncoded());
				derSeq.write(DerValue.tag_Sequence, algId);
				//PrivateKey
				if(keyData == null)
					setKey(x);
				derSeq.putOctetString(keyData);

				DerOutputStream privateKey = new DerOutputStream();
				privateKey.write(DerValue.tag_Sequence, derSeq);
				encodedKey = privateKey.toByteArray();
			}
			catch(IOException ioe)
			{
				return null;
			}
		}
		return encodedKey.clone();
	}



	/**
	 * Wraps key as a DER INTEGER in keyData and then triggers the nested build described in
	 * getEncoded; any exception from that becomes an InvalidParameterException.
	 */
	private void setKey(BigInteger key)
	{
		try
		{
			keyData = new DerValue(DerValue.tag_Integer, key.toByteArray()).toByteArray();   
			encodedKey = getEncoded();
		}
		catch(Exception e)
		{
			throw new InvalidParameterException("Cannot produce ASN.1 encoding: " + e.toString());
		}
		// The range check of x against q runs after keyData and the encoding have been stored;
		// a failed check clears both again.
		if(!isValid())
		{
			keyData = null;
			encodedKey = null;
			throw new InvalidParameterException("Private key is invalid: " + isValidMessage);
		}
	}
	

	private String isValidMessage = "";
	/**
	 * With q = 11 only x from 1 to 10 passes; if the parameters report no q, the key counts as
	 * valid. isValidMessage is left unchanged, so exception texts built from it carry whatever an
	 * earlier isValid(pub) stored.
	 */
	public boolean isValid()
	{
		BigInteger q = params.getQ();
		//1 <= x <= q-1
		if(q != null)
			if((x.compareTo(BigInteger.ONE) < 0) || (x.compareTo(q.subtract(BigInteger.ONE)) > 0))
				return false;

		return true;
	}


	public BigInteger getX()
	{
		return x;
	}
	
	/**
	* Restores the object from a DER-encoded byte array
	* of its encoding.
	*
	* @param encoded the private-key encoding as a byte array.
	* @exception InvalidKeyException on incorrect key format.
	*/
	public GOST34310PrivateKey(byte[] encoded) throws InvalidKeyException
	{
		ByteArrayInputStream pkin = new ByteArrayInputStream(encoded);
		try
		{
			// get outer sequence
			DerValue seq = new DerValue(pkin);
			if (seq.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("Key not a SEQUENCE");

			//Version
			this.version = seq.data.getBigInteger().intValue();

			//AlgId
			DerValue algId = seq.data.getDerValue();
			if (algId.tag != DerValue.tag_Sequence)
				throw new InvalidKeyException("AlgId is not a SEQUENCE");
			DerInputStream derInStr = algId.toDerInputStream();

			if (derInStr.getOID() == null)
				throw new InvalidKeyException("Null OID");

			if (derInStr.available() == 0)
				throw new InvalidKeyException("Parameters missing");

			// decode params
			DerValue params = derInStr.getDerValue();
			
			this.params = new GOST34310Parameters();
			// Parameters are decoded from their full DER bytes and must pass the spec check before
			// the key value is read.
			this.params.init(params.toByteArray());
			GOST34310ParameterSpec parspec = (GOST34310ParameterSpec)this.params.getParameterSpec(GOST34310ParameterSpec.class);
			if(!parspec.isValidParams())
				throw new InvalidKeyException("InvalidParameters: " + parspec.getValidParamsError());


			//prv key
			this.keyData = seq.data.getDerValue().getOctetString();
			this.parseKeyBits();
			// Reinterprets the decoded INTEGER's two's-complement bytes as unsigned: a one-byte
			// INTEGER 0xFF decodes to -1 and becomes 255 here.
			this.x = new BigInteger(1, this.x.toByteArray());

			
			// First time encoding is based on raw input.
			// return exactly the same data
			this.encodedKey = encoded.clone();
		}
		catch (NumberFormatException nfe) 
		{
			throw new InvalidKeyException("Private-value length error: " + nfe.getMessage());
		}
		catch (Exception e)
		{
			// Everything else thrown in the try, including the InvalidKeyException messages above,
			// is rewrapped with this prefix.
			throw new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
		}
		// A range failure throws the unchecked InvalidParameterException, not the declared
		// InvalidKeyException.
		if(!this.isValid())
		{
			this.encodedKey = null;
			throw new InvalidParameterException("Private key is invalid: " + isValidMessage);
		}		
	}
	// Parses the key data field
	private void parseKeyBits() throws InvalidKeyException
	{
		try
		{
			// Decode private key
			DerInputStream in = new DerInputStream(this.keyData);
			this.x = in.getBigInteger();
		}
		catch (IOException e)
		{
			throw new InvalidKeyException("Error parsing key encoding: " + e.getMessage());
		}
	}
	
	/**
	* Compares parameters between the target
	* object and a given object to test
	* for equality. 
	*
	* @param the other GOST34310PrivateKey object to compare.
	*/ 
	public boolean equals(Object other)
	{
		if(this == other) 
			return true;
		if(!(other instanceof GOST34310PrivateKey))
			return false;
		GOST34310PrivateKey tmp = (GOST34310PrivateKey)other;
		if(getX().compareTo(tmp.getX()) != 0) 
			return false;
		return (getParameters().equals(tmp.getParameters()));
	}
	/**
	* Returns a string describing this object.
	*/
	public String toString()
	{
		final String eol = System.getProperty("line.separator");
		StringBuffer str = new StringBuffer(eol 
			+ "GOST3410PrivateKey [" + eol
			+ "  x: <hidden>" + eol
			+ "  parameters: " + this.params.toString());
		str.append(eol).append("]");
		return str.toString();
	}
	public int hashCode()
	{
		// Sums each signed byte from index 1 on times its index; for bytes {0x30, 0x05, 0x02} the
		// result is 5*1 + 2*2 = 9.
		int result = 0;
		byte[] raw = getEncoded();
		for (int i = 1; i < raw.length; i++) 
			result += raw[i] * i;
		return result;
	}
	/**
	* Returns this key's parameters.
	*/
	public GOST34310Parameters getParameters()
	{
		return this.params;
	}
	public byte[] getKeyData()
	{
		// Builds a new DER INTEGER of x with the ASN1Tools encoder on each call; keyData is not
		// read.
		return ASN1Tools.derEncode(new ASN1Integer(x.toByteArray()));
	}
	public int getVersion()
	{
		return version;
	}
	public String getValidError()
	{
		return isValidMessage;
	}

	//1 <= x <= q-1
	//y == (a^x)mod p
	public boolean isValid(GOST34310PublicKey pub)
	{
		// Runs the range check first, then recomputes a^x mod p from the public key's parameters
		// and compares it with y; getValidError returns the message this sets.
		isValidMessage = "";
		if(!isValid())
		{
			isValidMessage = "y is not interval [1, p-1]";
			return false;
		}

		if(pub.getParameters().getA().modPow(this.x, pub.getParameters().getP()).compareTo(pub.getY()) != 0)
		{
			isValidMessage = "y != a^x mod p.";
			return false;
		}
		
		return true;
	}
	private int version = 0;
}
