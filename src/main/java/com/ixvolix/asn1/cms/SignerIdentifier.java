/*
 * Models a CMS signer identifier as an ASN.1 choice between an issuer-and-serial-number structure
 * and a subject key identifier octet string under context tag [0]. The no-argument constructor
 * registers both alternatives, the single-value constructors set just one inner type, and the
 * byte-array constructor decodes DER into one of the two fields. Encoding, printing and hashing
 * all prefer a non-empty subject key identifier and fall back to the issuer and serial number.
 * Equality compares the printed forms.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;

import java.io.IOException;

public class SignerIdentifier extends ASN1Choice {

	private IssuerAndSerialNumber issuerAndSerialNumber =  null;
	private ASN1OctetString subjectKeyIdentifier = null; // 0

	public SignerIdentifier() {
		super(2);
		issuerAndSerialNumber = new IssuerAndSerialNumber();
		addType( issuerAndSerialNumber );
		subjectKeyIdentifier =  new ASN1OctetString();
		addType( new ASN1TaggedType(0, subjectKeyIdentifier, false) );
	}

	/**
	 * This constructor does not call this(), so the subject key identifier stays null and the
	 * getters and encoder see only the issuer alternative.
	 */
	public SignerIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.setInnerType( this.issuerAndSerialNumber );
	}

	public SignerIdentifier(ASN1OctetString subjectKeyIdentifier) {
		this.subjectKeyIdentifier =  subjectKeyIdentifier;
		this.setInnerType( new ASN1TaggedType(0, this.subjectKeyIdentifier, false) );
	}

	/**
	 * Returns null when the object was built from an IssuerAndSerialNumber alone.
	 */
	public byte[] getSubjectKeyIdentifier() {
		if (this.subjectKeyIdentifier != null) {
			return this.subjectKeyIdentifier.getByteArray();
		}
		return null;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return this.issuerAndSerialNumber;
	}

	public String toString () {
		String out = "\nSignerIdentifier [";
		// A key with zero bytes falls through to the issuer branch, so an empty placeholder is
		// never printed as a key.
		if (this.subjectKeyIdentifier != null && 
				this.subjectKeyIdentifier.getByteArray() != null && 
				this.subjectKeyIdentifier.getByteArray().length > 0) 
		{
			out += "\n  subjectKeyIdentifier: " + Hex.encodeWithSpace(this.subjectKeyIdentifier.getByteArray());
		}
		else if (this.issuerAndSerialNumber != null) {
			out += this.issuerAndSerialNumber.toString();
		}
		else {
			out += "Not initialized.";
		}
		out += "\n]";
		return out;
	}

	public byte[] getEncoded() throws IOException {
		if (this.subjectKeyIdentifier != null && 
				this.subjectKeyIdentifier.getByteArray() != null && 
				this.subjectKeyIdentifier.getByteArray().length > 0) 
		{
			// The key octets are returned under the IMPLICIT [0] tag, as the choice encodes them.
			return ASN1Tools.derEncode(new ASN1TaggedType(0, this.subjectKeyIdentifier, false));
		}
		else if (this.issuerAndSerialNumber != null) {
			return this.issuerAndSerialNumber.getEncoded();
		}
		// Reached when neither alternative holds content, for example after building from an empty
		// octet string.
		return null;
	}

	public SignerIdentifier(byte[] encoded) {
		// Both fields start as placeholders; decoding replaces only one, so the other keeps its
		// placeholder, which is why the key checks require a non-empty byte array.
		this();
		try {
			ASN1OpenType openType = new ASN1OpenType();
			ASN1Tools.derDecode(encoded, openType);
			ASN1Type element = openType.getInnerType();
			// 16 = SEQUENCE, 0 = tagged [0], 4 = OCTET STRING
			if (element.getTag() == 16) {
				// The sequence is re-encoded and parsed again through the IssuerAndSerialNumber
				// byte constructor.
				this.issuerAndSerialNumber = new IssuerAndSerialNumber(((ASN1Sequence)element).getEncoded());
			} else if (element.getTag() == 0) {
				// Unwraps the [0] tag so the check below sees the tag of the wrapped value.
				element = ((ASN1TaggedType)element).getInnerType();
				if (element.getTag() == 4) {
					this.subjectKeyIdentifier = (ASN1OctetString)element;
				} else {
					throw new Exception("SubjectKeyIdentifier - Illegal tag: " + element.getTag());
				}
			} else {
				throw new Exception("IssuerAndSerialNumber - Illegal tag: " + element.getTag());
			}
		} catch (Exception e) {
			// Every failure, including a failed cast, surfaces as IllegalArgumentException
			// carrying only the original message.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public boolean equals(Object o) {
		// A null argument fails this check and yields false.
		if (!(o instanceof SignerIdentifier)) {
			return false;
		}
		SignerIdentifier other = (SignerIdentifier)o;
		// Equality rests on the same content that hashCode is derived from.
		return other.toString().equals(this.toString());
	}

	public int hashCode() {
		int code = 0;
		if (this.subjectKeyIdentifier != null && 
				this.subjectKeyIdentifier.getByteArray() != null && 
				this.subjectKeyIdentifier.getByteArray().length > 0) 
		{
			// Since code starts at 0, the XOR simply assigns the hash of the key's Base64 text.
			code ^= Base64.encodeBytes(this.subjectKeyIdentifier.getByteArray()).hashCode();
		} else if (this.issuerAndSerialNumber != null) {
			code ^= this.issuerAndSerialNumber.toString().hashCode();
		}
		return code;
	}

}
