package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.OIDRegistry;

/**
 * Types of the X9.62 open types: field parameters by field type, basis parameters by basis type.
 */
public class ECOIDRegistry implements OIDRegistry
{
	public ASN1Type getASN1Type(ASN1ObjectIdentifier oid)
	{
		if (oid.equals(FieldID.PRIME_FIELD))
		{
			return new PrimeField();
		}
		if (oid.equals(FieldID.CHARACTERISTIC_TWO_FIELD))
		{
			return new CharacteristicTwoField();
		}
		if (oid.equals(FieldID.BASIS_TYPE_ONB))
		{
			return new GnBasis();
		}
		if (oid.equals(FieldID.BASIS_TYPE_TRINOMIAL))
		{
			return new TpBasis();
		}
		if (oid.equals(FieldID.BASIS_TYPE_PENTANOMIAL))
		{
			return new PpBasis();
		}
		return null;
	}
}
