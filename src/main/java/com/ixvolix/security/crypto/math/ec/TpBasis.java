/*
 * Holds one integer as an ASN.1 INTEGER, readable as an int, as a BigInteger, or as a one-element
 * array from getKS.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;

public class TpBasis extends ASN1Integer
{
	public static final String OID = "1.2.840.10045.1.2.3.2";

	public TpBasis()
	{
		super();
	}

	public TpBasis(int k)
	{
		super(k);
	}

	public TpBasis(byte[] input) throws IOException
	{
		super();
		try
		{
			// Decoding failures are rethrown as IOException carrying only the message, without the
			// original cause.
			ASN1Tools.derDecode(input, this);
		}
		catch (Exception x)
		{
			throw new IOException(x.getMessage());
		}
	}

	public int getTrinominal()
	{
		return getBigInteger().intValue();
	}

	public BigInteger getReductionPolynomial()
	{
		return getBigInteger();
	}

	public int[] getKS()
	{
		int[] t = new int[1];
		t[0] = this.getTrinominal();
		return t;
	}

	public String toString()
	{
		return "\nTpBasis [\n  tpBasis: " + this.getBigInteger().intValue() + "\n]";
	}

}
