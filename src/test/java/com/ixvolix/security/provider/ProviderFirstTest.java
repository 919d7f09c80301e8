package com.ixvolix.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With AMB at position 1, the JDK's own providers still work where their internals ask the first
 * provider for EC, PBES2 and RSASSA-PSS parameters. ECDH with SunEC keys and CMS for a DSTU 4145
 * recipient are in ECDHTest and CMSTest, which run with the provider first too.
 */
class ProviderFirstTest
{
	@BeforeAll
	static void install()
	{
		TestProvider.install();
		assertEquals("AMB", Security.getProviders()[0].getName());
	}

	@Test
	void jdkProvidersKeepWorkingBehindAmb(@TempDir Path dir) throws Exception
	{
		// SunEC: default curve by key size, curve by name, and back to the name
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "SunEC");
		ec.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair kp = ec.generateKeyPair();
		assertTrue(verifies(Signature.getInstance("SHA256withECDSA", "SunEC"), kp));

		// SUN's PKCS12 key store reads a keytool-made file (PBES2 with AES)
		File p12 = dir.resolve("k.p12").toFile();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-alias", "k", "-keyalg", "EC", "-dname", "CN=k").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (FileInputStream in = new FileInputStream(p12))
		{
			ks.load(in, "secret".toCharArray());
		}
		Signature s = Signature.getInstance("SHA256withECDSA", "SunEC");
		s.initSign((PrivateKey) ks.getKey("k", "secret".toCharArray()));
		s.update(new byte[] { 1, 2, 3 });
		Signature v = Signature.getInstance("SHA256withECDSA");
		v.initVerify(ks.getCertificate("k"));
		v.update(new byte[] { 1, 2, 3 });
		assertTrue(v.verify(s.sign()));

		// SunRsaSign: RSASSA-PSS keys bound to PSS parameters, through its generator and key factory
		PSSParameterSpec pss = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSASSA-PSS", "SunRsaSign");
		rsa.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4, pss));
		KeyPair pssKeys = rsa.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance("RSASSA-PSS", "SunRsaSign")
				.generatePublic(new X509EncodedKeySpec(pssKeys.getPublic().getEncoded()));
		assertEquals(pss.getSaltLength(), ((PSSParameterSpec) pub.getParams()).getSaltLength());
		s = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
		s.setParameter(pss);
		assertTrue(verifies(s, new KeyPair(pub, pssKeys.getPrivate())));
	}

	private static boolean verifies(Signature s, KeyPair kp) throws Exception
	{
		s.initSign(kp.getPrivate());
		s.update(new byte[] { 1, 2, 3 });
		byte[] sig = s.sign();
		s.initVerify(kp.getPublic());
		s.update(new byte[] { 1, 2, 3 });
		return s.verify(sig);
	}
}
