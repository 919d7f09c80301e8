/*
 * Holds three integers as an ASN.1 sequence, built empty, from three ints, or from DER bytes;
 * getters read each as an int, and getKS returns them in the order k3, k2, k1.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

public class PpBasis extends ASN1Sequence
{
	private ASN1Integer k1;
	private ASN1Integer k2;
	private ASN1Integer k3;

	public static final String OID = "1.2.840.10045.1.2.3.2";

	public PpBasis()
	{
		super(3);
		k1 = new ASN1Integer();
		this.add(k1);
		k2 = new ASN1Integer();
		this.add(k2);
		k3 = new ASN1Integer();
		this.add(k3);
	}

	public PpBasis(int a, int b, int c)
	{
		super(3);
		k1 = new ASN1Integer(a);
		this.add(k1);
		k2 = new ASN1Integer(b);
		this.add(k2);
		k3 = new ASN1Integer(c);
		this.add(k3);
	}

	public int getPC1()
	{
		// intValue keeps only the low 32 bits of a larger value.
		return k1.getBigInteger().intValue();
	}

	public int getPC2()
	{
		return k2.getBigInteger().intValue();
	}

	public int getPC3()
	{
		return k3.getBigInteger().intValue();
	}

	public PpBasis(byte[] contents) throws IOException
	{
		// Starts from three empty placeholders; after decoding, the fields are re-bound to
		// elements 0 to 2 so the getters see the decoded values. Any failure becomes an
		// IOException with only its message.
		this();
		try
		{
			ASN1Tools.derDecode(contents, this);
			k1 = (ASN1Integer) this.get(0);
			this.set(0, k1);
			k2 = (ASN1Integer) this.get(1);
			this.set(1, k2);
			k3 = (ASN1Integer) this.get(2);
			this.set(2, k3);
		}
		catch (Exception x)
		{
			throw new IOException(x.getMessage());
		}
	}

	public int[] getKS()
	{
		int[] t = new int[3];
		t[0] = this.getPC3();
		t[1] = this.getPC2();
		t[2] = this.getPC1();
		return t;
	}

	public String toString()
	{
		return "\nPpBasis [" + "\n  k1: "
			+ ((ASN1Integer) this.get(0)).getBigInteger().intValue()
			+ "\n  k2: " + ((ASN1Integer) this.get(1)).getBigInteger().intValue()
			+ "\n  k3: " + ((ASN1Integer) this.get(2)).getBigInteger().intValue()
			+ "\n]";
	}

}
