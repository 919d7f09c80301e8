/*
 * Adapts GOST 28147-89 cipher parameters to the project's AlgorithmParameters base, converting
 * between a CryptoProGost28147ParameterSpec and the DER SEQUENCE of IV and parameter set OID held
 * by the inner ASN1Gost28147Parameters. Two fields carry the state: paramSpec, set by either init
 * path, and asn1, a cached encoding structure. Initialising from a spec clears the cache and
 * getEncoded rebuilds it lazily from paramSpec through getASN1Parameters; initialising from bytes
 * decodes, validates through the spec constructor, and keeps the decoded structure as the cache.
 * getEncoded, getParameterSpec, hashCode and toString throw until an init call has succeeded.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

public class CryptoProGost28147Parameters extends AlgorithmParameters
{
	private CryptoProGost28147ParameterSpec paramSpec = null;
	private ASN1Gost28147Parameters asn1 = null;

	@Override
    public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        // The cache is cleared before the type check, so a rejected spec still drops the old
        // encoding while paramSpec is kept; the next getEncoded then rebuilds from that kept spec.
        asn1 = null;
        if (paramSpec instanceof CryptoProGost28147ParameterSpec)
        	this.paramSpec = (CryptoProGost28147ParameterSpec) paramSpec;
        else
            throw new InvalidParameterSpecException("Unsupported AlgorithmParameterSpec: " + paramSpec.toString());
    }

	@Override
	public void init(byte[] params, String format) throws IOException
    {
		// Only the exact, case-sensitive string ASN.1 is accepted here, and a null format throws
		// NullPointerException from equals.
		if (!format.equals("ASN.1")) throw new IOException("Unsupported format");
		init(params);
    }

	@Override
	public void init(byte[] params) throws IOException
	{
		// Null input throws the unchecked InvalidParameterException rather than an IOException.
		if (params==null) throw new InvalidParameterException("Input derEncoded must not be null.");
			paramSpec = decodeParameters(params);
	}
    
	private CryptoProGost28147ParameterSpec decodeParameters(byte[] encoded) throws IOException  {
		// A successful decoding replaces the cached asn1, so a later getEncoded returns this structure.
		ASN1Gost28147Parameters decoded = new ASN1Gost28147Parameters(encoded);
		if (decoded==null) throw new IOException("CryptoProGost28147Parameters: ASN.1 structure is error");
		try {
			// Building the spec re-checks the decoded values: an IV other than 8 bytes or an OID
			// the parameter set lookup rejects becomes an IOException, and both fields then keep
			// their previous values.
			paramSpec = new CryptoProGost28147ParameterSpec(decoded.getIV(), decoded.getEncryptionParamSet());
		} catch(Exception e) {
			throw new IOException(e.toString());
		}
		asn1 = decoded;
		return paramSpec;
	}

	@Override
	public byte[] getEncoded()
    {
    	byte[] result = null;
    	try {
    		// Reuses the cached structure when present; otherwise getASN1Parameters builds it from
    		// paramSpec, which throws when no spec was set.
    		if (asn1==null) { 
    			asn1 = getASN1Parameters();
    		}
			result = asn1.getEncoded();
		} catch (Exception e) {
			// Every failure, including the uninitialised case, becomes an unchecked
			// RuntimeException, so this overload declares no checked exception.
			throw new RuntimeException("ECGostR3410Paramaters is not initialized.");
		}
    	return result;
    }
    
	public ASN1Gost28147Parameters getASN1Parameters() throws IOException, InvalidParameterSpecException {
    	if (paramSpec == null) throw new InvalidParameterSpecException("Input paramSpec must not be null.");
    	if (asn1 == null) {
    		asn1 = new ASN1Gost28147Parameters(paramSpec);
    	}
    	return asn1;
    }

	@Override
    public byte[] getEncoded(String format) throws IOException {
        // A null format falls through to the ASN.1 encoding; otherwise surrounding spaces are
        // trimmed and the name is compared ignoring case, so " asn.1 " is accepted.
        if (format != null) {
            format = format.trim();
            if (format.length()==0) {
                throw new IOException("Format MUST NOT be an empty string");
            } else if (!(format.equalsIgnoreCase("ASN.1"))) {
                throw new IOException("Unknown or unsupported format: "
                                      + format);
            }
        }

        return getEncoded();
    }

	@Override
    public AlgorithmParameterSpec getParameterSpec(Class paramSpecClass) throws InvalidParameterSpecException {
		if (paramSpec==null) throw new InvalidParameterSpecException("CryptoProGost28147Parameters is not initialized.");
		// isAssignableFrom accepts the spec class and any of its supertypes, so asking for
		// AlgorithmParameterSpec.class also returns the stored spec object itself.
		if (paramSpecClass.isAssignableFrom(CryptoProGost28147ParameterSpec.class)) return paramSpec;
        throw new InvalidParameterSpecException("Unsupported AlgorithmParameterSpec class: " + paramSpecClass.getName());
    }
	
	@Override
	public boolean equals(final Object o) {
		if (this==o) return true;
		if (o instanceof CryptoProGost28147Parameters == false) return false;
	    // Equality compares the DER encodings. An uninitialized instance throws here
	    // through getEncoded.
	    return Arrays.equals(this.getEncoded(), ((CryptoProGost28147Parameters)o).getEncoded()); 
	}

	@Override
	public int hashCode() {
        // Hashes the hex text of the same encoding that equals compares, so equal instances hash
        // alike.
        return Hex.encode(getEncoded()).hashCode();
	}
	
	@Override
	public String toString() {
		if (paramSpec==null) throw new RuntimeException("CryptoProGost28147Parameters is not initialized.");
        
		String sb = "\nCryptoProGost28147Parameters [";
        sb += "\n      IV: " + Hex.encodeWithSpace(paramSpec.getIV());
        sb += "\n  encryptionParamSet: " + paramSpec.getEncryptionParamSet();
        sb += "\n]";
        
        return sb;		
	}

	
	/**
	 * A non-static inner class, so each instance needs an enclosing CryptoProGost28147Parameters;
	 * elements are added IV first, then OID, matching the schema below.
	 */
	class ASN1Gost28147Parameters extends ASN1Sequence
	{

		private ASN1OctetString asnIV;
	    private ASN1ObjectIdentifier	asnEncryptionParamSet;

//		Gost28147-89-Parameters ::= SEQUENCE {
//		  iv                   Gost28147-89-IV,  -- OCTET STRING (SIZE(8))
//		  encryptionParamSet   OBJECT IDENTIFIER
//		 }
//
//		Gost28147-89-IV ::= OCTET STRING (SIZE(8))
		
	    public ASN1Gost28147Parameters()
		{
			super(2);
			asnIV = new ASN1OctetString();
			add(asnIV);
			asnEncryptionParamSet = new ASN1ObjectIdentifier();
	        add(asnEncryptionParamSet);
		}

	    public ASN1Gost28147Parameters(CryptoProGost28147ParameterSpec paramSpec)
		{
			super(2);
			asnIV = new ASN1OctetString(paramSpec.getIV());
			add(asnIV);
			asnEncryptionParamSet = new ASN1ObjectIdentifier(paramSpec.getEncryptionParamSet()); 
	        add(asnEncryptionParamSet);
		}
	    
	    public byte[] getIV() {
	        return(asnIV.getByteArray());
	    }

	    public String getEncryptionParamSet() {
	        return(asnEncryptionParamSet.toString());
	    }
	    
	    @Override
	    public byte[] getEncoded() throws IOException
	    {
	    	byte[] result;
       		try	{
       			result = ASN1Tools.derEncode(this);
       		}
	    	catch (Exception e)	{
	    		throw new IOException(e.toString());
	    	}  		
       		return result;
	    }
	    
	    /**
	     * Decodes into the empty two-slot layout from this(); any failure becomes an IOException
	     * with the cause's text, which decodeParameters passes on to its caller.
	     */
	    public ASN1Gost28147Parameters(byte[] derEncoded) throws IOException 
	    {
	    	this();
	    	try	{
	    		ASN1Tools.derDecode(derEncoded, this);
	    	}
	    	catch (Exception e)	{
	    		throw new IOException(e.toString());
	    	}
	    }

	    
	}
    
 
}
