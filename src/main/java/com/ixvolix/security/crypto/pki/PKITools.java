package com.ixvolix.security.crypto.pki;

import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;

/**
 * Helpers for decoded key structures.
 */
public final class PKITools
{
	private PKITools()
	{
	}

	/** The privateKeyAlgorithm of a decoded PKCS #8 PrivateKeyInfo. */
	public static AlgorithmIdentifier getAlgorithmIdentifier(PrivateKeyInfo pki)
	{
		return pki.getAlgorithmIdentifier();
	}

	/** The algorithm of a decoded X.509 SubjectPublicKeyInfo. */
	public static AlgorithmIdentifier getAlgorithmIdentifier(SubjectPublicKeyInfo spki)
	{
		return spki.getAlgorithmIdentifier();
	}
}
