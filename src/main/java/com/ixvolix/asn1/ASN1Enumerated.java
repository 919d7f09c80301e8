package com.ixvolix.asn1;

/**
 * ASN.1 ENUMERATED, encoded as an INTEGER under tag 10.
 */
public class ASN1Enumerated extends ASN1Integer
{
	public ASN1Enumerated()
	{
	}

	public int getTag()
	{
		return 10;
	}
}
