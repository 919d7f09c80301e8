package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;

/**
 * An element of any type. With a registry, the type is the one the registry gives for the OID
 * (read when decoding, so the OID may be decoded just before). Otherwise, and for unknown OIDs,
 * a universal element decodes into the matching type (a SEQUENCE into an {@link ASN1Sequence} of
 * such types) and a context tagged one into an {@link ASN1TaggedType} whose inner type is an
 * {@link ASN1OctetString} holding the content octets; other elements become {@link ASN1Opaque}.
 * Each of them encodes back to the same octets.
 */
public class ASN1OpenType extends ASN1AbstractType
{
	private OIDRegistry registry_;
	private ASN1ObjectIdentifier oid_;
	private ASN1Type inner_;

	public ASN1OpenType()
	{
	}

	public ASN1OpenType(OIDRegistry registry, ASN1ObjectIdentifier oid)
	{
		registry_ = registry;
		oid_ = oid;
	}

	public ASN1Type getInnerType()
	{
		return inner_;
	}

	/**
	 * Returns the value of the decoded type (the sequence itself for a SEQUENCE).
	 */
	public Object getValue()
	{
		return inner_ == null ? null : inner_.getValue();
	}

	/**
	 * Returns the tag of the decoded type, -1 before decoding.
	 */
	public int getTag()
	{
		return inner_ == null ? -1 : inner_.getTag();
	}

	/**
	 * An open type is always written with its own tag, so this has no effect.
	 */
	public void setExplicit(boolean explicit)
	{
	}

	boolean isType(int tagClass, int tag)
	{
		return true;
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		if (inner_ == null) {
			throw new ASN1Exception("Open type without a value");
		}
		inner_.encode(enc);
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		ASN1Type t = null;
		if (registry_ != null && oid_ != null) {
			t = registry_.getASN1Type(oid_);
		}
		if (t != null) {
			t.decode(dec);
			inner_ = t;
		} else {
			inner_ = ASN1Tools.decodeAny(dec);
		}
	}
}
