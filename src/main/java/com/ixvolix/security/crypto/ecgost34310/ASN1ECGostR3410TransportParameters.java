/*
 * Holds the GOST R 34.10 transport parameters: an encryption parameter set OID, an ephemeral
 * public key under an implicit [0] tag that may be absent, and a ukm octet string, added to the
 * sequence in that order. Presence of the key is tracked by the tagged element's optional flag,
 * which getSubjectPublicKeyInfo, equals, hashCode and toString consult. Decoding fills the slots
 * made by the no-argument constructor and then rebuilds the key from the tagged content. Every
 * decoding failure surfaces as an IllegalArgumentException.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.util.Hex;

import java.util.Arrays;
import java.util.Objects;

import sun.security.util.DerOutputStream;

public class ASN1ECGostR3410TransportParameters extends ASN1Sequence {
    //ECGostR3410-TransportParameters ::= SEQUENCE 
	//{
	//encryptionParamSet   GostEncryptParamSet
	//ephemeralPublicKey 	[0] IMPLICIT SubjectPublicKeyInfo OPTIONAL
	//ukm					OCTET STRING
	//}


	private ASN1ObjectIdentifier encryptionParamSet;
	/**
	 * Holds a blank placeholder when no key is present; getSubjectPublicKeyInfo hides it by
	 * returning null in that case.
	 */
	private SubjectPublicKeyInfo subjectPublicKeyInfo;
	private ASN1TaggedType taggedSubjectPublicKeyInfo;
	private ASN1OctetString ukm;

	public ASN1ECGostR3410TransportParameters () {
		super();
		encryptionParamSet = new ASN1ObjectIdentifier();
		add(encryptionParamSet);
		subjectPublicKeyInfo = new SubjectPublicKeyInfo();
		taggedSubjectPublicKeyInfo = new ASN1TaggedType(0, subjectPublicKeyInfo, false, true);
		add(taggedSubjectPublicKeyInfo);
		ukm = new ASN1OctetString();
		add(ukm);
	}
	
	public ASN1ECGostR3410TransportParameters(String encryptionParamSetOID, SubjectPublicKeyInfo ephemeralPublicKey, byte[] ukm) throws IllegalArgumentException {
		super();        		
		encryptionParamSet = new ASN1ObjectIdentifier(encryptionParamSetOID);
		add(encryptionParamSet);
		// A supplied key makes the [0] element present; with null, a blank SubjectPublicKeyInfo
		// fills the slot in the optional form used by the no-argument constructor, so the key
		// reads as absent.
		if (ephemeralPublicKey!=null) {
			this.subjectPublicKeyInfo = ephemeralPublicKey;
			taggedSubjectPublicKeyInfo = new ASN1TaggedType(0, subjectPublicKeyInfo, false, false);
		}
		else {
			this.subjectPublicKeyInfo = new SubjectPublicKeyInfo();
			taggedSubjectPublicKeyInfo = new ASN1TaggedType(0, subjectPublicKeyInfo, false, true);
		}
		add(taggedSubjectPublicKeyInfo);
		// Only null is rejected here; an array of any length is wrapped as given.
		if (ukm==null) throw new IllegalArgumentException("ukm must be noy null (8 bytes).");
		this.ukm = new ASN1OctetString(ukm);
		add(this.ukm);
	}
	
	
	public String getEncryptionParamSet() {
		return encryptionParamSet.toString();
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		if (taggedSubjectPublicKeyInfo.isOptional()) {
			return null;
		} else {
			return this.subjectPublicKeyInfo;
		}
	}
	
	public ASN1ECGostR3410TransportParameters(byte[] derEncoded) throws IllegalArgumentException {
		this();

		try {
			ASN1Tools.derDecode(derEncoded, this);

			// re-wrap the implicitly tagged content as a SEQUENCE
			if (!taggedSubjectPublicKeyInfo.isOptional()) {
				// Implicit tagging drops the key's own SEQUENCE header, so the inner type's DER
				// output is written under tag 0x30 with a length by DerOutputStream.write, then
				// parsed into a new SubjectPublicKeyInfo that replaces the one filled by the
				// decoder.
				byte[] spkiEncoded = ASN1Tools.derEncode(taggedSubjectPublicKeyInfo.getInnerType());
				DerOutputStream der = new DerOutputStream();
				der.write((byte)0x30,spkiEncoded);
				subjectPublicKeyInfo = new SubjectPublicKeyInfo(der.toByteArray());
			}
		} catch (Exception e) {
			// Malformed input, a failed re-encode and a failed key parse all end up here with the
			// cause's text.
			throw new IllegalArgumentException(e.toString());
		}
	}

	public byte[] getUkm() {
		return ukm.getByteArray();
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof ASN1ECGostR3410TransportParameters))
			return false;

		ASN1ECGostR3410TransportParameters other = (ASN1ECGostR3410TransportParameters)o;
		// Objects.equals handles the absent key: two null keys match, while null against a present
		// key does not.
		return getEncryptionParamSet().equals(other.getEncryptionParamSet())
				&& Objects.equals(getSubjectPublicKeyInfo(), other.getSubjectPublicKeyInfo())
				&& Arrays.equals(getUkm(), other.getUkm());
	}

	@Override
	public int hashCode() {
		// XOR of the OID hash, the key hash when present, and the hash of the spaced hex ukm.
		// equals compares the same fields.
		int result = getEncryptionParamSet().hashCode();
		if (!taggedSubjectPublicKeyInfo.isOptional())
			result ^= getSubjectPublicKeyInfo().hashCode();
		return  result ^ Hex.encodeWithSpace(ukm.getByteArray()).hashCode();
	}

	@Override
	public String toString() {
		String info = "\nECGostR3410TransportParameters [";
		info += "\n encryptionParamSet: " + encryptionParamSet.toString();
		if (!taggedSubjectPublicKeyInfo.isOptional()) {
			info += "\n  " + subjectPublicKeyInfo.toString();
		}
		info += "\n  ukm: " + Hex.encodeWithSpace(ukm.getByteArray());
		info += "]";
		return info;
	}
	}
