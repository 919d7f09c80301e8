package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * CMS KeyAgreeRecipientIdentifier (RFC 5652):
 *
 * <pre>
 * KeyAgreeRecipientIdentifier ::= CHOICE {
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 * </pre>
 *
 * The rKeyId alternative is kept as its content octets.
 */
public class KeyAgreeRecipientIdentifier extends ASN1Choice
{
	/**
	 * An empty identifier to decode into.
	 */
	public KeyAgreeRecipientIdentifier()
	{
		super(2);
		addType(new IssuerAndSerialNumber());
		addType(new ASN1TaggedType(0, new ASN1OctetString(), false));
	}

	public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber)
	{
		setInnerType(issuerAndSerialNumber);
	}

	/**
	 * Returns the issuer and serial number, null for the rKeyId alternative.
	 */
	private IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		ASN1Type inner = getInnerType();
		return inner instanceof IssuerAndSerialNumber ? (IssuerAndSerialNumber) inner : null;
	}

	/**
	 * Tells whether this identifier names the certificate by its issuer and serial number (issuer
	 * names compared as X.500 names, not as text).
	 */
	public boolean isEqualsRecipientIdentifier(X509Certificate cert)
	{
		IssuerAndSerialNumber ias = getIssuerAndSerialNumber();
		if (ias == null || cert == null)
			return false;
		BigInteger serial = ias.getSerialNumber();
		return serial != null && serial.equals(cert.getSerialNumber())
				&& new X500Principal(ias.getName().getEncoded()).equals(cert.getIssuerX500Principal());
	}
}
