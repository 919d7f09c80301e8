/*
 * Builds RSA key pairs and signed X.509 v3 certificates at test time, using the JDK's internal
 * certificate classes. A caller draws a pair from rsaKeys and passes its halves to make. Passing
 * one pair as both subject key and issuer key gives a certificate whose signature verifies under
 * its own key, while the subject and issuer strings only change the encoded names.
 */
package com.ixvolix.asn1.x509;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Certificates made at test time with the JDK's own X.509 classes.
 */
public final class TestCerts
{
	private TestCerts()
	{
	}

	public static KeyPair rsaKeys() throws Exception
	{
		// SunRsaSign is named so the pair comes from the JDK's RSA provider rather than from any
		// other provider installed by the tests.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/**
	 * Signs a v3 certificate (SHA256withRSA) valid from a day ago for a year.
	 * @param extensions null for none
	 */
	public static X509Certificate make(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			long serial, CertificateExtensions extensions) throws Exception
	{
		X509CertInfo info = new X509CertInfo();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.valueOf(serial)));
		info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		info.set(X509CertInfo.SUBJECT, new X500Name(subject));
		info.set(X509CertInfo.ISSUER, new X500Name(issuer));
		long now = System.currentTimeMillis();
		// One day is 86400000 ms. The literal is a long, so 365 * 86400000L is computed in long
		// arithmetic; the product, 31536000000, would not fit in an int.
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(now - 86400000L), new Date(now + 365 * 86400000L)));
		info.set(X509CertInfo.KEY, new CertificateX509Key(key));
		// With null extensions the EXTENSIONS field is never set, so the certificate has no
		// extensions.
		if (extensions != null)
			info.set(X509CertInfo.EXTENSIONS, extensions);
		X509CertImpl cert = new X509CertImpl(info);
		// Signing uses the same algorithm name set as ALGORITHM_ID. Nothing here ties issuerKey to
		// the issuer name.
		cert.sign(issuerKey, "SHA256withRSA");
		return cert;
	}
}
