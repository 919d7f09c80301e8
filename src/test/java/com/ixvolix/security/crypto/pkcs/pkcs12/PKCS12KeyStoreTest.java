/*
 * Builds one RSA CA, a leaf certificate it issues and an unrelated self-signed root. It then
 * writes a key store holding the leaf's private key with its two-certificate chain, plus the root
 * as a trusted entry. write and check are paired so that bytes from one provider's store are
 * loaded into the other, covering "AMB" with itself and each direction of interchange with the
 * JDK's "SUN" provider. Further tests cover legacy algorithms chosen through system properties, EC
 * and DSTU 4145 keys, and wrong passwords or a damaged file.
 */
package com.ixvolix.security.crypto.pkcs.pkcs12;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.x509.TestCerts;
import com.ixvolix.security.provider.TestProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * KeyStore "PKCS12": a private key with its chain and a trusted certificate, written and read
 * here and by the JDK's own PKCS12 key store.
 */
class PKCS12KeyStoreTest
{
	/**
	 * Passed to load and store, whereas KEY_PW goes only to setKeyEntry and getKey; keeping them
	 * different shows each one is used in its own place.
	 */
	private static final char[] STORE_PW = "store-pw".toCharArray();
	private static final char[] KEY_PW = "key-pw".toCharArray();
	private static KeyPair keys;
	private static PrivateKey caKey;
	private static Certificate[] chain;
	private static X509Certificate trusted;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		KeyPair ca = TestCerts.rsaKeys();
		caKey = ca.getPrivate();
		keys = TestCerts.rsaKeys();
		X509Certificate caCert = TestCerts.make("CN=Test CA", ca.getPublic(), "CN=Test CA", ca.getPrivate(), 1, null);
		X509Certificate leaf = TestCerts.make("CN=Leaf", keys.getPublic(), "CN=Test CA", ca.getPrivate(), 2, null);
		// Leaf first, then its issuer; getCertificateChain is compared with this array in this
		// order.
		chain = new Certificate[] { leaf, caCert };
		KeyPair other = TestCerts.rsaKeys();
		trusted = TestCerts.make("CN=Other Root", other.getPublic(), "CN=Other Root", other.getPrivate(), 3, null);
	}

	private static byte[] write(KeyStore ks) throws Exception
	{
		// Loading with a null stream starts an empty store, and a KeyStore must be loaded before
		// any entry is set.
		ks.load(null, null);
		ks.setKeyEntry("mykey", keys.getPrivate(), KEY_PW, chain);
		ks.setCertificateEntry("root", trusted);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, STORE_PW);
		return out.toByteArray();
	}

	private static void check(KeyStore ks, byte[] file) throws Exception
	{
		ks.load(new ByteArrayInputStream(file), STORE_PW);
		// Exactly two aliases were written: "mykey" and "root".
		assertEquals(2, ks.size());
		assertTrue(ks.isKeyEntry("mykey"));
		// Keys are compared by encoding because each provider may return its own key class.
		assertArrayEquals(keys.getPrivate().getEncoded(), ks.getKey("mykey", KEY_PW).getEncoded());
		assertArrayEquals(chain, ks.getCertificateChain("mykey"));
		assertTrue(ks.isCertificateEntry("root"));
		assertEquals(trusted, ks.getCertificate("root"));
	}

	@Test
	void storeAndLoad() throws Exception
	{
		check(KeyStore.getInstance("PKCS12", "AMB"), write(KeyStore.getInstance("PKCS12", "AMB")));
	}

	@Test
	void loadsInJdk() throws Exception
	{
		check(KeyStore.getInstance("PKCS12", "SUN"), write(KeyStore.getInstance("PKCS12", "AMB")));
	}

	/** A JDK 17 file with its defaults: PBES2 (PBKDF2-HmacSHA256, AES-256) and HmacPBESHA256. */
	@Test
	void loadsJdkDefaultFile() throws Exception
	{
		check(KeyStore.getInstance("PKCS12", "AMB"), write(KeyStore.getInstance("PKCS12", "SUN")));
	}

	/** A JDK file written with the PKCS #12 algorithms (RC2-40, 3DES, HmacPBESHA1). */
	@Test
	void loadsJdkLegacyFile() throws Exception
	{
		// The JDK's PKCS12 store takes its protection and MAC algorithms from these properties;
		// the finally block clears them so later stores in this JVM use the defaults again.
		String[][] props = { { "keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndRC2_40" },
			{ "keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede" }, { "keystore.pkcs12.macAlgorithm", "HmacPBESHA1" } };
		byte[] file;
		try
		{
			for (String[] p : props)
				System.setProperty(p[0], p[1]);
			file = write(KeyStore.getInstance("PKCS12", "SUN"));
		}
		finally
		{
			for (String[] p : props)
				System.clearProperty(p[0]);
		}
		check(KeyStore.getInstance("PKCS12", "AMB"), file);
	}

	/** An EC key with its chain and a DSTU 4145 key with its certificate read back and sign what the certificates verify. */
	@Test
	void ecAndDstu4145KeysRoundTrip() throws Exception
	{
		String[][] jobs = { { "EC", "SHA256withECDSA" }, { "DSTU4145", "DSTU4145" } };
		KeyStore ks = KeyStore.getInstance("PKCS12", "AMB");
		ks.load(null, null);
		for (String[] job : jobs)
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(job[0], "AMB");
			// 256 is the EC key size; 163 is passed as the DSTU 4145 key size.
			kpg.initialize(job[0].equals("EC") ? 256 : 163);
			KeyPair kp = kpg.generateKeyPair();
			Certificate cert = TestCerts.make("CN=" + job[0], kp.getPublic(), "CN=Test CA", caKey, 4, null);
			// The EC key gets the CA certificate after its own, giving a chain of two; the DSTU
			// 4145 key gets a chain of one.
			ks.setKeyEntry(job[0], kp.getPrivate(), KEY_PW, job[0].equals("EC") ? new Certificate[] { cert, chain[1] } : new Certificate[] { cert });
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, STORE_PW);
		byte[] file = out.toByteArray();
		// Reloading the same KeyStore object replaces what it held with what is read from the
		// file.
		ks.load(new ByteArrayInputStream(file), STORE_PW);
		for (String[] job : jobs)
		{
			Signature s = Signature.getInstance(job[1], "AMB");
			s.initSign((PrivateKey) ks.getKey(job[0], KEY_PW));
			// The file bytes serve only as something to sign.
			s.update(file);
			byte[] sig = s.sign();
			s.initVerify(ks.getCertificate(job[0]));
			s.update(file);
			assertTrue(s.verify(sig), job[0]);
		}
	}

	@Test
	void wrongPasswordRefused() throws Exception
	{
		byte[] file = write(KeyStore.getInstance("PKCS12", "AMB"));
		KeyStore ks = KeyStore.getInstance("PKCS12", "AMB");
		// A wrong store password fails the whole load with IOException, while a wrong key password
		// later fails only getKey.
		assertThrows(IOException.class, () -> ks.load(new ByteArrayInputStream(file), "wrong".toCharArray()));
		ks.load(new ByteArrayInputStream(file), STORE_PW);
		assertThrows(UnrecoverableKeyException.class, () -> ks.getKey("mykey", "wrong".toCharArray()));
		// Flipping one bit near the end of the file makes loading fail even with the right
		// password.
		file[file.length - 40] ^= 1;
		assertThrows(IOException.class, () -> ks.load(new ByteArrayInputStream(file), STORE_PW));
	}
}
