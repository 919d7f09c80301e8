/*
 * Drives PCSC end to end against a SoftHSM2 token built afresh for each run. Setup wipes the token
 * directory, writes the SoftHSM2 configuration, initialises a token with the test PIN, opens PCSC
 * on the StubCardProvider reader and stores one RSA key with its self-signed certificate through
 * the key store. The ordered tests share the static pcsc, rsa and rsaCert, and each sees the token
 * as the previous one left it. Test 1 finds only that entry. Test 2 writes DSTU 4145, GOST 34.310
 * and RSA containers plus a lone certificate. Test 3 checks refusals, test 4 deletes three entries
 * and closes the session, and test 5 signs with the three that remain.
 */
package com.ixvolix.security.pcsc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.x509.TestCerts;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.pcsc.p11.Mechanisms;
import com.ixvolix.security.pcsc.p11.ObjectAttribute;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.stubs.smartcard.StubCardProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * PCSC against a fresh SoftHSM2 token and the stand-in card reader. SoftHSM2 reads its
 * configuration from SOFTHSM2_CONF, which must be set before the JVM starts (the build sets it
 * to a path under target/); this test writes that file and initialises the token.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PCSCTest
{
	/**
	 * Library path handed to every PCSC.getInstance call; the configuration named by SOFTHSM2_CONF
	 * decides which token directory it reads.
	 */
	private static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
	/**
	 * Must match the --pin given to softhsm2-util in setup; it is also the password of the native
	 * key entry.
	 */
	private static final char[] PIN = "1234".toCharArray();
	private static final String NATIVE = "native-rsa";
	/**
	 * Prefix for the lone certificate's label; writeToCard derives the stored label from it, and
	 * the name record is written under a label built the same way.
	 */
	private static final String CERT_ALIAS = "certificate-only-container";
	/**
	 * The bytes that every on-token signature covers and every software verifier checks.
	 */
	private static final byte[] DATA = "token data".getBytes();

	/**
	 * Shared by all the ordered tests, so each test's token state depends on the ones before it;
	 * test 5 replaces it with a new instance.
	 */
	private static PCSC pcsc;
	/**
	 * Made in setup; its private key also signs the test certificates in test 2, so rsaCert's
	 * subject is their issuer.
	 */
	private static KeyPair rsa;
	private static X509Certificate rsaCert;

	/**
	 * Runs once before the ordered tests; if it fails, pcsc stays null and every test fails with
	 * it.
	 */
	@BeforeAll
	static void openToken() throws Exception
	{
		String conf = System.getenv("SOFTHSM2_CONF");
		assertNotNull(conf, "SOFTHSM2_CONF must name the SoftHSM2 configuration file to create");
		// Token files go in a tokens directory beside the configuration file, so a conf at
		// a/b.conf gives a/tokens.
		File tokens = new File(new File(conf).getAbsoluteFile().getParentFile(), "tokens");
		// Clears tokens from an earlier run, one level deep: each entry's children, then the
		// entry. listFiles gives null when the directory does not exist yet, and that becomes an
		// empty loop.
		File[] old = tokens.listFiles();
		for (File f : old == null ? new File[0] : old)
		{
			for (File g : f.listFiles())
				g.delete();
			f.delete();
		}
		tokens.mkdirs();
		// Overwrites any earlier configuration at that path; the file backend keeps the token as
		// files under the directory just cleared.
		Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n"
				+ "log.level = ERROR\nslots.removable = false\n").getBytes());
		// Initialises a token in the first free slot, labelled test, with a user PIN equal to PIN
		// and a separate SO PIN; stderr is merged into stdout so one read collects all output.
		ProcessBuilder pb = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin",
				"1234", "--so-pin", "5678").redirectErrorStream(true);
		pb.environment().put("SOFTHSM2_CONF", conf);
		Process p = pb.start();
		// All output is read before waitFor, so a full pipe cannot stall the child, and the text
		// becomes the failure message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);

		// AMB goes in first, so the DSTU 4145 and GOST services used below resolve.
		TestProvider.install();
		Security.addProvider(new StubCardProvider());
		// TerminalFactory reads its default type from this system property.
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "StubPCSC");
		// Both flags are false here; the ATR check confirms that the card behind the reader named
		// Stub Reader comes from StubCardProvider.
		pcsc = PCSC.getInstance(LIB, "Stub Reader", false, false);
		assertArrayEquals(StubCardProvider.ATR_BYTES, pcsc.getCardATR());
		// Loaded with the PIN before the key store takes the entry; tests call load again whenever
		// they need to see what was written since.
		pcsc.load(PIN);
		rsa = TestCerts.rsaKeys();
		// Subject and issuer are both CN=Native, and the certificate is signed with its own RSA
		// private key.
		rsaCert = TestCerts.make("CN=Native", rsa.getPublic(), "CN=Native", rsa.getPrivate(), 1, null);
		// Stored through the key store rather than writeToCard, which is what later makes it
		// report OBJ_TYPE_NATIVE.
		pcsc.getKeyStore().setKeyEntry(NATIVE, rsa.getPrivate(), PIN, new Certificate[] { rsaCert });
	}

	/**
	 * Makes a DSTU 4145 pair from AMB on the named curve with the SBOX-1 s-box.
	 */
	private static KeyPair dstu(String curve) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		kpg.initialize(new ParametersWithSBox(curve, "SBOX-1"));
		return kpg.generateKeyPair();
	}

	/**
	 * The three calls must run in this order, initSign, updateSign and sign, on the single signing
	 * state that pcsc holds.
	 */
	private static byte[] sign(String alg, PrivateKey key) throws Exception
	{
		pcsc.initSign(alg, key);
		pcsc.updateSign(DATA);
		return pcsc.sign();
	}

	/**
	 * Checks the signature in software with the named provider over the same DATA, against the
	 * original public key.
	 */
	private static boolean verifies(String alg, String provider, PublicKey key, byte[] sig) throws Exception
	{
		Signature v = Signature.getInstance(alg, provider);
		v.initVerify(key);
		v.update(DATA);
		return v.verify(sig);
	}

	@Test
	@Order(1)
	void listsNativeEntryAndSignsOnToken() throws Exception
	{
		pcsc.load(PIN);
		assertEquals(1, pcsc.getAliases().size());
		// The entry written through the key store is typed native, and its certificate and public
		// key come back equal to the originals.
		assertEquals(PCSC.OBJ_TYPE_NATIVE, pcsc.getAliasesType(NATIVE));
		assertEquals(rsaCert, pcsc.getCert(NATIVE));
		assertEquals(rsa.getPublic(), pcsc.getPublicKey(rsaCert));
		PrivateKey key = pcsc.getPrivateKey(NATIVE);
		// The native certificate names the key store's own provider as the one that signs; the
		// containers in test 2 name AMB.
		assertEquals(pcsc.getKeyStore().getProvider().getName(), pcsc.getProviderName(rsaCert));
		assertTrue(verifies("SHA256withRSA", "SunRsaSign", rsa.getPublic(), sign("SHA256withRSA", key)));
	}

	@Test
	@Order(2)
	void writesContainersListsThemBesideNativeAndSignsInSoftware() throws Exception
	{
		// The two curve names differ in one arc only, the one that TestProvider's parameter
		// aliases map to DSTU4145PB or DSTU4145ONB.
		KeyPair pb = dstu("1.2.804.2.1.1.1.1.3.1.1.2.0");
		KeyPair onb = dstu("1.2.804.2.1.1.1.1.3.1.2.2.0");
		KeyPairGenerator g = KeyPairGenerator.getInstance("GOST34310", "AMB");
		g.initialize(512);
		KeyPair gost = g.generateKeyPair();
		// Both certificates are issued under CN=Native and signed with the native RSA key, so
		// rsaCert is their issuer.
		X509Certificate pbCert = TestCerts.make("CN=PB", pb.getPublic(), "CN=Native", rsa.getPrivate(), 2, null);
		X509Certificate onbCert = TestCerts.make("CN=ONB", onb.getPublic(), "CN=Native", rsa.getPrivate(), 3, null);
		// 805 gets the PB pair with its certificate and the name pb, 804 gets the GOST pair with
		// no certificate, and 806 gets the ONB pair with an empty name.
		pcsc.writeToCard(pb.getPublic(), pb.getPrivate(), pbCert, "pb", 805);
		pcsc.writeToCard(gost.getPublic(), gost.getPrivate(), null, "gost", 804);
		pcsc.writeToCard(onb.getPublic(), onb.getPrivate(), null, "", 806);
		// A certificate written alone gets its own label, the alias with -keyx-806-cert appended,
		// as the assertion requires.
		String label = pcsc.writeToCard(onbCert, CERT_ALIAS);
		assertEquals(CERT_ALIAS + "-keyx-806-cert", label);
		// A string written under the matching -fname label becomes the lone certificate's friendly
		// name, which getFriendlyName(onbCert) returns later.
		pcsc.writeToCard("cert only", CERT_ALIAS + "-keyx-806-fname");
		// A second RSA pair goes under 805, next to the PB pair; it is found later by its friendly
		// name rsa.
		pcsc.writeToCard(rsa.getPublic(), rsa.getPrivate(), null, "rsa", 805);

		pcsc.load(PIN);
		// Six aliases: the native entry, the PB, GOST and ONB pairs, the lone certificate and the
		// second RSA pair.
		assertEquals(6, pcsc.getAliases().size());
		assertEquals(rsaCert, pcsc.getCert(NATIVE));
		String pbAlias = pcsc.getAlias(pbCert);
		// The test relies on getFriendlyName() and getPublicKeys() being in the same order as
		// getAliases(), so an index in either list picks the matching alias.
		String gostAlias = pcsc.getAliases().get(pcsc.getFriendlyName().indexOf("gost"));
		String onbAlias = pcsc.getAliases().get(pcsc.getPublicKeys().indexOf(onb.getPublic()));
		for (String a : new String[] { pbAlias, gostAlias, onbAlias, CERT_ALIAS })
			assertEquals(PCSC.OBJ_TYPE_AMB_CARD_TOKEN, pcsc.getAliasesType(a), a);
		assertEquals(PCSC.OBJ_TYPE_NATIVE, pcsc.getAliasesType(NATIVE));

		assertEquals("pb", pcsc.getFriendlyName(pbAlias));
		assertEquals(pb.getPublic(), pcsc.getPublicKey(pbAlias));
		assertArrayEquals(new X509Certificate[] { pbCert }, pcsc.getCertChain(pbAlias));
		// Private keys are compared by their secret values, not as objects.
		assertEquals(((DSTU4145PrivateKey) pb.getPrivate()).getKey(), ((DSTU4145PrivateKey) pcsc.getPrivateKey(pbAlias)).getKey());
		assertEquals(gost.getPublic(), pcsc.getPublicKey(gostAlias));
		assertEquals(((GOST34310PrivateKey) gost.getPrivate()).getX(), ((GOST34310PrivateKey) pcsc.getPrivateKey(gostAlias)).getX());
		// The GOST pair was written without a certificate, so it gives null for both the
		// certificate and the chain.
		assertNull(pcsc.getCert(gostAlias));
		assertNull(pcsc.getCertChain(gostAlias));
		// An empty friendly name comes back as an empty string. The ONB key's certificate is
		// stored under another alias, so its own chain is null.
		assertEquals("", pcsc.getFriendlyName(onbAlias));
		assertNull(pcsc.getCertChain(onbAlias));
		assertEquals(onbCert, pcsc.getCert(CERT_ALIAS));
		assertEquals("cert only", pcsc.getFriendlyName(onbCert));
		assertNull(pcsc.getPrivateKey(CERT_ALIAS));

		// Container certificates name AMB, so their keys sign in software through AMB, while the
		// native key signs on the token.
		assertEquals("AMB", pcsc.getProviderName(pbCert));
		assertTrue(verifies("DSTU4145", "AMB", pb.getPublic(), sign("DSTU4145", pcsc.getPrivateKey(pbAlias))));
		assertTrue(verifies("DSTU4145", "AMB", onb.getPublic(), sign("DSTU4145", pcsc.getPrivateKey(onbAlias))));
		assertTrue(verifies("SHA256withRSA", "SunRsaSign", rsa.getPublic(), sign("SHA256withRSA", pcsc.getPrivateKey(NATIVE))));
		String rsaAlias = pcsc.getAliases().get(pcsc.getFriendlyName().indexOf("rsa"));
		// Only the moduli are compared, not whole key objects.
		assertEquals(((RSAPublicKey) rsa.getPublic()).getModulus(), ((RSAPublicKey) pcsc.getPublicKey(rsaAlias)).getModulus());
		assertTrue(verifies("SHA256withRSA", "SunRsaSign", rsa.getPublic(), sign("SHA256withRSA", pcsc.getPrivateKey(rsaAlias))));
	}

	@Test
	@Order(3)
	void writersRefuseWhatTheyDoNotStore() throws Exception
	{
		// Key pairs are stored for DSTU 4145 PB (805), ONB (806) and GOST 34.310 (804), and RSA ones under these.
		assertThrows(IOException.class, () -> pcsc.writeToCard(rsa.getPublic(), rsa.getPrivate(), null, "rsa", 807));
		// A PB pair is refused under the ONB code 806.
		KeyPair pb = dstu("1.2.804.2.1.1.1.1.3.1.1.2.0");
		assertThrows(IOException.class, () -> pcsc.writeToCard(pb.getPublic(), pb.getPrivate(), null, "", 806));
		// A certificate write under the alias short is refused, while the CERT_ALIAS writes in
		// test 2 pass.
		assertThrows(IOException.class, () -> pcsc.writeToCard(rsaCert, "short"));
		// An RSA certificate needs the extended key usage 1.2.804.2.1.1.1.1.1.
		assertEquals("Key Not Supported",
				assertThrows(IOException.class, () -> pcsc.writeToCard(rsaCert, CERT_ALIAS + "-rsa")).getMessage());
		// SunPKCS11 stores no certificate without its private key.
		assertThrows(IOException.class, () -> pcsc.writeToCardNative(rsaCert, "cert"));
	}

	@Test
	@Order(4)
	void deletesEntriesAndClosesSession() throws Exception
	{
		// n counts whatever the earlier tests left, so the check after the deletes stays relative.
		pcsc.load(PIN);
		int n = pcsc.getAliases().size();
		// delete takes either a certificate or an alias, and gives true when the entry went.
		assertTrue(pcsc.delete(pcsc.getCert(CERT_ALIAS)));
		assertTrue(pcsc.delete(NATIVE));
		// The GOST alias has to be looked up before its entry is deleted.
		String gostAlias = pcsc.getAliases().get(pcsc.getFriendlyName().indexOf("gost"));
		assertTrue(pcsc.delete(gostAlias));
		// Reloads before counting, so the lists are read from the token again.
		pcsc.load(PIN);
		assertEquals(n - 3, pcsc.getAliases().size());
		for (String a : new String[] { CERT_ALIAS, NATIVE, gostAlias })
			assertFalse(pcsc.getAliases().contains(a), a);
		// After closeSession, getSession reports -1 and writes fail with IOException.
		pcsc.closeSession();
		assertEquals(-1, pcsc.getSession());
		assertEquals("Session is not initialized.",
				assertThrows(IOException.class, () -> pcsc.writeToCard(rsaCert, CERT_ALIAS)).getMessage());
	}

	@Test
	@Order(5)
	void instanceWithoutInitializeOnALoggedInTokenKeepsEachAliasKey() throws Exception
	{
		// A first instance loads with the PIN and is dropped. The instance that is kept is made
		// with its last flag true and loaded on the same token.
		PCSC.getInstance(LIB, "Stub Reader", false, false).load(PIN);
		pcsc = PCSC.getInstance(LIB, "Stub Reader", false, true);
		pcsc.load(PIN);
		// Three entries are left after test 4: the PB pair, the ONB pair and the second RSA pair.
		assertEquals(3, pcsc.getAliases().size());
		for (String a : pcsc.getAliases())
		{
			PublicKey pub = pcsc.getPublicKey(a);
			boolean isRsa = pub instanceof RSAPublicKey;
			// Only RSA and DSTU 4145 keys remain, so the public key's type picks both the
			// algorithm and the verifying provider.
			String alg = isRsa ? "SHA256withRSA" : "DSTU4145";
			assertTrue(verifies(alg, isRsa ? "SunRsaSign" : "AMB", pub, sign(alg, pcsc.getPrivateKey(a))), a);
		}
	}

	@Test
	void namesMechanismsAndAttributes()
	{
		assertEquals("CKM_SHA256_RSA_PKCS", Mechanisms.getName(Mechanisms.CKM_SHA256_RSA_PKCS));
		// A value with no named mechanism gives CKM_Unknown rather than null.
		assertEquals("CKM_Unknown", Mechanisms.getName(0xffffL));
		assertEquals("CKA_SBOX", ObjectAttribute.getName(ObjectAttribute.CKA_SBOX));
		// CKA_VENDOR_DEFINED gives an empty name, unlike the named CKA_SBOX.
		assertEquals("", ObjectAttribute.getName(ObjectAttribute.CKA_VENDOR_DEFINED));
	}
}
