/*
 * Compares two SubjectPublicKeyInfo types, the security package's X509SubjectPublicKeyInfo and the
 * ASN.1 codec's SubjectPublicKeyInfo, against the DER of a fresh RSA key from the JDK. Both must
 * take that key in and encode it back to identical bytes. The X509 type must also rebuild it from
 * an algorithm OID, or from a full AlgorithmIdentifier, plus the raw key bits.
 */
package com.ixvolix.security.X509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

class X509SubjectPublicKeyInfoTest
{
	@Test
	void encodeAndDecode() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		RSAPublicKey key = (RSAPublicKey) kpg.generateKeyPair().getPublic();
		byte[] der = key.getEncoded();

		X509SubjectPublicKeyInfo decoded = new X509SubjectPublicKeyInfo(der);
		// 1.2.840.113549.1.1.1 is rsaEncryption, the identifier the JDK writes for RSA public
		// keys.
		assertEquals("1.2.840.113549.1.1.1", decoded.getAlgorithmId().getOID().toString());
		assertArrayEquals(der, decoded.encode());

		// the codec's SubjectPublicKeyInfo reads the same key bits
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(key);
		assertArrayEquals(decoded.getEncodedPublicKey(), spki.getRawKey());
		assertArrayEquals(der, spki.getEncoded());
		// The raw key bits hold a PKCS#1 RSAPublicKey SEQUENCE, whose first INTEGER is the
		// modulus.
		assertEquals(key.getModulus(), ((ASN1Integer) ((ASN1Sequence) spki.getDecodedRawKey()).get(0)).getBigInteger());

		// built from an OID or an AlgorithmIdentifier and the key bits
		ASN1ObjectIdentifier rsa = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
		// The OID alone still reproduces the JDK's encoding, which carries NULL parameters for
		// RSA, so the output includes the NULL that the next line passes explicitly.
		assertArrayEquals(der, new X509SubjectPublicKeyInfo(rsa, spki.getRawKey()).encode());
		assertArrayEquals(der, new X509SubjectPublicKeyInfo(new AlgorithmIdentifier(rsa, new ASN1Null()), spki.getRawKey()).encode());

		assertThrows(Exception.class, () -> new X509SubjectPublicKeyInfo(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
	}
}
