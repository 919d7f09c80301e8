/*
 * Exercises elliptic-curve Diffie-Hellman through provider "AMB". It covers key pairs on prime and
 * DSTU curves, agreement in both directions, key factory round trips, parameter encoding, and
 * key-encryption-key derivation with ECDHKEKGenerator. The helpers ecdhPair and agree wrap the
 * generator and agreement calls, so most tests only build pairs and compare the secret from each
 * side. Several checks compare results with the JDK's SunEC provider, which reads the same PKCS #8
 * bytes and computes the same raw secret.
 */
package com.ixvolix.security.crypto.dh;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.VKO_ECGostR3410;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ECDHTest
{
	/**
	 * User keying material for the KEK derivations; both sides must pass the same bytes, and a
	 * different UKM must give another key.
	 */
	static final byte[] UKM = { 8, 7, 6, 5, 4, 3, 2, 1 };

	@BeforeAll
	static void setUp()
	{
		// Runs once before all tests so that the services named with provider "AMB" below can be
		// looked up.
		TestProvider.install();
	}

	static KeyPair ecdhPair(java.security.spec.AlgorithmParameterSpec spec) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDH", "AMB");
		kpg.initialize(spec);
		return kpg.generateKeyPair();
	}

	/**
	 * Runs one phase with a's private key and b's public key. agree(b, a) must return the same
	 * bytes, because ECDH multiplies each side's private scalar into the other side's public
	 * point.
	 */
	static byte[] agree(KeyPair a, KeyPair b) throws Exception
	{
		KeyAgreement ka = KeyAgreement.getInstance("ECDH", "AMB");
		ka.init(a.getPrivate());
		ka.doPhase(b.getPublic(), true);
		return ka.generateSecret();
	}

	@Test
	void keyPairGeneratorKeyFactoryAndAgreementOnAPrimeCurve() throws Exception
	{
		KeyPair a = ecdhPair(new ECGenParameterSpec("secp256r1"));
		// The second pair comes from the library's wrapper spec, so equal secrets also show that
		// both spec forms pick the same curve.
		KeyPair b = ecdhPair(new ECDHParameterSpec(new ECParameterSpec("secp256r1")));
		assertTrue(a.getPublic() instanceof ECDHPublicKey);
		assertTrue(a.getPrivate() instanceof ECDHPrivateKey);
		assertArrayEquals(agree(a, b), agree(b, a));

		KeyFactory kf = KeyFactory.getInstance("ECDH", "AMB");
		// Rebuilding the keys from their X.509 and PKCS #8 encodings must keep Q and d, and the
		// rebuilt pair must still agree to the same secret.
		ECDHPublicKey pub = (ECDHPublicKey) kf.generatePublic(new X509EncodedKeySpec(a.getPublic().getEncoded()));
		assertEquals(((ECDHPublicKey) a.getPublic()).getQ(), pub.getQ());
		ECDHPrivateKey priv = (ECDHPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(a.getPrivate().getEncoded()));
		assertEquals(((ECDHPrivateKey) a.getPrivate()).getD(), priv.getD());
		assertArrayEquals(agree(a, b), agree(new KeyPair(pub, priv), b));
		assertArrayEquals(a.getPublic().getEncoded(), kf.getKeySpec(pub, X509EncodedKeySpec.class).getEncoded());
	}

	@Test
	void privateKeyWithTheOptionalCurveOrPublicKeyElement() throws Exception
	{
		// OpenSSL's PKCS #8 key, whose ECPrivateKey holds the public key [1], and the same key
		// holding only the named curve [0]
		String alg = "020100301306072a8648ce3d020106082a8648ce3d030107", d = "020101"
				+ "0420066ca4de785460516b5e6f971eb1702bbed6d9dd2360b077327d197d46d929ac";
		// For both forms, the d read here must match what SunEC reads from the same bytes, and the
		// algorithm OID must be the same.
		String[] keys = { "308187" + alg + "046d306b" + d + "a14403420004d58d262e088ce7bd40f27fd90376cde44ea6d703c2de690c2f"
				+ "f5804491ab850c539bc38a904019da975c5923868e4eba67f48200d1c27f532b03fec2e740174b",
				"304d" + alg + "04333031" + d + "a00a06082a8648ce3d030107" };
		for (String hex : keys)
		{
			PKCS8EncodedKeySpec p8 = new PKCS8EncodedKeySpec(Hex.decode(hex));
			ECDHPrivateKey key = (ECDHPrivateKey) KeyFactory.getInstance("ECDH", "AMB").generatePrivate(p8);
			assertEquals(((java.security.interfaces.ECPrivateKey) KeyFactory.getInstance("EC", "SunEC").generatePrivate(p8)).getS(),
					key.getD());
			assertEquals("1.2.840.10045.2.1", key.getAlgorithmId().getOID().toString());
		}
	}

	@Test
	void keyPairGeneratorAndAgreementOnADstuCurve() throws Exception
	{
		// A DSTU 4145 curve given with an S-box name serves ECDH too, both raw and wrapped in
		// ECDHParameterSpec, and the public key keeps the S-box parameters.
		ParametersWithSBox dstu = new ParametersWithSBox("1.2.804.2.1.1.1.1.3.1.1.2.0", "SBOX-1");
		KeyPair a = ecdhPair(dstu);
		KeyPair b = ecdhPair(new ECDHParameterSpec(dstu));
		assertTrue(((ECDHPublicKey) a.getPublic()).getParams() instanceof ParametersWithSBox);
		byte[] s = agree(a, b);
		// The secret is as long as the field: 163 bits round up to 21 bytes, since 20 bytes hold
		// only 160 bits.
		assertEquals(21, s.length, "163-bit field");
		assertArrayEquals(s, agree(b, a));
	}

	@Test
	void agreementOnAPrimeCurveEqualsTheJdkSecret() throws Exception
	{
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("EC", "SunEC");
		jdk.initialize(new ECGenParameterSpec("secp256r1"));
		// keys whose secret begins with a zero byte: the secret keeps the field's length
		for (int i = 0; i < 2000; i++)
		{
			KeyPair a = jdk.generateKeyPair(), b = jdk.generateKeyPair();
			KeyAgreement ka = KeyAgreement.getInstance("ECDH", "SunEC");
			ka.init(a.getPrivate());
			ka.doPhase(b.getPublic(), true);
			byte[] expected = ka.generateSecret();
			// Only the first pair, and pairs whose SunEC secret begins with a zero byte, are
			// compared; the first such pair ends the test. For secp256r1 the secret must stay 32
			// bytes and must not shrink to 31.
			if (i > 0 && expected[0] != 0)
				continue;
			assertArrayEquals(expected, agree(a, b));
			if (expected[0] == 0)
				return;
		}
		// This runs only if none of the 2000 pairs gave a leading zero. At 1 in 256 per pair, that
		// chance is about (255/256)^2000, near 0.0004.
		fail("no secret with a leading zero byte");
	}

	@Test
	void agreementRefusesKeysOfAnotherCurve() throws Exception
	{
		KeyPair a = ecdhPair(new ECGenParameterSpec("secp256r1"));
		KeyPair b = ecdhPair(new ECGenParameterSpec("secp384r1"));
		KeyAgreement ka = KeyAgreement.getInstance("ECDH", "AMB");
		ka.init(a.getPrivate());
		// Keys on different curves are refused at doPhase rather than yielding a secret.
		assertThrows(InvalidKeyException.class, () -> ka.doPhase(b.getPublic(), true));
		// the refused key leaves no secret behind
		assertThrows(IllegalStateException.class, () -> ka.generateSecret());
		// The agreement is left without a usable state: a further phase is refused, as well as a
		// secret.
		assertThrows(IllegalStateException.class, () -> ka.doPhase(a.getPublic(), false));
	}

	@Test
	void parametersEncodeDecode() throws Exception
	{
		ECParameterSpec spec = new ECParameterSpec("secp256r1");
		AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDH", "AMB");
		ap.init(new ECDHParameterSpec(spec));
		AlgorithmParameters back = AlgorithmParameters.getInstance("ECDH", "AMB");
		// The encoding is decoded into a fresh object and read back as a JDK ECParameterSpec.
		// Wrapped again, it must equal the original wrapper, with the order intact.
		back.init(ap.getEncoded());
		java.security.spec.ECParameterSpec jdk = back.getParameterSpec(java.security.spec.ECParameterSpec.class);
		assertEquals(new ECDHParameterSpec(spec), new ECDHParameterSpec(jdk));
		assertEquals(spec.getOrder(), jdk.getOrder());
	}

	@Test
	void kekGeneratorBothSidesDeriveTheSameKek() throws Exception
	{
		KeyPair a = ecdhPair(new ECGenParameterSpec("secp256r1"));
		KeyPair b = ecdhPair(new ECGenParameterSpec("secp256r1"));
		// Each side derives a 128-bit AES key-wrap key, 16 bytes, from its own private key and the
		// peer's public key under the same UKM.
		byte[] ka = new ECDHKEKGenerator(a.getPrivate(), b.getPublic(), "AESWrap", 128, UKM, null).generateSecretKey().getEncoded();
		byte[] kb = new ECDHKEKGenerator(b.getPrivate(), a.getPublic(), "AESWrap", 128, UKM, null).generateSecretKey().getEncoded();
		assertEquals(16, ka.length);
		assertArrayEquals(ka, kb);
		byte[] other = new ECDHKEKGenerator(a.getPrivate(), b.getPublic(), "AESWrap", 128, new byte[8], null).generateSecretKey().getEncoded();
		assertFalse(Arrays.equals(ka, other));
	}

	@Test
	void kekGeneratorGostVkoPath() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECGostR3410", "AMB");
		// GOST R 34.10 pairs on a curve and parameter set given by OID drive the VKO path of the
		// generator.
		kpg.initialize(new ECGostR3410ParameterSpec("1.2.643.2.2.36.0", "1.2.643.2.2.30.1"));
		KeyPair a = kpg.generateKeyPair(), b = kpg.generateKeyPair();
		ECDHKEKGenerator ga = new ECDHKEKGenerator(a.getPrivate(), b.getPublic(), "Gost28147KeyWrap", 256, UKM, null);
		// Given no OID, the generator names its own key-encryption algorithm. The peer passes that
		// OID explicitly and must get the same key.
		assertEquals("1.2.643.2.2.96", ga.getKeyEncryptionAlgorithm());
		byte[] ka = ga.generateSecretKey().getEncoded();
		byte[] kb = new ECDHKEKGenerator(b.getPrivate(), a.getPublic(), "Gost28147KeyWrap", 256, UKM, "1.2.643.2.2.96").generateSecretKey().getEncoded();
		assertArrayEquals(ka, kb);
		ECDHPrivateKey da = new ECDHPrivateKey(a.getPrivate());
		ECDHPublicKey qb = new ECDHPublicKey((ECGostR3410PublicKey) b.getPublic());
		// The generator's key equals VKO computed directly on the wrapped keys with the same UKM.
		assertArrayEquals(new VKO_ECGostR3410(da, qb, UKM).generateSecretKey(), ka);
		assertTrue(da.toString().contains("(256 bits)"));
		assertTrue(qb.toString().contains("(256 bits)"));
		assertNotEquals(qb, new ECDHPublicKey((ECGostR3410PublicKey) a.getPublic()));
		assertEquals(qb, new ECDHPublicKey((ECGostR3410PublicKey) b.getPublic()));

		// ephemeral-static: an ECDH key pair is drawn on the recipient's GOST curve
		ECDHKEKGenerator eph = new ECDHKEKGenerator(b.getPublic(), "Gost28147KeyWrap", 256, UKM, null, null);
		// The constructor without a private key still yields a 256-bit key, which is 32 bytes.
		assertEquals(32, eph.generateSecretKey().getEncoded().length);
	}
}
