package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.provider.TestProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

class CMSTest
{
	static final byte[] DATA = "CMS enveloped and signed content, 40 b..".getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	/** An unsigned certificate holding the key object itself, issued by "CN=Test CA". */
	static X509Certificate cert(PublicKey key, long serial) throws Exception
	{
		X509CertInfo info = new X509CertInfo();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.valueOf(serial)));
		info.set(X509CertInfo.ISSUER, new X500Name("CN=Test CA, O=Test, C=UA"));
		info.set(X509CertInfo.SUBJECT, new X500Name("CN=Subject " + serial));
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date()));
		info.set(X509CertInfo.KEY, new CertificateX509Key(key));
		return new X509CertImpl(info);
	}

	static KeyPair keys(String alg, String provider, Object init) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
		if (init instanceof Integer)
			kpg.initialize((Integer) init);
		else
			kpg.initialize((java.security.spec.AlgorithmParameterSpec) init);
		return kpg.generateKeyPair();
	}

	@Test
	void envelopedDataForKeyAgreementRecipients() throws Exception
	{
		KeyPair[] kp = { keys("DSA", "SUN", 2048), keys("ECDSA", "AMB", 256), keys("DSTU4145", "AMB", 163),
			keys("ECGostR3410", "AMB", new ECGostR3410ParameterSpec("1.2.643.2.2.36.0", "1.2.643.2.2.30.1")) };
		X509Certificate[] certs = new X509Certificate[kp.length];
		for (int i = 0; i < kp.length; i++)
			certs[i] = cert(kp[i].getPublic(), 100 + i);
		String[] contents = { CMSEnvelopedGenerator.DES_EDE3_CBC, CMSEnvelopedGenerator.AES128_CBC,
			CMSEnvelopedGenerator.RC2_CBC, CMSEnvelopedGenerator.GOST28147_CFB };
		// DESedeWrap takes DESede keys only (RFC 3217)
		String[] dhWraps = { CMSEnvelopedGenerator.DES_EDE3_WRAP, CMSEnvelopedGenerator.AES128_WRAP,
			CMSEnvelopedGenerator.RC2_WRAP, CMSEnvelopedGenerator.AES256_WRAP };
		String[] ecWraps = { CMSEnvelopedGenerator.AES256_WRAP, CMSEnvelopedGenerator.RC2_WRAP,
			CMSEnvelopedGenerator.AES128_WRAP, CMSEnvelopedGenerator.RC2_WRAP };
		String[] gostWraps = { CMSEnvelopedGenerator.Gost28147_89_CryptoPro_KeyWrap, CMSEnvelopedGenerator.Gost28147_89_None_KeyWrap };
		for (int c = 0; c < contents.length; c++)
		{
			CMSEnvelopedGenerator gen = new CMSEnvelopedGenerator(contents[c], null);
			gen.addKeyAgreementRecipient(null, certs[0], dhWraps[c], null, null);
			gen.addKeyAgreementRecipient(null, certs[1], ecWraps[c], null, null);
			gen.addKeyAgreementRecipient(null, certs[2], CMSEnvelopedGenerator.GOST28147_Wrap, null, null);
			gen.addKeyAgreementRecipient(null, certs[3], gostWraps[c % 2], null, null);
			ContentInfo ci = new ContentInfo(gen.generate(DATA).getEncoded());
			assertEquals("1.2.840.113549.1.7.3", ci.getContentType());
			EnvelopedData ed = new EnvelopedData(ci.getContent());
			assertEquals(contents[c], ed.getContentEncryptionAlgorithm());
			RecipientInfo[] ris = ed.getRecipientInfos();
			assertEquals(kp.length, ris.length);
			for (int i = 0; i < kp.length; i++)
			{
				RecipientInfo ri = null;
				for (RecipientInfo r : ris)
					if (((KeyAgreeRecipientInfo) r.getValue()).getRecipientEncryptedKeys().size() == 1
						&& ((RecipientEncryptedKey) ((KeyAgreeRecipientInfo) r.getValue()).getRecipientEncryptedKeys().get(0)).getRid().isEqualsRecipientIdentifier(certs[i]))
						ri = r;
				System.err.println("DBG " + c + " " + i + " " + ((KeyAgreeRecipientInfo) ri.getValue()).getKeyEncryptionAlgorithm());
				SecretKey cek = ri.getSecretKey(kp[i].getPrivate(), ed.getContentEncryptionAlgorithm(), certs[i], null);
				assertArrayEquals(DATA, ed.getData(cek), contents[c] + " recipient " + i);
			}
		}
	}
}
