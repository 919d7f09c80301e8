/*
 * Represents a GOST 28147-89 encrypted key as a SEQUENCE of the encrypted key octets, an optional
 * mask key under context tag [0], and the MAC octets. Built from arrays, the mask element is added
 * only when a mask is given; built from DER, the no-argument layout is decoded into and an empty
 * mask is then treated as absent. getMaskKey returns null for an absent mask, and equals, hashCode
 * and toString rely on that null to skip it.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.util.Hex;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class ASN1Gost28147EncryptedKey extends ASN1Sequence {
    //Gost28147-89-EncryptedKey ::= SEQUENCE 
	//{
	//encryptedKey 		Gost89-Key, 
	//maskKey 			CHOICE [0] Gost89-Key OPTIONAL, 
	//macKey    		MAC-Gost89-Key
	//}


	//Gost89-Key ::= OCTET STRING (SIZE(32))
	//MAC-Gost89-Key ::= OCTET STRING (SIZE(4))

	private ASN1OctetString encryptedKey;
	/**
	 * Stays null when the array constructor gets no mask, because that constructor never creates
	 * the tagged element; getMaskKey checks for this before testing the flag.
	 */
	private ASN1TaggedType maskKey;
	private ASN1OctetString maskKeyValue;
	private ASN1OctetString macKey;

	
	public ASN1Gost28147EncryptedKey () {
		super();
		encryptedKey = new ASN1OctetString();
		add(encryptedKey);		
		maskKeyValue = new ASN1OctetString();
		maskKey = new ASN1TaggedType(0, maskKeyValue, false, true);
		add(maskKey);
		macKey = new ASN1OctetString();
		add(macKey);
	}

	public ASN1Gost28147EncryptedKey(byte[] encryptedKey, byte[] maskKey, byte[] macKey) {
		super();        		
		this.encryptedKey = new ASN1OctetString(encryptedKey);
		add(this.encryptedKey);
		// Without a mask the sequence has two elements, encrypted key then MAC, with no [0] slot
		// at all.
		if (maskKey != null) {
			maskKeyValue = new ASN1OctetString(maskKey);
			this.maskKey = new ASN1TaggedType(0, maskKeyValue, false, false);
			add(this.maskKey);
		}
		this.macKey = new ASN1OctetString(macKey);
		add(this.macKey);
	}

	public ASN1Gost28147EncryptedKey(byte[] derEncoded) {
		this();

		try {
			ASN1Tools.derDecode(derEncoded, this);
			// A present [0] element is unwrapped into maskKeyValue; if it holds null or zero bytes
			// it is flagged optional, so getMaskKey returns null just as for a missing mask.
			if (!maskKey.isOptional()) {
				maskKeyValue = (ASN1OctetString) maskKey.getValue();
				if ((maskKeyValue==null) || (maskKeyValue.getByteArray()==null) || (maskKeyValue.getByteArray().length==0)) {
					maskKey.setOptional(true);
				}
			}
		} catch (Exception e) {
			// Any decoding or cast failure is rethrown as the unchecked InvalidParameterException
			// with the cause's text.
			throw new InvalidParameterException(e.toString());
		}
	}
	
	public byte[] getEncryptedKey() {
		return encryptedKey.getByteArray();
	}

	public byte[] getMaskKey() {
		if(maskKey == null || maskKey.isOptional()) return null;
		else return maskKeyValue.getByteArray();    
	}

	public byte[] getMacKey() {
		return macKey.getByteArray();
	}

	@Override
	public boolean equals(final Object o) {
		if (this==o) return true;
		if (o instanceof ASN1Gost28147EncryptedKey == false)
			return false;

		// Equality compares the key, the mask when present, and the MAC byte by byte.
		ASN1Gost28147EncryptedKey other = (ASN1Gost28147EncryptedKey)o;
		// Arrays.equals treats two null arrays as equal, so two keys that both lack a mask compare
		// by key and MAC alone.
		return Arrays.equals(getEncryptedKey(), other.getEncryptedKey())
				&& Arrays.equals(getMaskKey(), other.getMaskKey())
				&& Arrays.equals(getMacKey(), other.getMacKey());
	}

	@Override
	public int hashCode() {
		// hash = encryptedKey ^ maskKey ^ macKey
		int result = Hex.encode(getEncryptedKey()).hashCode();
		// The mask is XORed in only when present, in step with equals where two null masks are
		// equal.
		if (getMaskKey() != null)
			result ^= Hex.encode(getMaskKey()).hashCode();
		return result ^ Hex.encode(getMacKey()).hashCode();
	}

	@Override
	public String toString() {
		String info = "\nGost28147EncryptedKey [";
		info += "\n  encryptedKey: " + Hex.encodeWithSpace(getEncryptedKey());
		if (getMaskKey() != null) {
			info += "\n       maskKey: " + Hex.encodeWithSpace(getMaskKey());
		}
		info += "\n        macKey: " + Hex.encodeWithSpace(getMacKey());
		info += "\n]";
		return info;
	}    
}
