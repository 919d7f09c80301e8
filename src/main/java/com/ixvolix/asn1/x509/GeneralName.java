package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.util.Hex;

import java.net.InetAddress;

/**
 * X.509 GeneralName (RFC 5280):
 *
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                 [0] IMPLICIT OtherName,
 *      rfc822Name                [1] IMPLICIT IA5String,
 *      dNSName                   [2] IMPLICIT IA5String,
 *      x400Address               [3] IMPLICIT ORAddress,
 *      directoryName             [4] EXPLICIT Name,
 *      ediPartyName              [5] IMPLICIT EDIPartyName,
 *      uniformResourceIdentifier [6] IMPLICIT IA5String,
 *      iPAddress                 [7] IMPLICIT OCTET STRING,
 *      registeredID              [8] IMPLICIT OBJECT IDENTIFIER }
 * </pre>
 *
 * The structured alternatives 0, 3 and 5 are kept as their content octets.
 */
public class GeneralName extends ASN1Choice
{
	private static final String[] NAMES = { "otherName", "rfc822Name", "dNSName", "x400Address",
		"directoryName", "ediPartyName", "uniformResourceIdentifier", "iPAddress", "registeredID" };

	/**
	 * A name with no alternative selected, to decode into or to set.
	 */
	public GeneralName()
	{
		super(9);
		addType(new ASN1TaggedType(0, new ASN1OctetString(), false));
		addType(new ASN1TaggedType(1, new ASN1IA5String(), false));
		addType(new ASN1TaggedType(2, new ASN1IA5String(), false));
		addType(new ASN1TaggedType(3, new ASN1OctetString(), false));
		addType(new ASN1TaggedType(4, new Name(), true));
		addType(new ASN1TaggedType(5, new ASN1OctetString(), false));
		addType(new ASN1TaggedType(6, new ASN1IA5String(), false));
		addType(new ASN1TaggedType(7, new ASN1OctetString(), false));
		addType(new ASN1TaggedType(8, new ASN1ObjectIdentifier(), false));
	}

	/**
	 * Decodes a DER GeneralName.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public GeneralName(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	public void setDirectoryName(Name name)
	{
		setInnerType(new ASN1TaggedType(4, name, true));
	}

	public void setIPAddress(byte[] address)
	{
		setInnerType(new ASN1TaggedType(7, new ASN1OctetString(address), false));
	}

	public void setDNSName(ASN1IA5String name)
	{
		setInnerType(new ASN1TaggedType(2, name, false));
	}

	/**
	 * Shows the alternative and its value, e.g. "dNSName: example.org".
	 */
	public String toString()
	{
		ASN1Type inner = getInnerType();
		if (inner == null)
			return "GeneralName: NOT SET";
		int tag = inner.getTag();
		Object value = ((ASN1TaggedType) inner).getInnerType().getValue();
		String text;
		if (tag == 4)
			text = String.valueOf(((ASN1TaggedType) inner).getInnerType());
		else if (tag == 7)
		{
			try
			{
				text = InetAddress.getByAddress((byte[]) value).getHostAddress();
			}
			catch (Exception e)
			{
				text = Hex.encode((byte[]) value);
			}
		}
		else if (value instanceof byte[])
			text = Hex.encode((byte[]) value);
		else
			text = String.valueOf(value);
		return (tag >= 0 && tag < NAMES.length ? NAMES[tag] : "[" + tag + "]") + ": " + text;
	}
}
