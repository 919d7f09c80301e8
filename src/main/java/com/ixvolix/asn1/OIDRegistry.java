package com.ixvolix.asn1;

/**
 * Maps an object identifier to the ASN.1 type that an {@link ASN1OpenType} decodes into.
 */
public interface OIDRegistry
{
	/**
	 * Returns a new template for the type identified by oid, or null if the OID is unknown.
	 */
	ASN1Type getASN1Type(ASN1ObjectIdentifier oid);
}
