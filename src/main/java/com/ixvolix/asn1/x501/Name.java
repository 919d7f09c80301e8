package com.ixvolix.asn1.x501;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.List;

import sun.security.util.DerValue;
import sun.security.x509.AVA;
import sun.security.x509.RDN;
import sun.security.x509.X500Name;

/**
 * X.501 Name (a SEQUENCE OF RelativeDistinguishedName), held as its DER encoding. A Name built
 * from a DN text keeps that text for {@link #getName()}; a decoded one gives the text of the
 * encoding in the form of X509Certificate.getIssuerDN().getName().
 */
public class Name extends ASN1Opaque
{
	private String name_;

	/**
	 * An empty name to decode into.
	 */
	public Name()
	{
	}

	/**
	 * @param dn the DN text, as RFC 1779 / RFC 2253 write it ("CN=Test, O=Org, C=UA")
	 */
	public Name(String dn) throws BadNameException
	{
		this(dn, -1);
	}

	/**
	 * @param dn the DN text
	 * @param issuerType the ASN.1 string tag the attribute values are written with (19
	 *        PrintableString, 12 UTF8String ...); -1 lets the DN parser choose for each value
	 */
	public Name(String dn, int issuerType) throws BadNameException
	{
		super(encode(dn, issuerType));
		name_ = dn;
	}

	private static byte[] encode(String dn, int issuerType) throws BadNameException
	{
		try
		{
			X500Name name = new X500Name(dn);
			if (issuerType != -1)
			{
				List<RDN> rdns = name.rdns();
				RDN[] typed = new RDN[rdns.size()];
				for (int i = 0; i < typed.length; i++)
				{
					List<AVA> avas = rdns.get(i).avas();
					AVA[] values = new AVA[avas.size()];
					for (int j = 0; j < values.length; j++)
						values[j] = new AVA(avas.get(j).getObjectIdentifier(),
								new DerValue((byte) issuerType, avas.get(j).getValueString()));
					typed[i] = new RDN(values);
				}
				name = new X500Name(typed);
			}
			return name.getEncoded();
		}
		catch (Exception e)
		{
			throw new BadNameException("Bad name \"" + dn + "\": " + e.getMessage());
		}
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		super.decode(dec);
		name_ = null;
	}

	/**
	 * Returns the DN text.
	 * @throws IllegalStateException if the encoding is no valid Name
	 */
	public String getName()
	{
		if (name_ == null && getEncoded() != null)
		{
			try
			{
				name_ = new X500Name(getEncoded()).getName();
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Bad Name encoding: " + e.getMessage());
			}
		}
		return name_;
	}

	public String toString()
	{
		return String.valueOf(getName());
	}
}
