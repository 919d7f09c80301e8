/*
 * Carries a prime modulus as an ASN.1 INTEGER; getP returns the stored value and toString prints
 * its unsigned bytes as spaced hex.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.math.BigInteger;

public class PrimeField extends ASN1Integer
{
	public PrimeField()
	{
		super();
	}

	public PrimeField(BigInteger p)
	{
		super(p);
	}

	public BigInteger getP()
	{
		return getBigInteger();
	}

	public String toString()
	{
		return ("\nPrimeField [" + "\n  Prime-p: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(this.getBigInteger())) + "\n]");
	}
}
