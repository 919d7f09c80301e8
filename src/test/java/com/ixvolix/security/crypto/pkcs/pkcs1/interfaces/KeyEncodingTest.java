/*
 * Builds a private key from two fixed big integers, parses its getEncoded() output as DER and
 * checks the PKCS #8 PrivateKeyInfo fields in order: version 0, an algorithm identifier with
 * explicit NULL parameters, and the key data as an octet string.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1.interfaces;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import sun.security.util.DerValue;

/** The PKCS #8 encoding the key base builds from a subclass's OID, parameters and data. */
class KeyEncodingTest
{
	private static final BigInteger N = new BigInteger("c5062b58d8539c765e1e5dbaf14cf75dd56c2e13105fecfd1a930bbb5948ff328f126abe779359ca59bca752c308d281573bc6178b6c0fef7dc445e4f826430437b9f9d790581de5749c2cb9cb26d42b2fee15b6b26f09c99670336423b86bc5bec71113157be2d944d7ff3eebffb28413143ea36755db0ae62ff5b724eecb3d316b6bac67e89cacd8171937e2ab19bd353a89acea8c36f81c89a620d5fd2effea896601c7f9daca7f033f635a3a943331d1b1b4f5288790b53af352f1121ca1bef205f40dc012c412b40bdd27585b946466d75f7ee0a7f9d549b4bece6f43ac3ee65fe7fd37123359d9f1a850ad450aaf5c94eb11dea3fc0fc6e9856b1805ef", 16);
	private static final BigInteger E = BigInteger.valueOf(65537);

	@Test
	void privateKeyInfoLayout() throws Exception
	{
		com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKey key = new com.ixvolix.security.crypto.pkcs.pkcs1.RSAPrivateKey(N, E);
		DerValue pki = new DerValue(key.getEncoded());
		// pki.data is read as a stream, so these reads must follow the field order; the version
		// comes first and must be 0.
		assertEquals(0, pki.data.getInteger());
		DerValue algorithm = pki.data.getDerValue();
		assertEquals("1.2.840.113549.1.1.1", algorithm.data.getOID().toString());
		// The parameters must be present as a NULL element, not left out.
		assertEquals(DerValue.tag_Null, algorithm.data.getDerValue().tag);
		// The octet string must hold exactly the bytes getKeyData returns.
		assertArrayEquals(key.getKeyData(), pki.data.getOctetString());
		assertEquals("PKCS#8", key.getFormat());
	}
}
