package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.GeneralName;

/**
 * X.509 GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName.
 */
@SuppressWarnings("serial")
public class GeneralNames extends ASN1SequenceOf
{
	public GeneralNames()
	{
		super(GeneralName.class);
	}

	/**
	 * Decodes a DER GeneralNames.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public GeneralNames(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	public String toString()
	{
		String ret = "GeneralNames [";
		for (int i = 0; i < size(); i++)
			ret += (i == 0 ? "" : ", ") + get(i);
		return ret + "]";
	}
}
