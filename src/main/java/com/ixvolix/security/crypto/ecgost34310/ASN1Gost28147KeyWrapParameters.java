/*
 * Encodes GOST 28147-89 key wrap parameters, a SEQUENCE of an encryption parameter set OID and an
 * optional ukm octet string. The ukm's optional flag is its presence flag: the constructors set it
 * by whether a ukm is given, the decoding constructor clears it once non-empty bytes arrive, and
 * equals, hashCode and toString read it. Only the OID and, when present, the ukm take part in
 * equality.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.util.Hex;

import java.security.InvalidParameterException;
import java.util.Arrays;

class ASN1Gost28147KeyWrapParameters extends ASN1Sequence
{
    
    private ASN1ObjectIdentifier	encryptionParamSet;	    // Gost28147Set		-- OID
    private ASN1OctetString			ukm;				    // OCTET STRING OPTIONAL

/*
SMIMECapabilities::= SEQUENCE OF SMIMECapability
SMIMECapability ::= SEQUENCE
{
    SMIMECapabilityIdentifier       capabilityID,
    SMIMECapabilityParameter        OPTIONAL
}

Gost28147KeyWrapParameters ::= SEQUENCE {
  encryptionParamSet   Gost28147Set, -- OID
  ukm                  OCTET STRING OPTIONAL
 }
 
Gost28147Set        ::=  OBJECT IDENTIFIER
*/

    public ASN1Gost28147KeyWrapParameters()
    {
        super(2);
        encryptionParamSet = new ASN1ObjectIdentifier();
        add(encryptionParamSet);
        ukm = new ASN1OctetString();
        ukm.setOptional(true);
        add(ukm);
    }
    
	/**
	 * Decodes into the no-argument layout where ukm starts optional; only a non-null, non-empty
	 * decoded ukm clears the flag, so a ukm that decodes to zero bytes stays flagged absent.
	 */
	public ASN1Gost28147KeyWrapParameters(byte[] derEncoded) {
		this();
		try {
			ASN1Tools.derDecode(derEncoded, this);
			if ((ukm.getByteArray()!=null) && (ukm.getByteArray().length!=0)) {
				ukm.setOptional(false);
			}
		} catch (Exception e) {
			// Failures become the unchecked InvalidParameterException carrying the cause's text.
			throw new InvalidParameterException(e.toString());
		}
	}

    public ASN1Gost28147KeyWrapParameters(String encryptionParamSetOID)
    {
        super(2);
        encryptionParamSet = new ASN1ObjectIdentifier(encryptionParamSetOID);
        add(encryptionParamSet);
        ukm = new ASN1OctetString();
        ukm.setOptional(true);
        add(ukm);
    }

    public ASN1Gost28147KeyWrapParameters(String encryptionParamSetOID, byte[] ukm)
    {
        super(2);
        // A given ukm must be exactly 8 bytes, checked before any element is added: 7 or 9 bytes
        // throw, while null means no ukm.
        if (ukm!=null)	{
        	if (ukm.length!=8) throw new InvalidParameterException("Size of ukm must be = 8 bytes.");
        }
        encryptionParamSet = new ASN1ObjectIdentifier(encryptionParamSetOID);
        add(encryptionParamSet);
        if (ukm!=null) {
        	this.ukm = new ASN1OctetString(ukm);
        	this.ukm.setOptional(false);
        }
        else {
        	// Null yields an empty octet string flagged optional, the same state the
        	// single-argument constructor builds.
        	this.ukm = new ASN1OctetString();
            this.ukm.setOptional(true);
        }
        add(this.ukm);
    }
    
    public String getEncryptionParamSet() {
        return(encryptionParamSet.toString());
    }

    public byte[] getUkm() {
        return(ukm.getByteArray());
    }

    @Override
	public boolean equals(final Object o) {
		if (this==o) return true;
		if (o instanceof ASN1Gost28147KeyWrapParameters == false)
			return false;

		ASN1Gost28147KeyWrapParameters other = (ASN1Gost28147KeyWrapParameters)o;
		if (!getEncryptionParamSet().equals(other.getEncryptionParamSet())) return false;
		// Presence must agree first; when both are absent the ukm bytes are never compared, so two
		// instances with the same OID and no ukm are equal.
		if (ukm.isOptional() != other.ukm.isOptional()) return false;
		return ukm.isOptional() || Arrays.equals(getUkm(), other.getUkm());
	}

	@Override
	public int hashCode() {
        // hash = encryptionParamSetOID ^ ukm
		int result = getEncryptionParamSet().hashCode();
		// The OID hash is XORed with the ukm hex hash only when ukm is present. equals compares
		// the same fields.
		if (!ukm.isOptional())
			result ^= Hex.encode(ukm.getByteArray()).hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		String info = "\nGost28147KeyWrapParameters [";
		info += "\n  encryptionParamSet: " + getEncryptionParamSet();
		if (!ukm.isOptional()) {
			info += "\n  ukm: " + Hex.encodeWithSpace(getUkm());
		}
		info += "\n]";
		return info;
	}	
}
