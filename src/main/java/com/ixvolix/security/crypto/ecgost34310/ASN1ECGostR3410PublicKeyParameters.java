/*
 * Models the GOST R 34.10-2001 public key parameters SEQUENCE as an ASN1Sequence whose elements
 * are added in schema order: the key parameter set OID, the digest parameter set OID, then an
 * optional encryption parameter set OID. The no-argument constructor builds empty slots for the
 * byte-array constructor to decode into, while the string constructor builds a value ready for
 * getEncoded. The encryption slot's optional flag also serves as its presence flag:
 * getEncryptionParamSet and toString treat an optional slot as absent. Both DER conversions wrap
 * any failure of the ASN.1 tools in an IOException carrying the cause's text.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

public class ASN1ECGostR3410PublicKeyParameters extends ASN1Sequence {
	//GostR3410-2001-PublicKeyParameters ::= SEQUENCE 
	//{
	//	publicKeyParamSet      GostR3410-2001-GP-ParamsSet, 
	//	digestParamSet         GostDigestParamSet, 
	//	encryptionParamSet 	   OPTIONAL<GostEncryptParamSet>
	//}
	//
	//GostR3410-2001-GP-ParamsSet ::= OBJECT IDENTIFIER
	//GostDigestParamSet ::= OBJECT IDENTIFIER
	//GostEncryptParamSet ::= OBJECT IDENTIFIER
	


	private ASN1ObjectIdentifier publicKeyParamSet;
	private ASN1ObjectIdentifier digestParamSet;
	private ASN1ObjectIdentifier encryptionParamSet;

	
	/**
	 * Builds the element layout only; the byte-array constructor calls this first so the decoder
	 * has typed slots to fill in the same order.
	 */
	public ASN1ECGostR3410PublicKeyParameters () {
		super();
		publicKeyParamSet = new ASN1ObjectIdentifier();
		add(publicKeyParamSet);
		digestParamSet = new ASN1ObjectIdentifier();
		add(digestParamSet);
		encryptionParamSet = new ASN1ObjectIdentifier();
		encryptionParamSet.setOptional(true);
		add(encryptionParamSet);
	}
	
	public ASN1ECGostR3410PublicKeyParameters(String publicKeyParamSetOID, String digestParamSetOID, String  encryptionParamSetOID) {
		super();        		
		publicKeyParamSet = new ASN1ObjectIdentifier(publicKeyParamSetOID);
		add(publicKeyParamSet);
		digestParamSet = new ASN1ObjectIdentifier(digestParamSetOID);
		add(digestParamSet);
		// Null and the empty string both mean no encryption set: for example (p, d, "") leaves the
		// third slot optional, so getEncryptionParamSet returns null and toString prints only two
		// OIDs.
		if (encryptionParamSetOID==null || encryptionParamSetOID.equals("")) {
			encryptionParamSet = new ASN1ObjectIdentifier();
			encryptionParamSet.setOptional(true);
		}
		else {
			encryptionParamSet = new ASN1ObjectIdentifier(encryptionParamSetOID);
			// A given OID clears the optional flag explicitly, which is what getEncryptionParamSet
			// and toString test to decide that the value is present.
			encryptionParamSet.setOptional(false);
		}
		add(encryptionParamSet);
	}
	
	public String getPublicKeyParamSet()
	{
		return publicKeyParamSet.toString();
	}
	
	public String getDigestParamSet()
	{
		return digestParamSet.toString();
	}

	public String getEncryptionParamSet() {
		if (encryptionParamSet.isOptional()) return null;
		else return encryptionParamSet.toString();
	}

	@Override
    public String toString() {
		String info = "\nECGostR3410PublicKeyParameters [";
		info += "\n   publicKeyParamSet: " + publicKeyParamSet.toString();
		info += "\n      digestParamSet: " + digestParamSet.toString();
		if (encryptionParamSet.isOptional()==false)
			info += "\n encryptionParamSet: " + encryptionParamSet.toString();
		info += "\n]";
		return info;
	}

    @Override
    public boolean equals(final Object o) {
    	if (this==o) return true;
        if (o instanceof ASN1ECGostR3410PublicKeyParameters == false)
            return false;

        // Equality rests only on the toString text, as hashCode does, so fields
        // missing from toString do not affect it.
        return this.toString().equals(((ASN1ECGostR3410PublicKeyParameters)o).toString()); 
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal instances always share a hash.
        return this.toString().hashCode();
    }
    
    public ASN1ECGostR3410PublicKeyParameters(byte[] derEncoded) throws IOException
    {
    	this();
    	try	{
    		ASN1Tools.derDecode(derEncoded, this);
    	}
    	catch (Exception e)	{
    		throw new IOException(e.toString());
    	}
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
    

}
