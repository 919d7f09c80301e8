package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

/**
 * X.501 Attribute:
 *
 * <pre>
 * Attribute ::= SEQUENCE {
 *      type      OBJECT IDENTIFIER,
 *      values    SET OF AttributeValue }
 * </pre>
 *
 * Values are decoded as open types: a PrintableString value comes back as an
 * ASN1PrintableString, a SEQUENCE as an ASN1Sequence.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class Attribute extends ASN1Sequence
{
	private ASN1ObjectIdentifier type_;
	private ASN1SetOf values_;

	/**
	 * An empty attribute to decode into.
	 */
	public Attribute()
	{
		super(2);
		type_ = new ASN1ObjectIdentifier();
		add(type_);
		values_ = new ASN1SetOf(ASN1OpenType.class);
		add(values_);
	}

	/**
	 * Decodes a DER Attribute.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public Attribute(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	public ASN1ObjectIdentifier getOID()
	{
		return type_;
	}

	/**
	 * Returns the decoded value at the index.
	 */
	public ASN1Type valueAt(int index)
	{
		ASN1Type value = (ASN1Type) values_.get(index);
		return value instanceof ASN1OpenType ? ((ASN1OpenType) value).getInnerType() : value;
	}

	public String toString()
	{
		String ret = "Attribute [" + type_.getOID();
		for (int i = 0; i < values_.size(); i++)
			ret += "\n      value: " + valueAt(i);
		return ret + "]";
	}
}
